/*
 * Data types for a location's video library: videos grouped under categories for the list, and a
 * difficulty level parsed from backend text.
 */
package video

/** A video of the location's library. */
data class Video(
    val id: String,
    val title: String,
    val instructorName: String,
    val imageUrl: String?,
    val playbackUrl: String,
    val durationSeconds: Int,
    val aspectRatio: Float,
    val categoryId: Long,
)

data class VideoCategory(val id: Long, val name: String)

data class VideoCategoryDetails(val category: VideoCategory)

/** One row of the categories list: a category and its videos. */
data class VideoCategoryItem(val details: VideoCategoryDetails, val videos: List<Video>)

/** A video's level; [label] is the text as the backend gave it. */
enum class VideoDifficulty {
    BEGINNER, INTERMEDIATE, ADVANCED;

    companion object {
        /**
         * Returns the first entry whose name equals value or label, ignoring case. So
         * fromValue(null, "Beginner") gives BEGINNER, and text that matches neither gives null.
         */
        fun fromValue(value: String?, label: String?): VideoDifficulty? =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) || it.name.equals(label, ignoreCase = true) }
    }
}
