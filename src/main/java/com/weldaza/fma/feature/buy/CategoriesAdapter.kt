/*
 * Shows buy categories as Compose list rows inside a RecyclerView, each row a formatted label
 * followed by a divider. Each holder wraps a bare ComposeView and sets its content on bind.
 * submitItems replaces the whole list. A click reports the category together with the autopay
 * label the adapter was built with.
 */
package com.weldaza.fma.feature.buy

import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import category.CategoryLabelFormatter
import com.weldaza.fma.core.compose.ListItemDivider
import com.weldaza.fma.core.compose.TextListItem
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.core.data.remote.model.AutopaysLabel
import com.weldaza.fma.core.domain.BuyCategory

internal class CategoriesAdapter(
    private val autopayLabel: AutopaysLabel,
    private val itemClickListener: (BuyCategory, AutopaysLabel) -> Unit,
) : RecyclerView.Adapter<CategoriesAdapter.CategoryHolder>() {

    /**
     * The adapter owns this list, and only submitItems changes it, so getItemCount and
     * onBindViewHolder always read the same data.
     */
    private val items = arrayListOf<BuyCategory>()

    inner class CategoryHolder(private val composeView: ComposeView) :
        RecyclerView.ViewHolder(composeView) {
        fun bind(item: BuyCategory) {
            // setContent replaces the earlier composition whenever a recycled holder is rebound,
            // so the row never shows a previous item's label or click target.
            composeView.setContent {
                AppTheme {
                    Column {
                        TextListItem(
                            text = CategoryLabelFormatter.format(item, itemView.context, autopayLabel).text,
                            onClickListener = { itemClickListener(item, autopayLabel) })
                        ListItemDivider()
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        val composeView = ComposeView(parent.context)
        return CategoryHolder(composeView)
    }

    fun submitItems(newItems: List<BuyCategory>) {
        items.clear()
        items.addAll(newItems)
        // Every row is rebound because no diff is computed between the old and new lists; an empty
        // newItems leaves the list blank.
        notifyDataSetChanged()
    }

}
