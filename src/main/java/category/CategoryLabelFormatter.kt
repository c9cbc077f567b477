/*
 * Turns a store category into its row text. A program category uses its own name. The auto-pay row
 * uses the string resource that matches the business's label for contracts.
 */
package category

import android.content.Context
import com.weldaza.fma.R
import com.weldaza.fma.core.data.remote.model.AutopaysLabel
import com.weldaza.fma.core.domain.BuyCategory

/** A store row's text. */
data class CategoryLabel(val text: String)

/** A program category reads as its name; the auto-pay row reads as the business's label for contracts. */
object CategoryLabelFormatter {
    /**
     * Both whens are exhaustive with no else branch, so a new category or label kind fails to
     * compile until it is handled here.
     */
    fun format(item: BuyCategory, context: Context, autopayLabel: AutopaysLabel): CategoryLabel = CategoryLabel(
        when (item) {
            is BuyCategory.ProgramCategoryItem -> item.categoryName
            is BuyCategory.AutoPayItem -> context.getString(
                when (autopayLabel) {
                    AutopaysLabel.Autopays -> R.string.store_autopays
                    AutopaysLabel.Memberships -> R.string.store_memberships
                    AutopaysLabel.Subscriptions -> R.string.store_subscriptions
                }
            )
        }
    )
}
