/*
 * Backs a location picker screen. It loads gym locations, merges them with the pin coordinate and
 * the focused location into distance-sorted list items, runs Places autocomplete searches that mix
 * matching gyms with place predictions, and selects a gym through the application-data interactor.
 * Three LiveData sources (locations, pin, focused location) feed the mediator set up in init, and
 * each change rebuilds the item list, which may in turn move the camera. The autocomplete session
 * token is shared between searchPlaces and selectAutocompleteItem. Most updates use postValue, so
 * observers receive them later on the main thread.
 */
package com.weldaza.fma.feature.location.presentation.viewmodel

import locationpicker.AutocompleteItem
import locationpicker.LocationItem
import locationpicker.Resource
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.core.domain.WapLocationEntity
import com.weldaza.fma.core.functional.NavigationEventLiveData
import com.weldaza.fma.feature.location.util.LocationUtils
import com.weldaza.fma.feature.navigation.domain.interactor.GetWapLocationsV2
import com.weldaza.fma.feature.navigation.domain.interactor.UpdateLocationFavoriteStatus
import com.weldaza.fma.feature.splash.domain.interactor.InitializeApplicationData
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import java.text.DecimalFormat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import request.FavoriteStatusRequest as FavoriteRequest
import request.LocationsRequest as PageRequest
import analytics.AnalyticsEvents
import analytics.AnalyticsLogger
import app.ui.state.UiState
import confirmation.ConfirmationDialogState

/**
 * Places requests go through the injected PlacesClient. Location loading, gym selection and
 * favorite updates go through the three interactors.
 */
