/*
 * Backs each home-screen module with a view model built once from a module state or a visit. Each
 * one exposes values as LiveData and turns taps into HomeDestination values passed to the
 * HomeNavigate callback the screen supplies. List modules build one child view model per item and
 * give each the same callback, so every tap in a module ends in one place. Apart from the fields
 * typed as mutable in LastVisitViewModel, every value is fixed at construction and never updated.
 */
package com.weldaza.fma.feature.home.presentation.viewmodel

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.weldaza.fma.core.domain.HomeModule2
import com.weldaza.fma.core.domain.HomeVisit
import com.weldaza.fma.core.domain.UpcomingClass
import com.weldaza.fma.core.domain.VideoThumbnail
import com.weldaza.fma.core.domain.WhatsHotItem
import com.weldaza.fma.feature.home.presentation.HomeDestination
import com.weldaza.fma.feature.home.presentation.LastVisitState
import com.weldaza.fma.feature.home.presentation.NextVisitHeader
import com.weldaza.fma.feature.home.presentation.NextVisitState
import java.net.URLEncoder
import metrics.MetricsEntity
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** Where a module's taps are sent. */
typealias HomeNavigate = (HomeDestination) -> Unit

/**
 * Localized short time and medium date. Each formatter captures the default locale when it is
 * created, so the same time prints as 18:30 in one locale and 6:30 PM in another.
 */
private val timeFormat = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
private val dateFormat = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

class CustomHomeMessageViewModel(state: HomeModule2.CustomMessageState) : ViewModel() {
    val customMessage: LiveData<HomeModule2.CustomMessageState> = MutableLiveData(state)
}

class WhatsHotViewModel(state: HomeModule2.WhatsHotState, navigate: HomeNavigate) : ViewModel() {
    val title: LiveData<String> = MutableLiveData(state.title)
    /**
     * Each item gets its own child view model that shares navigate. The list is built only once,
     * so new items need a new WhatsHotViewModel.
     */
    val thumbnails: LiveData<List<WhatsHotThumbnailViewModel>> =
        MutableLiveData(state.items.map { WhatsHotThumbnailViewModel(it, navigate) })
}

class WhatsHotThumbnailViewModel(private val whatsHot: WhatsHotItem, private val navigate: HomeNavigate) : ViewModel() {
    val item: LiveData<WhatsHotItem> = MutableLiveData(whatsHot)

    /**
     * The item's url is passed through unchanged as a Link destination.
     */
    fun onClick() = navigate(HomeDestination.Link(whatsHot.url))
}

/** The base of a module with one action button. */
abstract class HomeViewModel : ViewModel() {
    abstract fun onActionClick()
}

class NoUpcomingVisitViewModel(val state: HomeModule2.NoUpcomingVisitState, private val navigate: HomeNavigate) : HomeViewModel() {
    override fun onActionClick() = navigate(HomeDestination.Book)
}

