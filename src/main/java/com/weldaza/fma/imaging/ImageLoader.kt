/*
 * Fetches remote images and decodes them into an ImageView away from the main thread, in two ways.
 * A per-fragment builder (with, load, placeholder, apply, then into) starts a thread per call.
 * Static load functions share one thread pool instead. Both tag the view with the requested
 * address and apply the result on the main thread only while the tag still matches, so a view
 * reused for another address never shows the older image.
 */
package com.weldaza.fma.imaging

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.net.URL
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/** How a loaded image fills its view. */
data class ImageOptions(val scaleType: ImageView.ScaleType)

/** Loads a remote image into an ImageView off the main thread, showing a colour until it arrives. */
class ImageLoader private constructor(private val fragment: Fragment) {
    private var url: String? = null
    private var placeholder: ColorDrawable? = null
    private var options: ImageOptions? = null

    /**
     * Each setter returns the same loader so calls chain; nothing is fetched until into.
     */
    fun load(url: String) = apply { this.url = url }

    fun placeholder(context: Context, colorRes: Int) = apply { placeholder = ColorDrawable(ContextCompat.getColor(context, colorRes)) }

    fun apply(options: ImageOptions) = apply { this.options = options }

    fun into(view: ImageView) {
        placeholder?.let(view::setImageDrawable)
        options?.let { view.scaleType = it.scaleType }
        // Tagged even when the address is null, so a result still pending for an earlier address
        // is dropped.
        view.tag = url
        // Without an address only the placeholder and scale type are applied.
        val url = url ?: return
        thread {
            // Any network or decode failure becomes null.
            val bitmap = runCatching { URL(url).openStream().use(BitmapFactory::decodeStream) }.getOrNull()
            // Dropped when the image failed, the fragment left its screen or the view was given another address meanwhile.
            if (bitmap != null) view.post { if (fragment.isAdded && view.tag == url) view.setImageBitmap(bitmap) }
        }
    }

    companion object {
        @JvmStatic
        fun with(fragment: Fragment) = ImageLoader(fragment)

    /**
     * Shared by every static load: the cached pool reuses idle threads and creates new ones when
     * all are busy.
     */
    private val io = Executors.newCachedThreadPool()

    /** [transform] names a crop ("circleCrop") the view's outline applies; [size] is a hint in dp. */
    @JvmStatic
    fun load(view: ImageView, url: String?, error: Drawable?, transform: String?, placeholder: Drawable?, size: Int) {
        view.setImageDrawable(placeholder)
        view.tag = url
        // With a null or empty address only the placeholder shows.
        if (url.isNullOrEmpty()) return
        io.execute {
            val bitmap = runCatching { URL(url).openStream().use(BitmapFactory::decodeStream) }.getOrNull()
            view.post {
                if (view.tag != url) return@post
                // On failure without an error drawable the placeholder stays.
                if (bitmap != null) view.setImageBitmap(bitmap) else if (error != null) view.setImageDrawable(error)
            }
        }
    }

    /**
     * Same as load, under a second name.
     */
    @JvmStatic
    fun loadImage(view: ImageView, url: String?, error: Drawable?, transform: String?, placeholder: Drawable?, size: Int) =
        load(view, url, error, transform, placeholder, size)
    }
}
