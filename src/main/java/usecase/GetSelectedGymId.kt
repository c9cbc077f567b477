/*
 * Builds new center-cropped ImageOptions on every call; JvmStatic lets Java call it without
 * INSTANCE.
 */
package usecase

import android.widget.ImageView
import com.weldaza.fma.imaging.ImageOptions

/** Image options of the member's photo on the member card. */
object GetSelectedGymId {
    @JvmStatic
    fun getImageOptions() = ImageOptions(ImageView.ScaleType.CENTER_CROP)
}