class NextVisitViewModel(val visit: HomeVisit, private val navigate: HomeNavigate) : ViewModel() {
    /**
     * A visit counts as booked exactly when it has no waitlist position. isFull plays no part, so
     * a full visit without a position is still booked.
     */
    private val booked = visit.waitlistPosition == null
    /**
     * The staff name fills the header's message slot. The time is the short localized time only;
     * the date goes to primaryInfo.
     */
    val header: LiveData<NextVisitHeader> = MutableLiveData(
        NextVisitHeader(visit.siteVisitId, visit.staffName, visit.name, visit.imageUrl, visit.dateTime.format(timeFormat)),
    )
    /**
     * Returns the very same LiveData instance as header.
     */
    val details: LiveData<NextVisitHeader> get() = header
    val isFull: LiveData<Boolean> = MutableLiveData(visit.isFull)
    val waitlistPosition: LiveData<Int?> = MutableLiveData(visit.waitlistPosition)
    val isBooked: LiveData<Boolean> = MutableLiveData(booked)
    val status: LiveData<NextVisitState.Status> = MutableLiveData(NextVisitState.Status(visit.waitlistPosition, visit.isFull))
    val cancellable: LiveData<Boolean> = MutableLiveData(visit.cancellable)
    /**
     * A MediatorLiveData with a starting value and no sources added, so the action label stays on
     * the details string.
     */
    val actionText: LiveData<Int> = MediatorLiveData(com.weldaza.fma.R.string.home_next_visit_details)
    val actionIcon: LiveData<Int?> = MediatorLiveData(null)
    /**
     * Shown for full or waitlisted visits. Position 2, or isFull true, shows it; a booked visit
     * that is not full hides it.
     */
    val composeViewVisible: LiveData<Boolean> = MutableLiveData(visit.isFull || visit.waitlistPosition != null)
    val iconUrl: LiveData<String?> = MutableLiveData(null)
    /**
     * A LiveData holding another LiveData. A binding that reads it gets the inner holder, whose
     * value is false.
     */
    val iconVisible: LiveData<LiveData<Boolean>> = MutableLiveData(MutableLiveData(false))
    val loading: LiveData<Boolean> = MutableLiveData(false)
    val titleVisible: LiveData<Boolean> = MutableLiveData(true)
    val providerVisible: LiveData<LiveData<Boolean>> = MutableLiveData(MutableLiveData(true))
    val primaryInfo: LiveData<String> = MutableLiveData(visit.dateTime.format(dateFormat))
    /**
     * An empty location name becomes null, so the binding can treat it as absent.
     */
    val secondaryInfo: LiveData<String?> = MutableLiveData(visit.locationName.ifEmpty { null })
    val arrowVisible: LiveData<Boolean> = MutableLiveData(true)
    val progressVisible: LiveData<Boolean> = MutableLiveData(false)
    /**
     * Starts as booked. This is the opposite of composeViewVisible except for a full visit with no
     * position, where both are true.
     */
    val secondComposeVisible: LiveData<Boolean> = MediatorLiveData(booked)
    val footerVisible: LiveData<Boolean> = MutableLiveData(false)

    fun onHeaderClick() = navigate(HomeDestination.Visit(visit.siteVisitId))

    /**
     * Prefers the class page when there is a class instance. Id 42 gives ClassDetails(42) with
     * siteId 0 and region null, to be filled in later. Without a class instance the visit page
     * opens.
     */
    fun onActionClick() = navigate(visit.classInstanceId?.let { HomeDestination.ClassDetails(it) } ?: HomeDestination.Visit(visit.siteVisitId))

    fun onCancelClick() = navigate(HomeDestination.Schedule)

    /** The invitation's link for [identityUserId], carrying the brand colours. */
    fun buildLinkText(identityUserId: String, colour1: String, colour2: String): String {
        // Each value is form-encoded as UTF-8, so a space becomes + and a colour such as #FF0000
        // becomes %23FF0000, keeping the query intact.
        fun enc(value: String) = URLEncoder.encode(value, "UTF-8")
        // The ids are numbers and are written without encoding. A visit with no class instance
        // leaves the class parameter empty.
        return "https://links.example/invite?visit=${visit.siteVisitId}&class=${visit.classInstanceId ?: ""}" +
            "&from=${enc(identityUserId)}&c1=${enc(colour1)}&c2=${enc(colour2)}"
    }

    /** The same link, given once (no shortening service here). */
    fun linkFlow(identityUserId: String, colour1: String, colour2: String): Flow<String> =
        flowOf(buildLinkText(identityUserId, colour1, colour2))

    /** The text shared with a friend: the class, its time and the link. */
    fun buildLink(link: String): String = "Join me at ${visit.name}, ${visit.dateTime.format(dateFormat)} ${visit.dateTime.format(timeFormat)}: $link"
}

class UpcomingClassesViewModel(state: HomeModule2.UpcomingClassesState, private val navigate: HomeNavigate) : ViewModel() {
    val upcomingClasses: LiveData<HomeModule2.UpcomingClassesState> = MutableLiveData(state)
    /**
     * One child view model per class, all sharing navigate. The list is built only once.
     */
    val classes: LiveData<List<UpcomingClassViewModel>> = MutableLiveData(state.classes.map { UpcomingClassViewModel(it, navigate) })

    fun onSeeAllClick() = navigate(HomeDestination.Schedule)
}

