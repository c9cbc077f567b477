/*
 * Loads a tab's workshops, and one workshop's sessions and enrollment status, into LiveData the
 * screen observes, each call launched in the view model's scope. load fetches sessions, then the
 * status through loadStatus, and may chain into enroll, which reloads the status the same way.
 * Failures are swallowed and leave earlier values in place, except loadEnrollments, which posts an
 * empty list.
 */
package com.weldaza.fma.views.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.EnrollmentRepository
import com.mindbodyonline.domain.EnrollmentSchedule
import com.weldaza.fma.core.domain.EnrollmentStatus
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.model.ClassSchedule
import kotlinx.coroutines.launch

/** The workshops (enrollments) of a Workshops tab, and one workshop's sessions and the user's enrollment in it. */
class EnrollmentViewModel(
    private val repository: EnrollmentRepository,
    private val getSelectedLocation: GetSelectedLocation,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
) : ViewModel() {
    val enrollments = MutableLiveData<List<ClassSchedule>>()
    val sessions = MutableLiveData<List<EnrollmentSchedule>>()
    val status = MutableLiveData<EnrollmentStatus>()
    /** Set when no user is signed in: the workshop has no enrollment to show, and asks to sign in. */
    val signInRequired = MutableLiveData<Unit>()

    /** The enrollments of [programIds] at the selected location; none when they cannot be had. */
    fun loadEnrollments(programIds: List<Int>?) = viewModelScope.launch {
        // Any failure, including one from the location lookup, becomes an empty list, so the
        // screen always receives a value.
        enrollments.value = runCatching {
            val location = getSelectedLocation.asSuspending()
            // A location id of 0 is passed as null rather than as a location.
            repository.getEnrollments(location.siteId.toString(), location.locationId.takeIf { it != 0L }, programIds)
        }.getOrDefault(emptyList())
    }

    /** The workshop's sessions and the user's enrollment; with [autoSignUp] the user is enrolled unless already. */
    fun load(schedule: ClassSchedule, autoSignUp: Boolean) = viewModelScope.launch {
        // A failed sessions call is dropped and sessions keeps its last value; the status is still
        // loaded.
        runCatching { sessions.value = repository.getEnrollmentSchedule(schedule.id.toString(), schedule.siteId.toString()) }
        // Stops when there is no user or the status call failed, so automatic sign-up is tried
        // only against a known status.
        val current = loadStatus(schedule) ?: return@launch
        if (autoSignUp && !current.isEnrolled) enroll(schedule)
    }

    /** Enrolls the user, then shows the enrollment as the backend now tells it (a refused one leaves it as it was). */
    fun enroll(schedule: ClassSchedule) = viewModelScope.launch {
        val userId = getSelectedIdentityUserId()?.value ?: return@launch
        // The enroll result is ignored; the reload below is what the screen sees.
        runCatching { repository.enroll(schedule.id.toString(), userId, schedule.siteId.toString()) }
        loadStatus(schedule)
    }

    private suspend fun loadStatus(schedule: ClassSchedule): EnrollmentStatus? {
        // With no user, the screen is told to ask for sign-in and the caller gets null.
        val userId = getSelectedIdentityUserId()?.value ?: return null.also { signInRequired.value = Unit }
        return runCatching { repository.getEnrollmentStatus(schedule.id.toString(), userId, schedule.siteId.toString()) }
            .getOrNull()?.also { status.value = it }
    }
}
