/*
 * Maps remote video data to a thumbnail. A null id, title, instructor or category becomes an empty
 * string, and a null duration becomes zero. Difficulty is looked up from its lowercased form, with
 * the raw value also passed to fromValue.
 */
package app.mapping2

import com.weldaza.fma.core.data.remote.model.VideoModuleData
import com.weldaza.fma.core.domain.VideoThumbnail
import video.VideoDifficulty

import java.util.Locale

internal fun VideoModuleData.toVideoModule(): VideoThumbnail {
   return VideoThumbnail(
       videoId = videoId.orEmpty(),
       imageUrl = imageUrl,
       difficulty = VideoDifficulty.fromValue(difficulty?.lowercase(Locale.getDefault()), difficulty),
       title = title.orEmpty(),
       instructorName = instructorName.orEmpty(),
       categoryName = categoryName.orEmpty(),
       durationInSeconds = durationInSeconds ?: 0
   )
}
