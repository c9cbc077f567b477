/*
 * Keeps the review list and an optional trailing spinner row in one adapter. Pages arrive through
 * submit, which redraws everything. Single rows are removed or replaced by review id with targeted
 * notifications. setLoadingMore adds or drops the spinner at the position just past the last
 * review.
 */
package com.weldaza.fma.views.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mindbodyonline.contracts.interfaces.TaskCallback
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassDetailsEntity

/** The client's reviews, one row each, with a spinner row at the end while a further page loads. */
class ReviewsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val reviews = mutableListOf<ClassDetailsEntity>()
    private var loadingMore = false
    private var onReviewClick: TaskCallback<ClassDetailsEntity>? = null

    fun setOnReviewClickListener(listener: TaskCallback<ClassDetailsEntity>) {
        onReviewClick = listener
    }

    fun setLoadingMore(loading: Boolean) {
        // An unchanged flag returns early, so each insert or remove notice always matches the
        // change in getItemCount.
        if (loading == loadingMore) return
        loadingMore = loading
        // The spinner sits at index reviews.size: with 10 reviews it is inserted or removed at
        // position 10.
        if (loading) notifyItemInserted(reviews.size) else notifyItemRemoved(reviews.size)
    }

    /** A refresh replaces the list; otherwise the page is appended. */
    fun submit(page: List<ClassDetailsEntity>, isRefresh: Boolean) {
        if (isRefresh) reviews.clear()
        reviews.addAll(page)
        notifyDataSetChanged()
    }

    fun removeReview(visitId: Long) {
        // Review ids are compared with the visit id; an unknown id changes nothing.
        val index = reviews.indexOfFirst { it.id == visitId }
        if (index < 0) return
        reviews.removeAt(index)
        notifyItemRemoved(index)
    }

    fun updateReview(rating: ClassDetailsEntity) {
        val index = reviews.indexOfFirst { it.id == rating.id }
        if (index < 0) return
        reviews[index] = rating
        notifyItemChanged(index)
    }

    /**
     * Valid only for positions below the review count.
     */
    fun getReview(position: Int) = reviews[position]

    override fun getItemCount() = reviews.size + if (loadingMore) 1 else 0

    /**
     * Every position past the reviews is the spinner.
     */
    override fun getItemViewType(position: Int) = if (position < reviews.size) TYPE_REVIEW else TYPE_LOADING

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_REVIEW) {
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_review, parent, false)) {}
        } else {
            // The spinner row is a bare ProgressBar with no layout file.
            object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The spinner row has nothing to bind.
        if (position >= reviews.size) return
        val review = reviews[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.reviewClassName).text = review.className
        view.findViewById<TextView>(R.id.reviewRating).text = view.context.getString(R.string.review_rating, review.rating)
        view.findViewById<TextView>(R.id.reviewText).text = review.text
        view.findViewById<TextView>(R.id.reviewDate).text = review.date
        // The click hands over the review bound now, not one looked up by position later.
        view.setOnClickListener { onReviewClick?.onTaskComplete(review) }
    }

    private companion object {
        const val TYPE_REVIEW = 0
        const val TYPE_LOADING = 1
    }
}
