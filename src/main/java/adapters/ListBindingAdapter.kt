/*
 * Lets a layout bind a list straight to a RecyclerView.
 */
package adapters

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/** Binding adapter that hands a bound list to the RecyclerView's ListAdapter. */
object ListBindingAdapter {
    /**
     * Nothing happens when the view has no adapter, or when its adapter is not a ListAdapter.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> setItems(recyclerView: RecyclerView, items: List<T>?) {
        (recyclerView.adapter as? ListAdapter<T, *>)?.submitList(items)
    }
}
