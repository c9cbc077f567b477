/*
 * Keeps the schedule screen's data behind read-only LiveData. refresh streams the visit list into
 * visitsResult and sets a loading flag while it runs. cancelVisit returns its own LiveData for
 * each call, and startLivestream decides synchronously whether a livestream can be joined.
 */
package com.weldaza.fma.feature.profile

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.VisitRepository
import com.mindbodyonline.domain.apiModels.VisitCancelModel
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.domain.invoke
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.profile.domain.interactor.GetProfileScheduleVisits
import com.weldaza.fma.feature.profile.presentation.LivestreamState
import com.weldaza.fma.feature.profile.presentation.ScheduleItem2
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.time.ZonedDateTime

/** The selected family member's schedule, and the cancel and livestream actions on its rows. */
class ProfileScheduleViewModel(
    private val getProfileScheduleVisits: GetProfileScheduleVisits,
    private val visitRepository: VisitRepository,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
) : ViewModel() {
    private val loading = MutableLiveData(false)
    private val visits = MutableLiveData<Result2<List<ScheduleItem2>>>()
    private val livestream = MutableLiveData<LivestreamState>()
    /**
     * The running load, kept so that the next refresh can cancel it.
     */
    private var loadJob: Job? = null

    val isLoading: LiveData<Boolean> get() = loading
    val visitsResult: LiveData<Result2<List<ScheduleItem2>>> get() = visits
    val livestreamState: LiveData<LivestreamState> get() = livestream

    /** Loads the schedule again; a load still running is dropped. */
    fun refresh() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            loading.value = true
            try {
                // Every list the flow emits replaces the previous one as a Success.
                getProfileScheduleVisits().collect { visits.value = Result2.Success(it) }
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                visits.value = Result2.Failure(e)
            } finally {
                // Runs on success, on failure and on cancellation alike.
                loading.value = false
            }
        }
    }

    /** Cancels the visit (or leaves its waitlist) for the selected family member. */
    fun cancelVisit(visit: VisitEntity, onLoading: (Boolean) -> Unit): LiveData<Result2<VisitCancelModel>> {
        // A new LiveData for each call; the caller observes it for this one cancellation.
        val result = MutableLiveData<Result2<VisitCancelModel>>()
        viewModelScope.launch {
            onLoading(true)
            result.value = try {
                // With no selected family member, the cancellation becomes a Failure without
                // calling the repository.
                val userId = getSelectedIdentityUserId() ?: throw IllegalStateException("No family member is selected")
                Result2.Success(visitRepository.cancelVisit(userId, SiteId(visit.location.siteId), visit.siteVisitId))
            } catch (e: Exception) {
                Result2.Failure(e)
            }
            onLoading(false)
        }
        return result
    }

    /** A livestream opens from [JOIN_MINUTES_BEFORE] minutes before the start until the end. */
    fun startLivestream(visit: VisitEntity, url: String, onLoading: (Boolean) -> Unit) {
        // Both onLoading calls happen within this one synchronous call, so the flag is on only
        // while the state is chosen.
        onLoading(true)
        val time = visit.dateTime
        livestream.value = when {
            visit.isEnded -> LivestreamState.Ended
            // Only scheduled times are checked for being too early. With a start at 10:00, 9:40
            // gives TooEarly and 9:50 gives Available. Other kinds of time open at once unless the
            // visit has ended.
            time is ClassDateTime.ScheduleDateTime &&
                ZonedDateTime.now().isBefore(time.startTime.minusMinutes(JOIN_MINUTES_BEFORE)) -> LivestreamState.TooEarly
            else -> LivestreamState.Available(Uri.parse(url))
        }
        onLoading(false)
    }

    companion object {
        const val JOIN_MINUTES_BEFORE = 15L
    }
}
