/*
 * Shapes of the home and video endpoints' JSON. A modules response is a list of entries, each
 * wrapping one module. The module's string type decides which of its optional fields are filled.
 * The video library arrives as pages of categories, each with its full videos.
 */
package com.weldaza.fma.core.data.remote.model

import kotlinx.serialization.Serializable

/**
 * A missing list decodes as null, not as an empty list.
 */
@Serializable
data class HomeModulesResponse(val homeModules: List<HomeModuleEntry>? = null)

@Serializable
data class HomeModuleEntry(val module: HomeModuleData? = null)

/** One module; [type] says which of the other fields it carries. */
@Serializable
data class HomeModuleData(
    val type: String,
    val title: String? = null,
    val description: String? = null,
    val items: List<WhatsHotItemData>? = null,
    val visit: HomeVisitData? = null,
    val classes: List<UpcomingClassData>? = null,
    val videos: List<VideoModuleData>? = null,
    val count: Int? = null,
    val goal: Int? = null,
    val startDate: String? = null,
)

/**
 * id, title and url are required, so an item that lacks one fails the decode of the whole modules
 * response.
 */
@Serializable
data class WhatsHotItemData(val id: String, val title: String, val imageUrl: String? = null, val url: String)

/**
 * siteVisitId, name and dateTime are required. dateTime stays a string for the caller to parse.
 */
@Serializable
data class HomeVisitData(
    val siteVisitId: Long,
    val classInstanceId: Long? = null,
    val name: String,
    val staffName: String? = null,
    val locationName: String? = null,
    val dateTime: String,
    val imageUrl: String? = null,
    val isFull: Boolean = false,
    val cancellable: Boolean = false,
    val waitlistPosition: Int? = null,
    val rating: Int? = null,
    val visitMetricId: Long? = null,
)

/**
 * bookabilityStatus is a required raw string, not an enum, so a new server value still decodes.
 */
@Serializable
data class UpcomingClassData(
    val classInstanceId: Long,
    val name: String,
    val staffName: String? = null,
    val dateTime: String,
    val bookabilityStatus: String,
    val waitlistPosition: Int? = null,
    val spotId: String? = null,
)

@Serializable
data class VideoModuleData(
    val videoId: String? = null,
    val imageUrl: String? = null,
    val difficulty: String? = null,
    val title: String? = null,
    val instructorName: String? = null,
    val categoryName: String? = null,
    val durationInSeconds: Int? = null,
)

/**
 * aspectRatio falls back to 1.78 and completed to false when absent. resumePositionMs is in
 * milliseconds, while durationSeconds counts seconds.
 */
@Serializable
data class VideoData(
    val id: String,
    val title: String,
    val instructorName: String,
    val imageUrl: String? = null,
    val playbackUrl: String,
    val durationSeconds: Int,
    val aspectRatio: Float = 1.78f,
    val categoryId: Long,
    val resumePositionMs: Long? = null,
    val completed: Boolean = false,
)

@Serializable
data class VideoCategoryData(val id: Long, val name: String, val videos: List<VideoData>)

/**
 * categories is required; nextPage is null when the server omits it.
 */
@Serializable
data class VideoCategoriesResponse(val categories: List<VideoCategoryData>, val nextPage: Int? = null)