class UpcomingClassViewModel(val upcomingClass: UpcomingClass, private val navigate: HomeNavigate) : ViewModel() {
    val details: LiveData<UpcomingClass> = MutableLiveData(upcomingClass)
    /** True when the class can no longer be booked. */
    val bookingStatus: LiveData<Boolean> = MutableLiveData(upcomingClass.bookabilityStatus == "Closed")
    /** The waitlist position, or null when not waitlisted. */
    val count: LiveData<Int?> = MutableLiveData(upcomingClass.waitlistPosition)
    val name: String get() = upcomingClass.name
    /**
     * Date, time and staff name, joined in that order, with the dot only before the staff. Being a
     * getter, it is recomputed on every read.
     */
    val time: String get() = "${upcomingClass.dateTime.format(dateFormat)} ${upcomingClass.dateTime.format(timeFormat)} · ${upcomingClass.staffName}"

    /**
     * Only the class instance id is passed; siteId and region keep their defaults.
     */
    fun onClick() = navigate(HomeDestination.ClassDetails(upcomingClass.classInstanceId))
}

class LastVisitViewModel(val visit: HomeVisit, nextVisitName: String?, private val navigate: HomeNavigate) : ViewModel() {
    /**
     * The visit time gives both a LocalDate and epoch milliseconds. The milliseconds are read in
     * the device's current zone, so 18:00 on a device at UTC+1 is stored as 17:00 UTC.
     */
    val lastVisit: LiveData<LastVisitState> = MutableLiveData(
        LastVisitState(
            visit.siteVisitId, visit.dateTime.toLocalDate(), visit.name,
            "${visit.dateTime.format(dateFormat)} · ${visit.staffName}", visit.imageUrl, visit.rating,
            visit.dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
        ),
    )
    /**
     * Starts from whether a rating exists. Because the type is MediatorLiveData, outside code can
     * still change it.
     */
    val ratingVisible: MediatorLiveData<Boolean> = MediatorLiveData(visit.rating != null)
    val iconUrl: LiveData<String?> = MutableLiveData(null)
    val nextVisitStatus: LiveData<NextVisitState.NextVisitStatus> = MutableLiveData(NextVisitState.NextVisitStatus(nextVisitName))
    val messageVisible: LiveData<Boolean> = MutableLiveData(true)
    val actionButtonVisibility: MediatorLiveData<Int> = MediatorLiveData(View.VISIBLE)
    /**
     * The secondary button appears only when there is a class to open. Without one,
     * onSecondaryButtonClick does nothing.
     */
    val secondaryButtonVisible: LiveData<Boolean> = MutableLiveData(visit.classInstanceId != null)
    val photoVisible: LiveData<Boolean> = MutableLiveData(true)
    val iconVisible: LiveData<Boolean> = MutableLiveData(false)
    /** The visit's performance metrics once loaded; null while there are none to show. */
    val metrics = MutableLiveData<MetricsEntity?>(null)

    fun onActionButtonClick() = navigate(HomeDestination.Visit(visit.siteVisitId))

    fun onSecondaryButtonClick() {
        visit.classInstanceId?.let { navigate(HomeDestination.ClassDetails(it)) }
    }
}

class NewVideosViewModel(state: HomeModule2.VideoThumbnailsState, private val navigate: HomeNavigate) : ViewModel() {
    val videoThumbnails: LiveData<HomeModule2.VideoThumbnailsState> = MutableLiveData(state)
    val videoList: LiveData<List<VideoThumbnailViewModel>> = MutableLiveData(state.videos.map { VideoThumbnailViewModel(it, navigate) })

    fun onSeeAllClicked() = navigate(HomeDestination.Videos)
}

class VideoThumbnailViewModel(val thumbnail: VideoThumbnail, private val navigate: HomeNavigate) : ViewModel() {
    val thumbnailState: LiveData<VideoThumbnail> = MutableLiveData(thumbnail)
    /**
     * Minutes and zero-padded seconds: 125 seconds gives 2:05, and 3600 gives 60:00 because hours
     * are never split out.
     */
    val duration: String get() = "%d:%02d".format(thumbnail.durationInSeconds / 60, thumbnail.durationInSeconds % 60)

    fun onClick() = navigate(HomeDestination.Video(thumbnail.videoId))
}
