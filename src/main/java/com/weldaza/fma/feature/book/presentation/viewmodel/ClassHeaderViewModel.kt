/*
 * Holds the class header's state as LiveData and runs its actions in viewModelScope. bind
 * publishes the class and recomputes whether inviting is allowed. The invite action checks its
 * rule again when it runs, and the calendar actions read the last published class. Results come
 * back through LiveData, or through a callback for calendar loading, so the view observes them
 * rather than awaiting them.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import booking.ClassSettings
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.UserCalendarEntity
import com.weldaza.fma.core.functional.NavigationEventLiveData
import com.weldaza.fma.core.flags.isFlagEnabled
import com.weldaza.fma.feature.book.domain.interactor.AddClassesToCalendar
import com.weldaza.fma.feature.book.domain.interactor.GetUserCalendars
import com.weldaza.fma.feature.familyaccounts.domain.interactor.HasRelatedUsers
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.GetWapGlobalSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetIdentityUserFirstName
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** The class header: the class itself, calendar and invite-a-friend actions. */
class ClassHeaderViewModel(
    val calendarEnabled: LiveData<Boolean>,
    private val getUserCalendars: GetUserCalendars,
    private val addClassesToCalendar: AddClassesToCalendar,
    private val hasRelatedUsers: HasRelatedUsers,
    private val getIdentityUserFirstName: GetIdentityUserFirstName,
    private val getSelectedLocation: GetSelectedLocation,
    private val getWapGlobalSettings: GetWapGlobalSettings,
) : ViewModel() {
    /**
     * The private mutable source behind classEntity, so only this view model changes the class.
     */
    private val mutableClass = MutableLiveData<ClassEntity>()
    val classEntity: LiveData<ClassEntity> = mutableClass
    /**
     * isEnrollment and settings are exposed as MutableLiveData, so a view can write them too.
     * settings starts from the defaults until setClassSettings posts real ones.
     */
    val isEnrollment = MutableLiveData(false)
    val settings = MutableLiveData(ClassSettings.defaultSettings())

    /** The first name of the user who invites, sent once per invite. */
    val inviteEvents = NavigationEventLiveData<String>()

    /** Event ids written by the last add-to-calendar. */
    val addedEventIds = MutableLiveData<List<Long>>()

    /** Whether [inviteAFriend] acts, by its rule: the booked class offers the invite only then. */
    val inviteEnabled = MutableLiveData(false)

    /**
     * postValue lets bind run from any thread, but the value lands later on the main thread.
     * Reading classEntity.value right after bind can still return the old class.
     */
    fun bind(classEntity: ClassEntity) {
        mutableClass.postValue(classEntity)
        // The invite check runs asynchronously, so inviteEnabled keeps its old value until the
        // check finishes.
        viewModelScope.launch { inviteEnabled.postValue(canInvite()) }
    }

    fun setEnrollment(isEnrollment: Boolean) = this.isEnrollment.postValue(isEnrollment)

    fun setClassSettings(settings: ClassSettings) = this.settings.postValue(settings)

    /** Invites only where the owner enables it, for the user themselves rather than a family member. */
    private suspend fun canInvite() =
        isFlagEnabled(getWapGlobalSettings.fetchWapLocation(), getSelectedLocation.asSuspending()) && !hasRelatedUsers()

    /**
     * Checks the rule again at tap time instead of reading inviteEnabled, so a change since bind
     * is honoured. A null first name is sent as an empty string.
     */
    fun inviteAFriend() {
        viewModelScope.launch {
            if (canInvite()) inviteEvents.postValue(getIdentityUserFirstName().orEmpty())
        }
    }

    /**
     * onLoaded runs on the main dispatcher after the IO query. It is not called if the view model
     * is cleared first.
     */
    fun loadCalendars(onLoaded: (List<UserCalendarEntity>) -> Unit) {
        viewModelScope.launch { onLoaded(getUserCalendars()) }
    }

    fun addToCalendar(calendarId: Long) {
        // Does nothing until a posted class has reached the main thread, because it reads the
        // current value.
        val entity = mutableClass.value ?: return
        viewModelScope.launch { addedEventIds.postValue(addClassesToCalendar(calendarId, listOf(entity))) }
    }

    /** Publishes the current class again so the header redraws. */
    fun refresh() {
        val current: ClassEntity = mutableClass.value ?: return
        // setValue must run on the main thread. It notifies observers even though the object is
        // the same one.
        mutableClass.value = current
    }
}
