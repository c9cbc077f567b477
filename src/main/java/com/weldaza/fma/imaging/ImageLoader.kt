package com.weldaza.fma.imaging

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.ImageView
import java.net.URL
import java.util.concurrent.Executors

/** Loads images from URLs into views off the main thread; [placeholder] shows until one arrives. */
object ImageLoader {
    private val io = Executors.newCachedThreadPool()

    /** [transform] names a crop ("circleCrop") the view's outline applies; [size] is a hint in dp. */
    @JvmStatic
    fun load(view: ImageView, url: String?, error: Drawable?, transform: String?, placeholder: Drawable?, size: Int) {
        view.setImageDrawable(placeholder)
        view.tag = url
        if (url.isNullOrEmpty()) return
        io.execute {
            val bitmap = runCatching { URL(url).openStream().use(BitmapFactory::decodeStream) }.getOrNull()
            view.post {
                if (view.tag != url) return@post
                if (bitmap != null) view.setImageBitmap(bitmap) else if (error != null) view.setImageDrawable(error)
            }
        }
    }

    @JvmStatic
    fun loadImage(view: ImageView, url: String?, error: Drawable?, transform: String?, placeholder: Drawable?, size: Int) =
        load(view, url, error, transform, placeholder, size)
}
