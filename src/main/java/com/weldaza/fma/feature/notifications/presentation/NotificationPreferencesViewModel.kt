/*
 * Holds the notification preferences screen's state and keeps it in step with the server as
 * locations change and switches flip. On creation it loads the owner's locations and selects the
 * current gym, or the first location when that gym is not among them. Selecting a location clears
 * the old preferences and loads new ones, and each update shows the change at once and then saves
 * it. Answers that arrive after the screen has moved on are dropped.
 */
package com.weldaza.fma.feature.notifications.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.LocationRepository2
import app.params.GymQuery
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.notifications.data.NotificationPreferences
import com.weldaza.fma.feature.notifications.domain.NotificationPreferencesStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ownerid.GetOwnerId

/** The screen's state: the owner's locations, the one being set, its preferences, and a failure flag. */
data class NotificationPreferencesState(
    val locations: List<LocationCategory> = emptyList(),
    val location: LocationCategory? = null,
    val preferences: NotificationPreferences? = null,
    val failed: Boolean = false,
)

/** Loads the selected location's preferences, switches location, and saves each change at once. */
class NotificationPreferencesViewModel(
    private val store: NotificationPreferencesStore,
    private val locations: LocationRepository2,
    private val getOwnerId: GetOwnerId,
    private val getSelectedGymId: GetSelectedGymId,
) : ViewModel() {
    private val mutableState = MutableStateFlow(NotificationPreferencesState())
    val state: StateFlow<NotificationPreferencesState> = mutableState

    init {
        viewModelScope.launch {
            // A failed location lookup becomes an empty list, so nothing is selected and no
            // preferences load.
            val all = runCatching { locations.getLocationListSuspend(GymQuery(getOwnerId().toInt())) }.getOrDefault(emptyList())
                .map { LocationCategory(it.id, it.locationName) }
            mutableState.value = mutableState.value.copy(locations = all)
            (all.firstOrNull { it.id == getSelectedGymId.currentGymId() } ?: all.firstOrNull())?.let(::selectLocation)
        }
    }

    fun selectLocation(location: LocationCategory) {
        // Clearing preferences first hides the old location's switches while the new ones load.
        mutableState.value = mutableState.value.copy(location = location, preferences = null, failed = false)
        viewModelScope.launch {
            val loaded = runCatching { store.get(location.id) }
            // Drops the answer when another location was chosen while it loaded.
            if (mutableState.value.location != location) return@launch
            mutableState.value = mutableState.value.copy(preferences = loaded.getOrNull(), failed = loaded.isFailure)
        }
    }

    fun update(change: (NotificationPreferences) -> NotificationPreferences) {
        // Changes made before preferences have loaded are ignored.
        val current = mutableState.value.preferences ?: return
        val wanted = change(current)
        mutableState.value = mutableState.value.copy(preferences = wanted)
        viewModelScope.launch {
            val saved = runCatching { store.save(wanted) }
            // An answer that comes after another location was chosen belongs to that earlier location.
            if (mutableState.value.location?.id != wanted.gymId) return@launch
            // A newer change has replaced this one, so its answer is dropped and the newer save
            // decides; otherwise a failed save brings back the previous preferences with the
            // failure flag set.
            if (mutableState.value.preferences !== wanted) return@launch
            mutableState.value = mutableState.value.copy(
                preferences = saved.getOrDefault(current),
                failed = saved.isFailure,
            )
        }
    }
}
