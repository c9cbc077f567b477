/*
 * Builds a rate-and-review dialog for one visit from its arguments, prefilled from an earlier
 * review when one is passed, and on submit sends the review through the repository. Create it with
 * newInstance, because onCreateDialog requires the visit argument. Call setCallback before showing
 * it: the callback is kept only in this field and is not part of the arguments. The submit runs in
 * the hosting activity's lifecycle scope, so it still finishes after the dialog has closed; the
 * stored review goes to the callback, and any failure is shown by displayError.
 */
package com.weldaza.fma.views.fragments.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.core.os.BundleCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.data.ReviewRepository
import com.mindbodyonline.contracts.interfaces.TaskCallback
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassDetailsEntity
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import dialogs.AlertDialogBuilder
import errors.displayError
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import ownerid.GetOwnerId
import java.time.LocalDate

/** Rates and reviews a past visit; the stored review goes to the callback. */
class RateReviewDialog : DialogFragment() {
    /**
     * The three dependencies are injected lazily by Koin, so each is looked up on first access.
     */
    private val reviewRepository: ReviewRepository by inject()
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId by inject()
    private val getOwnerId: GetOwnerId by inject()
    private var callback: TaskCallback<ClassDetailsEntity>? = null

    fun setCallback(callback: TaskCallback<ClassDetailsEntity>) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // The visit must be present, or this throws; newInstance always stores it.
        val visit = BundleCompat.getParcelable(args, ARG_VISIT, VisitEntity::class.java)!!
        // Null means the visit has no review yet, so the form starts empty and submit builds a new
        // review.
        val rating = BundleCompat.getParcelable(args, ARG_RATING, ClassDetailsEntity::class.java)
        val context = requireContext()
        val stars = RatingBar(context).apply {
            id = R.id.rateReviewStars
            numStars = 5
            // Whole steps only, so the bar's rating turns into an Int in the submit handler
            // without losing a fraction.
            stepSize = 1f
            // With no earlier review the bar starts at zero stars; an earlier rating of 4 shows
            // four.
            this.rating = (rating?.rating ?: 0).toFloat()
        }
        val text = EditText(context).apply {
            id = R.id.rateReviewText
            hint = getString(R.string.rate_review_hint)
            setText(rating?.text.orEmpty())
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Wrapped: a bar stretched to the dialog's width draws more than its five stars.
            addView(stars, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(text)
        }
        // The positive button reads the bar and the text at the moment of the tap; Cancel only
        // closes the dialog.
        return AlertDialogBuilder(context)
            .setTitle(getString(R.string.rate_review_title, visit.name))
            .setView(content)
            .setPositiveButton(R.string.rate_review_submit) { _, _ -> submit(visit, rating, stars.rating.toInt(), text.text.toString()) }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    /**
     * When editing, the earlier review's id and date are reused, so the same review id is sent
     * again. A new review gets id 0 and today's date as ISO text, e.g. yyyy-MM-dd.
     */
    private fun submit(visit: VisitEntity, previous: ClassDetailsEntity?, stars: Int, text: String) {
        // Taken before launching, so the coroutine holds the activity rather than this fragment,
        // which is dismissed when the button is tapped.
        val activity = requireActivity()
        // Copied at tap time, so the result goes to the callback that was set then.
        val callback = callback
        val review = ClassDetailsEntity(
            id = visit.siteVisitId,
            reviewId = previous?.reviewId ?: 0,
            rating = stars,
            text = text,
            className = visit.name,
            date = previous?.date ?: LocalDate.now().toString(),
            siteId = visit.location.siteId.toLong(),
            locationId = visit.location.locationId,
        )
        // The activity's scope is cancelled only when the activity is destroyed, so the request
        // outlives the closed dialog.
        activity.lifecycleScope.launch {
            try {
                // With no selected family member nothing is sent; the exception lands in the catch
                // below and is shown as an error.
                val userId = getSelectedIdentityUserId() ?: throw IllegalStateException("No family member is selected")
                // The reviewer's name and email come from the client profile, which the backend holds for this user.
                val result = reviewRepository.submitReview(
                    review.siteId, review.locationId, getOwnerId().toInt(), userId.value, "", "", "", review,
                )
                // With no callback set, the result is not reported anywhere.
                callback?.onTaskComplete(result.review)
            } catch (e: Exception) {
                // A failure from the user lookup, the owner id or the request is shown to the
                // user, and the callback is not called.
                displayError(activity, e)
            }
        }
    }

    companion object {
        private const val ARG_VISIT = "visit"
        private const val ARG_RATING = "rating"

        /**
         * Pass a null rating for a visit that has no review yet.
         */
        fun newInstance(visit: VisitEntity, rating: ClassDetailsEntity?) = RateReviewDialog().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_VISIT, visit)
                putParcelable(ARG_RATING, rating)
            }
        }
    }
}
