/*
 * Loads the home modules for the selected gym and member, turns each module into its own view
 * model, and sends taps from those view models through a channel the fragment collects. A gym
 * change cancels the running load and starts a new one. Failures set a flag and leave the shown
 * modules in place. Class-detail taps are filled in with the gym's site and region, and video taps
 * are resolved to a player view before they are sent.
 */
package com.weldaza.fma.feature.home.presentation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.VisitRepository2
import com.weldaza.fma.core.data.remote.service.MetricsService
import com.weldaza.fma.core.data.remote.service.VideoService
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.domain.HomeModule2
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.home.presentation.viewmodel.CustomHomeMessageViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.LastVisitViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.NewVideosViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.NextVisitViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.NoUpcomingVisitViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.UpcomingClassesViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.WhatsHotViewModel
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo
import com.weldaza.fma.feature.milestones.data.DismissedMilestones
import com.weldaza.fma.feature.milestones.data.MilestoneViewModel
import com.weldaza.fma.feature.video.presentation.VideoPlayerView
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import logging.AppLogger

/** The home tab: the selected location's modules as module view models, and where their taps lead. */
class HomeModulesViewModel(
    private val getSelectedGymId: GetSelectedGymId,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
    private val repository: VisitRepository2,
    private val videoService: VideoService,
    private val metricsService: MetricsService,
    private val getSelectedGymInfo: GetSelectedGymInfo,
    private val dismissedMilestones: DismissedMilestones,
) : ViewModel() {
    private val _modules = MutableLiveData<List<ViewModel>>()
    val modules: LiveData<List<ViewModel>> = _modules
    private val _failed = MutableLiveData(false)
    val failed: LiveData<Boolean> = _failed
    /**
     * Buffered, so open can send without waiting for a collector. receiveAsFlow delivers each
     * destination once, to a single collector.
     */
    private val _destinations = Channel<Any>(Channel.BUFFERED)
    /** A [HomeDestination], or a [VideoPlayerView] once a tapped video is resolved. */
    val destinations = _destinations.receiveAsFlow()

    init {
        viewModelScope.launch {
            // Negative gym ids are skipped, and a repeated id does not reload. collectLatest
            // cancels a load still running when another gym arrives.
            getSelectedGymId(Unit).filter { it >= 0 }.distinctUntilChanged().collectLatest { gymId ->
                val userId = getSelectedIdentityUserId()
                // The user id may be null when the family cannot be loaded and is passed on as is.
                // An error is logged, sets failed and ends this gym's collection; each successful
                // emission clears failed and replaces the modules.
                repository.fetchHomeModules(gymId, userId, true, null)
                    .catch { AppLogger.error(it, "Home modules failed"); _failed.value = true }
                    .collect { _failed.value = false; _modules.value = toViewModels(it) }
            }
        }
    }

    private fun toViewModels(modules: List<HomeModule2>): List<ViewModel> {
        // The next visit's name, when a next-visit module is present, is passed to the last-visit
        // card.
        val next = modules.filterIsInstance<HomeModule2.NextVisitModule>().firstOrNull()?.visit?.name
        return modules.map {
            when (it) {
                is HomeModule2.CustomMessageState -> CustomHomeMessageViewModel(it)
                is HomeModule2.WhatsHotState -> WhatsHotViewModel(it, ::open)
                is HomeModule2.NextVisitModule -> NextVisitViewModel(it.visit, ::open)
                is HomeModule2.NoUpcomingVisitState -> NoUpcomingVisitViewModel(it, ::open)
                is HomeModule2.UpcomingClassesState -> UpcomingClassesViewModel(it, ::open)
                is HomeModule2.LastVisitModule -> LastVisitViewModel(it.visit, next, ::open).also(::loadMetrics)
                is HomeModule2.VideoThumbnailsState -> NewVideosViewModel(it, ::open)
                is HomeModule2.MilestoneState -> MilestoneViewModel(it, dismissedMilestones)
            }
        }
    }

    /** The last visit's performance metrics, shown once the feature is introduced and the visit has a record. */
    private fun loadMetrics(lastVisit: LastVisitViewModel) {
        // Nothing is fetched when the visit has no metric id or the introduction flag is off.
        val metricId = lastVisit.visit.visitMetricId ?: return
        if (!DevelopmentFlags.PERFORMANCE_METRICS_INTRODUCTION.isEnabled()) return
        viewModelScope.launch {
            // A failed request is only logged; the card's metrics stay as they were.
            runCatching { metricsService.getMetrics(metricId) }
                .onSuccess { lastVisit.metrics.value = it }
                .onFailure { AppLogger.error(it, "Metrics $metricId failed") }
        }
    }

    private fun open(destination: HomeDestination) {
        viewModelScope.launch {
            if (destination is HomeDestination.ClassDetails) {
                val gym = getSelectedGymInfo.fetchSelectedGymInfo()
                // Without gym info the site id becomes 0 and the region null.
                _destinations.send(destination.copy(siteId = gym?.siteId ?: 0L, region = gym?.contactInfo?.title))
            } else if (destination is HomeDestination.Video) {
                // A failed video lookup is logged and nothing is sent, so the tap leads nowhere.
                runCatching { videoService.getVideo(destination.videoId, getSelectedIdentityUserId()?.asString()) }
                    .onSuccess { _destinations.send(VideoPlayerView.from(it)) }
                    .onFailure { AppLogger.error(it, "Video ${destination.videoId} failed") }
            } else {
                _destinations.send(destination)
            }
        }
    }
}
