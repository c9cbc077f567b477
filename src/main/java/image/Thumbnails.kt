package image

import android.widget.ImageView
import com.weldaza.fma.R
import com.weldaza.fma.feature.video.presentation.VideoPlayerView
import com.weldaza.fma.imaging.ImageLoader

/** Shows the video's thumbnail in [imageView]. */
fun loadThumbnail(video: VideoPlayerView, imageView: ImageView) = ImageLoader.load(
    imageView, video.thumbnailUrl, null, null, imageView.context.getDrawable(R.drawable.home_thumbnail_placeholder), 0,
)
