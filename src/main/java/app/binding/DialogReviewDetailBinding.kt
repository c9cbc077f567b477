/*
 * Looks up the review dialog's date label, star rating bar and editable review text once, when the
 * binding is built on an already inflated root, through the base class's id lookup.
 */
package app.binding

import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.weldaza.fma.R

/** dialog_review_detail: the review's date, and its stars and text to change. */
class DialogReviewDetailBinding(bindingComponent: DataBindingComponent?, root: View) : LayoutViewsBinding(bindingComponent, root) {
    val reviewDate: TextView = view(R.id.reviewDate)
    val rateReviewStars: RatingBar = view(R.id.rateReviewStars)
    val rateReviewText: EditText = view(R.id.rateReviewText)
}