class LocationPickerV2ViewModel(
    private val getWapLocations: GetWapLocationsV2,
    private val initializeApplicationData: InitializeApplicationData,
    private val updateLocationFavoriteStatus: UpdateLocationFavoriteStatus,
    private val placesClient: PlacesClient
) : ViewModel() {

    /**
     * Stays true until the first successful refresh, so singleResult is posted at most once per
     * ViewModel.
     */
    private var initialLoad = true
    /**
     * The most recently launched autocomplete coroutine, which is cancelled before the next search
     * starts.
     */
    private var searchJob: Job? = null
    /**
     * Set on every search call, including empty ones, so a success listener for an older query
     * sees a mismatch and drops its results.
     */
    private var latestQuery: String? = null
    /**
     * Created lazily on the first non-empty search and passed to both the autocomplete and
     * fetchPlace requests. It is reset to null only after a successful fetchPlace, so the next
     * search starts a new session.
     */
    private var sessionToken: AutocompleteSessionToken? = null
    /**
     * At most one decimal digit and no trailing zero: 2.34 formats as "2.3" and 3.0 as "3".
     */
    private val distanceFormat = DecimalFormat("#.#")

    /**
     * Raw list from the most recent successful refresh, in the order the interactor returned it.
     */
    private val locations = MutableLiveData<List<WapLocationEntity>>()
    private val pinLatLng = MutableLiveData<LatLng>()
    private val cameraLatLng = MutableLiveData<LatLng>()
    private val focusedLocation = MutableLiveData<WapLocationEntity>()
    /**
     * True when the first loaded list has exactly one entry.
     */
    private val singleResult = MutableLiveData<Boolean>()
    private val autocompleteResults = MutableLiveData<List<AutocompleteItem>>()
    private val uiState = NavigationEventLiveData<Resource>()

    /**
     * Recomputed whenever any of its three sources emits, so it always reflects the latest
     * locations, pin and focus together.
     */
    val locationItems = MediatorLiveData<List<LocationItem>>()
    val uiStateData: LiveData<Resource> = uiState
    val pinLatLngData: LiveData<LatLng> = pinLatLng
    val cameraLatLngData: LiveData<LatLng> = cameraLatLng
    val autocompleteResultsData: LiveData<List<AutocompleteItem>> = autocompleteResults
    val singleResultData: LiveData<Boolean> = singleResult


    /**
     * Total number of locations, taken from the Int.MAX_VALUE request in init and reported in
     * analytics breadcrumbs. It stays 0 if that request fails.
     */
    var locationCount: Int = 0
        private set

    /**
     * A mediator callback only receives its own source's value. The captured locals let each
     * callback rebuild the list with all three latest values.
     */
    init {
        // Latest values delivered by each source
        var latestLocations: List<WapLocationEntity>? = null
        var latestLatLng: LatLng? = null
        var latestFocusedLocation: WapLocationEntity? = null
        locationItems.addSource(locations) {
            latestLocations = it
            locationItems.value = buildLocationItems(latestLocations, latestLatLng, latestFocusedLocation)
        }
        locationItems.addSource(pinLatLngData) {
            latestLatLng = it
            locationItems.value = buildLocationItems(latestLocations, latestLatLng, latestFocusedLocation)
        }
        // clearFocusedLocation posts null here, and that null makes buildLocationItems auto-select
        // the first item again.
        locationItems.addSource(focusedLocation) {
            latestFocusedLocation = it
            locationItems.value = buildLocationItems(latestLocations, latestLatLng, latestFocusedLocation)
        }

        // Loads the default page that populates the picker list.
        refresh()

        // A separate request with page size Int.MAX_VALUE, used only for counting. A failure here
        // is printed and does not touch uiState.
        viewModelScope.launch {
            try {
                val allLocations = getWapLocations(PageRequest(Int.MAX_VALUE))
                setLocationCount(allLocations.size)
            } catch (e: Exception) {
                printError(e)
            }
        }
    }

    /**
     * Returns an empty list until locations first arrive, whatever the pin or focus is.
     */
    private fun buildLocationItems(
        locations: List<WapLocationEntity>?,
        latLng: LatLng?,
        focusedLocation: WapLocationEntity?
    ): List<LocationItem> {
        if (locations == null) {
            return emptyList()
        } else {
            // With a pin, each item gets its distance from the pin and the list is sorted nearest
            // first. For example, gyms at distances 5.2 and 1.07 come out as 1.07 ("1.1") then
            // 5.2.
            val sorted = if (latLng != null) {
                locations.map {
                    val distance = LocationUtils.calculateDistance(
                        latLng.latitude,
                        latLng.longitude,
                        it.latitude,
                        it.longitude
                    )
                    LocationItem(
                        location = it,
                        distanceLabel = distanceFormat.format(distance),
                        distance = distance,
                        selected = focusedLocation?.recordId == it.recordId
                    )
                }.sortedBy { it.distance }
            } else {
                // Without a pin, the original order is kept, labels are empty and every distance
                // is 0.0.
                locations.map {
                    LocationItem(
                        location = it,
                        distanceLabel = "",
                        distance = 0.0,
                        selected = focusedLocation?.recordId == it.recordId
                    )
                }
            }
            // With no focused location, the first (nearest) item is marked selected and the camera
            // is moved to it. Building the list therefore has a side effect on cameraLatLng.
            if (focusedLocation == null) {
                sorted.firstOrNull()?.let {
                    postCameraLatLng(it.location.latitude, it.location.longitude)
                    it.selected = true
                }
            }
            return sorted
        }
    }

    /**
     * The result count is the current item list size, or 0 before any list is built.
     */
    private fun logAnalyticsEvent(
        name: String,
        screenName: AnalyticsEvents.AnalyticsUser,
        region: String,
        isFavorite: Boolean,
        permission: Boolean = false,
        error: String? = null
    ) {
        AnalyticsLogger.logBreadcrumb(
            AnalyticsEvents.BreadcrumbRegion.locationPicker(),
            BreadcrumbType.FEATURE,
            region,
            screenName,
            AnalyticsEvents.Categories.viewCategory(),
            name,
            error,
            isFavorite,
            locationCount,
            locationItems.value?.size ?: 0,
            permission
        )
    }

    private fun printError(e: Exception) {
        e.printStackTrace()
    }

    /**
     * The comparison uses the last delivered value, and a postValue still pending is not yet
     * visible there. Example: with current (10.0, 20.0), posting (10.0, 20.0) again sends
     * (10.0000001, 20.0000001).
     */
    private fun postCameraLatLng(latitude: Double, longitude: Double) {
        // When the coordinates equal the current value, both are nudged slightly
        // so that a different LatLng is posted.
        var latLng = LatLng(latitude, longitude)
        val currentLatLng = cameraLatLngData.value
        if (currentLatLng != null) {
            if (latitude == currentLatLng.latitude && longitude == currentLatLng.longitude) {
                latLng = LatLng(latitude + 0.0000001, longitude + 0.0000001)
            }
        }
        cameraLatLng.postValue(latLng)
    }

    /**
     * Each new pin value reaches the mediator and re-sorts the list around it.
     */
    private fun postPinLatLng(latitude: Double, longitude: Double) {
        // When the coordinates equal the current value, both are nudged slightly
        // so that a different LatLng is posted.
        var latLng = LatLng(latitude, longitude)
        val currentLatLng = pinLatLngData.value
        if (currentLatLng != null) {
            if (latitude == currentLatLng.latitude && longitude == currentLatLng.longitude) {
                latLng = LatLng(latitude + 0.0000001, longitude + 0.0000001)
            }
        }
        pinLatLng.postValue(latLng)
    }

    fun updatePinLocation(latitude: Double, longitude: Double) {
        postPinLatLng(latitude, longitude)
    }

    /**
     * An empty query clears the results at once and does not call onComplete. Non-empty queries
     * run the Places lookup.
     */
    fun searchPlaces(query: String, onComplete: () -> Unit) {
        latestQuery = query
        if (query.isEmpty()) {
            autocompleteResults.postValue(listOf())
        } else {
            if (sessionToken == null) {
                sessionToken = AutocompleteSessionToken.newInstance()
            }
            // Cancelling the previous job only stops the coroutine. A Places task already issued
            // can still deliver its listener afterwards, so the listener drops results whose query
            // is no longer the latest one.
            searchJob?.cancel()
            // The coroutine only issues the Places task; the listeners below run when the task
            // finishes.
            searchJob = viewModelScope.launch {
                placesClient.findAutocompletePredictions(
                    FindAutocompletePredictionsRequest.builder()
                        .setSessionToken(sessionToken)
                        .setQuery(query)
                        .build()
                ).addOnSuccessListener { response ->
                    if (query != latestQuery) return@addOnSuccessListener
                    // Matching gyms come first, followed by Places predictions.
                    val results = ArrayList<AutocompleteItem>()

                    // Gym matches are a case-insensitive substring match on the name, taken from
                    // the current item list, so they follow its distance order.
                    locationItems.value?.filter {
                        it.location.locationName.contains(query, ignoreCase = true)
                    }?.map {
                        AutocompleteItem.Location(
                            it.location.locationName,
                            it.location.address,
                            it.location.latitude,
                            it.location.longitude
                        )
                    }?.let { results.addAll(it) }

                    // Passing null to getPrimaryText and getSecondaryText returns the text without
                    // style spans.
                    results.addAll(response.autocompletePredictions.map {
                        AutocompleteItem.Prediction(
                            it.getPrimaryText(null).toString(),
                            it.getSecondaryText(null).toString(),
                            it.placeId
                        )
                    })

                    autocompleteResults.postValue(results)
                    // Called only on a success that is still current; stale results and failures
                    // never invoke it.
                    onComplete()
                }.addOnFailureListener { e ->
                    printError(e)
                }
            }
        }
    }

    /**
     * Logs the selection, then reports progress and the outcome through uiState.
     */
    fun selectGym(
        gym: WapLocationEntity,
        screen: AnalyticsEvents.AnalyticsUser,
        breadcrumbRegion: String,
        permissionGranted: Boolean = false
    ) {
        logAnalyticsEvent(
            ConfirmationDialogState.selectLocation(),
            screen,
            breadcrumbRegion,
            isFavorite = gym.isFavorite,
            permission = permissionGranted
        )
        viewModelScope.launch {
            // Loading is posted before the interactor call, so every outcome branch below must
            // post a final state for the UI to leave loading.
            uiState.postValue(Resource.Loading)
            val result = initializeApplicationData(
                InitializeApplicationData.Request.SelectGym(
                    gym.recordId
                )
            )
            // Ready maps to Success, Refreshing to Reauth, Error to Error with its cause, Empty to
            // Error, and any other state to Restart. Every branch except Empty also logs an
            // analytics event.
            when (result) {
                is UiState.Ready -> {
                    logAnalyticsEvent(
                        ConfirmationDialogState.selectGymSuccess(),
                        screen,
                        breadcrumbRegion,
                        isFavorite = gym.isFavorite,
                        permission = permissionGranted
                    )
                    uiState.postValue(Resource.Success)
                }

                is UiState.Refreshing -> {
                    logAnalyticsEvent(
                        ConfirmationDialogState.selectGymFailure(),
                        screen,
                        breadcrumbRegion,
                        isFavorite = gym.isFavorite,
                        permission = permissionGranted,
                        error = "Reauth"
                    )
                    uiState.postValue(Resource.Reauth)
                }

                is UiState.Error -> {
                    logAnalyticsEvent(
                        ConfirmationDialogState.selectGymFailure(),
                        screen,
                        breadcrumbRegion,
                        isFavorite = gym.isFavorite,
                        permission = permissionGranted,
                        error = result.cause.message
                    )
                    uiState.postValue(Resource.Error(result.cause))
                }

                is UiState.Empty -> {
                    // An Empty result is reported as an error so that the UI leaves the loading
                    // state.
                    uiState.postValue(Resource.Error(IllegalStateException("No data after gym selection")))
                }

                else -> {
                    logAnalyticsEvent(
                        ConfirmationDialogState.selectGymFailure(),
                        screen,
                        breadcrumbRegion,
                        isFavorite = gym.isFavorite,
                        permission = permissionGranted,
                        error = "Restart"
                    )
                    uiState.postValue(Resource.Restart)
                }
            }
        }
    }

    /**
     * Both item kinds end by clearing focus and moving the pin. The rebuilt list then auto-selects
     * the nearest gym and moves the camera to it.
     */
    fun selectAutocompleteItem(
        autocompleteItem: AutocompleteItem,
        region: String,
        permission: Boolean
    ) {
        AnalyticsLogger.logBreadcrumb(
            AnalyticsEvents.BreadcrumbRegion.locationAutocomplete(),
            BreadcrumbType.INTERACTION,
            region,
            AnalyticsEvents.ActionNames.selectAutocomplete(),
            AnalyticsEvents.Categories.interactionCategory(),
            locCount = locationCount,
            resultCount = locationItems.value?.size ?: 0,
            permissionEnabled = permission
        )
        when (autocompleteItem) {
            is AutocompleteItem.Location -> {
                clearFocusedLocation()
                updatePinLocation(autocompleteItem.latitude, autocompleteItem.longitude)
            }
            is AutocompleteItem.Prediction -> {
                // Only LOCATION (the coordinates) is requested, because only the coordinates are used to move the
                // pin.
                val placeFields = listOf(Place.Field.LOCATION)
                // Reuses the autocomplete session token, so the fetch is part of the same session.
                val request =
                    FetchPlaceRequest.builder(autocompleteItem.placeId, placeFields)
                        .setSessionToken(sessionToken)
                        .build()
                // A failed fetch keeps the token. A place without a location clears the token but
                // leaves the pin unchanged.
                placesClient.fetchPlace(request).addOnSuccessListener { response ->
                    sessionToken = null
                    response.place.location?.let { latLng ->
                        clearFocusedLocation()
                        updatePinLocation(latLng.latitude, latLng.longitude)
                    }
                }.addOnFailureListener { e ->
                    printError(e)
                }
            }
        }
    }

    /**
     * Uses the raw locations order rather than the sorted items, and does nothing when no list has
     * loaded or it is empty.
     */
    fun selectFirstGym() {
        locations.value?.firstOrNull()?.let { gym ->
            selectGym(
                gym,
                AnalyticsEvents.ActionNames.selectGym(),
                AnalyticsEvents.ScreenNames.locationPicker(),
                false
            )
        }
    }

    /**
     * Moves the pin to the current first (nearest) item, which re-sorts the list around that
     * point.
     */
    fun moveToFirstItem() {
        locationItems.value?.firstOrNull()?.let { locationItem ->
            locationItem.location?.let { location ->
                updatePinLocation(location.latitude, location.longitude)
            }
        }
    }

    fun setLocationCount(count: Int) {
        locationCount = count
    }

    fun clearFocusedLocation() {
        focusedLocation.postValue(null)
    }

    /**
     * Sends the inverted favorite flag and reloads the list only if the update succeeds. Because
     * it runs in GlobalScope, it is not cancelled along with this ViewModel.
     */
    fun toggleFavorite(location: WapLocationEntity) {
        GlobalScope.launch {
            try {
                updateLocationFavoriteStatus(
                    FavoriteRequest(
                        location.recordId,
                        !location.isFavorite
                    )
                )
                refresh()
            } catch (e: Exception) {
                printError(e)
            }
        }
    }

    /**
     * The camera is posted before the focus. Once the focus arrives, the rebuilt list marks this
     * location as selected and skips auto-selecting the first item.
     */
    fun focusLocation(location: WapLocationEntity) {
        postCameraLatLng(location.latitude, location.longitude)
        focusedLocation.postValue(location)
    }

    /**
     * A failure posts Error to uiState and keeps the previous locations. If the first load fails,
     * initialLoad stays true, so the next success still posts singleResult.
     */
    private fun refresh() {
        viewModelScope.launch {
            try {
                val locationList = getWapLocations(PageRequest())
                if (initialLoad) {
                    singleResult.postValue(locationList.size == 1)
                    initialLoad = false
                }
                locations.postValue(locationList)
            } catch (e: Exception) {
                uiState.postValue(Resource.Error(e))
            }
        }
    }

}
