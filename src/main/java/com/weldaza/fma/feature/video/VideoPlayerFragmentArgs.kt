/*
 * Rebuilds the player's arguments from a bundle by reading the Parcelable under the key
 * "videoPlayerView". A missing value throws IllegalArgumentException, so the sender must use that
 * same key.
 */
package com.weldaza.fma.feature.video

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavArgs
import com.weldaza.fma.feature.video.presentation.VideoPlayerView

/** The player screen's arguments, in the style of generated navigation arguments. */
data class VideoPlayerFragmentArgs(val videoPlayerView: VideoPlayerView) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VideoPlayerFragmentArgs = VideoPlayerFragmentArgs(
            requireNotNull(BundleCompat.getParcelable(bundle, "videoPlayerView", VideoPlayerView::class.java)) { "videoPlayerView is missing" },
        )
    }
}
