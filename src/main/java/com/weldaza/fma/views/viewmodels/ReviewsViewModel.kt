/*
 * Holds the reviews list adapter and feeds loaded pages into it; as a plain class, not a lifecycle
 * ViewModel, the adapter lasts only as long as this instance.
 */
package com.weldaza.fma.views.viewmodels

import com.weldaza.fma.core.domain.ClassDetailsEntity
import com.weldaza.fma.views.adapters.ReviewsAdapter

/** The state of the reviews screen: the list of the client's reviews loaded so far. */
class ReviewsViewModel {
    val adapter = ReviewsAdapter()

    /** Puts a loaded page into the list (a refresh replaces it), then calls [onSubmitted]. */
    fun submitRatings(ratings: List<ClassDetailsEntity>, isRefresh: Boolean, onSubmitted: () -> Unit) {
        adapter.submit(ratings, isRefresh)
        onSubmitted()
    }
}
