/*
 * Adds a divider's height of space below each list row, and above rows whose adapter position is
 * under topDrawableCount. It then draws the divider into that space across the padded width.
 */
package decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/** Draws the drawable [resId] under every row, and above the first [topDrawableCount] rows. */
class SpacingItemDecoration(
    context: Context?,
    resId: Int,
    private val topDrawableCount: Int = 0,
) : RecyclerView.ItemDecoration() {
    private val divider: Drawable? = context?.let { ContextCompat.getDrawable(it, resId) }
    /**
     * A drawable with no intrinsic height reports -1, which is coerced to 0; a missing drawable
     * also gives 0, so no space is added.
     */
    private val height get() = divider?.intrinsicHeight?.coerceAtLeast(0) ?: 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With topDrawableCount 1 and an 8px divider, row 0 gets 8 above and 8 below, and other
        // rows get 8 below only. A removed row's position of -1 gets no top space.
        outRect.set(0, if (position in 0 until topDrawableCount) height else 0, 0, height)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) in 0 until topDrawableCount) {
                drawable.setBounds(parent.paddingLeft, child.top - height, parent.width - parent.paddingRight, child.top)
                drawable.draw(c)
            }
            drawable.setBounds(parent.paddingLeft, child.bottom, parent.width - parent.paddingRight, child.bottom + height)
            drawable.draw(c)
        }
    }
}
