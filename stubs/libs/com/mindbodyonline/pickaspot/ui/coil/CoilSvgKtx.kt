// Stand-in for an outside library not served here: loads an image (an SVG in the library) into an ImageView.
package com.mindbodyonline.pickaspot.ui.coil

import android.widget.ImageView
import com.weldaza.fma.imaging.ImageLoader

/** Loads [url] into the view; a null url clears it, [placeholder] shows meanwhile. */
fun ImageView.loadSvg(url: String?, placeholder: android.graphics.drawable.Drawable?) =
    ImageLoader.load(this, url, null, null, placeholder, 0)
