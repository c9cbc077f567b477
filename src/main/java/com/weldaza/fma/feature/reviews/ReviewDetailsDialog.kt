package com.weldaza.fma.feature.reviews

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.data.ReviewRepository
import app.review.model.ReviewAction
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassDetailsEntity
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import dialogs.AlertDialogBuilder
import errors.displayError
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import ownerid.GetOwnerId

/**
 * One of the client's reviews: its class and date, the stars and text to change, and deletion. The outcome goes to
 * the parent as the fragment result "review.details.dialog.result" under "review.details.dialog.request".
 */
class ReviewDetailsDialog : DialogFragment() {
    private val reviewRepository: ReviewRepository by inject()
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId by inject()
    private val getOwnerId: GetOwnerId by inject()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val review = BundleCompat.getParcelable(requireArguments(), ARG_REVIEW, ClassDetailsEntity::class.java)!!
        val context = requireContext()
        val stars = RatingBar(context).apply {
            id = R.id.rateReviewStars
            numStars = 5
            stepSize = 1f
            rating = review.rating.toFloat()
        }
        val text = EditText(context).apply {
            id = R.id.rateReviewText
            setText(review.text)
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { id = R.id.reviewDate; this.text = review.date })
            addView(stars, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(text)
        }
        return AlertDialogBuilder(context)
            .setTitle(review.className)
            .setView(content)
            .setPositiveButton(R.string.review_update) { _, _ ->
                send { userId ->
                    val updated = review.copy(rating = stars.rating.toInt(), text = text.text.toString())
                    val result = reviewRepository.submitReview(
                        updated.siteId, updated.locationId, getOwnerId().toInt(), userId, "", "", "", updated,
                    )
                    ReviewAction.ReviewUpdate(result.review)
                }
            }
            .setNeutralButton(R.string.review_delete) { _, _ ->
                send { userId ->
                    reviewRepository.deleteReview(userId, review.id)
                    ReviewAction.ReviewDeleted(review.id)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    /** Runs [action] for the selected member beyond this dialog's life and hands its outcome to the parent. */
    private fun send(action: suspend (userId: String) -> ReviewAction) {
        val activity = requireActivity()
        val fragmentManager = parentFragmentManager
        activity.lifecycleScope.launch {
            try {
                val userId = getSelectedIdentityUserId() ?: throw IllegalStateException("No family member is selected")
                val outcome = action(userId.value)
                fragmentManager.setFragmentResult(REQUEST_KEY, bundleOf(RESULT_KEY to outcome as android.os.Parcelable))
            } catch (e: Exception) {
                displayError(activity, e)
            }
        }
    }

    companion object {
        private const val ARG_REVIEW = "review"
        private const val REQUEST_KEY = "review.details.dialog.request"
        private const val RESULT_KEY = "review.details.dialog.result"

        @JvmStatic
        fun newInstance(review: ClassDetailsEntity) = ReviewDetailsDialog().apply {
            arguments = bundleOf(ARG_REVIEW to review)
        }
    }
}
