/*
 * Loads a drawable resource and tints it; mutate gives it its own state, so the tint does not
 * reach other drawables from that resource. A failed lookup yields null.
 */
package drawables

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

object DrawableUtils {
    /** The drawable [drawableRes] tinted with [color]. */
    @JvmStatic
    fun getTintedDrawable(context: Context, color: Int, drawableRes: Int): Drawable? =
        ContextCompat.getDrawable(context, drawableRes)?.mutate()?.let { drawable: Drawable ->
            val wrapped: Drawable = DrawableCompat.wrap(drawable)
            DrawableCompat.setTint(wrapped, color)
            wrapped
        }
}
