/*
 * Carries a video to the player screen as a parcelable navigation argument, built by two from
 * overloads that copy the same fields from either the network model or the domain video.
 */
package com.weldaza.fma.feature.video.presentation

import android.os.Parcelable
import com.weldaza.fma.core.data.remote.model.VideoData
import kotlinx.parcelize.Parcelize
import video.Video

/** What the player screen needs of a video (its navigation argument). */
@Parcelize
data class VideoPlayerView(
    val videoId: String,
    val videoTitle: String,
    val instructor: String,
    val videoPlaybackUrl: String,
    val thumbnailUrl: String?,
    val durationSeconds: Int,
    val aspectRatio: Float,
) : Parcelable {
    companion object {
        /**
         * Both overloads map imageUrl to thumbnailUrl and instructorName to instructor, in the
         * constructor's positional order.
         */
        fun from(video: VideoData) = VideoPlayerView(
            video.id, video.title, video.instructorName, video.playbackUrl, video.imageUrl, video.durationSeconds, video.aspectRatio,
        )

        fun from(video: Video) = VideoPlayerView(
            video.id, video.title, video.instructorName, video.playbackUrl, video.imageUrl, video.durationSeconds, video.aspectRatio,
        )
    }
}
