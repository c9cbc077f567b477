/*
 * Gives the older screens a review service that runs coroutine work and answers through
 * Volley-style listeners. ApiClient is taken from the Koin container. On each call, ReviewService
 * looks up the selected family member before fetching that member's reviews.
 */
package api

import app.data.ReviewRepository
import com.android.volley.Response
import com.android.volley.VolleyError
import com.mindbodyonline.domain.Rating
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import mapping.toRating
import org.koin.java.KoinJavaComponent

/** The services of the older screens, which answer through listeners on the main thread. */
class ApiClient(private val reviewService: ReviewService) {
    fun getReviewService() = reviewService

    companion object {
        @JvmStatic
        fun getInstance(): ApiClient = KoinJavaComponent.get(ApiClient::class.java)
    }
}

/** The selected member's ratings, over the reviews API. */
class ReviewService(
    private val reviewRepository: ReviewRepository,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
) {
    /**
     * The Main dispatcher makes both listeners run on the main thread; SupervisorJob keeps one
     * failed request from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Page [page] (from 0) of [pageSize] ratings at [siteId], newest first. */
    fun getRatings(
        siteId: Int,
        page: Int,
        pageSize: Int,
        listener: Response.Listener<Array<Rating>>,
        errorListener: Response.ErrorListener,
    ) {
        scope.launch {
            val ratings = try {
                // With no member selected, the error listener gets this exception wrapped in a
                // VolleyError.
                val userId = getSelectedIdentityUserId() ?: throw IllegalStateException("No family member is selected")
                reviewRepository.getReviews(userId.value, siteId.toLong(), page, pageSize).map { it.toRating() }.toTypedArray()
            } catch (e: Exception) {
                errorListener.onErrorResponse(VolleyError(e))
                return@launch
            }
            // Called outside the try, so an exception thrown by the listener never reaches the
            // error listener.
            listener.onResponse(ratings)
        }
    }
}
