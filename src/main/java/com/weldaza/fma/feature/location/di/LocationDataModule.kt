/*
 * Declares the Koin definitions for locations: storage and the remote service, the repository, the
 * use cases that read and change the selected gym, favourites and multi-location choices, and the
 * picker view models. Each get() is resolved by parameter type when the instance is created, so
 * the order of declarations inside the module does not matter. Every requested type must still be
 * declared in some loaded module.
 */
package com.weldaza.fma.feature.location.di

import app.data.LocationCache
import app.data.LocationRepository2
import com.weldaza.fma.feature.book.classes.domain.interactor.param.MultiLocationCache
import com.weldaza.fma.feature.location.presentation.viewmodel.MultiLocationSelectorViewModel
import com.weldaza.fma.feature.navigation.domain.interactor.GetMultiLocationSelections
import com.weldaza.fma.feature.navigation.domain.interactor.UpdateMultiLocationSelections
import com.weldaza.fma.core.data.LocationRepositoryImpl
import com.weldaza.fma.core.data.cache.AppDatabase
import com.weldaza.fma.core.data.remote.service.WapRemoteService
import com.weldaza.fma.core.domain.interactor.GetAppInternalVersion
import com.weldaza.fma.core.domain.interactor.GetAppVersionNumber
import com.weldaza.fma.core.functional.CoalescenceOwner
import com.weldaza.fma.core.functional.Coalescer
import com.weldaza.fma.feature.location.domain.interactor.GetGymInfo
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.location.domain.interactor.GetWapGlobalSettings
import com.weldaza.fma.feature.location.domain.interactor.SetSelectedGymId
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationPickerViewModel
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationQuickPickerViewModel
import com.weldaza.fma.feature.navigation.domain.interactor.FavoriteLocationIdRepository
import com.weldaza.fma.feature.navigation.domain.interactor.GetQuickPickerLocations
import com.weldaza.fma.feature.navigation.domain.interactor.GetWapLocations
import com.weldaza.fma.feature.navigation.domain.interactor.GetWapLocationsV2
import com.weldaza.fma.feature.navigation.domain.interactor.UpdateLocationFavoriteStatus
import com.weldaza.fma.feature.profile.domain.interactor.ClearLocationData
import com.weldaza.fma.feature.splash.domain.interactor.InitializeApplicationData
import credentials.CredentialsManager
import gymstorage.GymIdStorage
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import ownerid.GetOwnerId
import retrofit2.Retrofit
import com.google.android.libraries.places.api.net.PlacesClient
import com.weldaza.fma.core.data.remote.BackendSettings
import com.weldaza.fma.feature.location.domain.interactor.GetDistanceToLocation
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationPickerV2ViewModel
import stubs.places.stubPlacesClient

/** The owner's locations, the gym info and global settings, the selected gym, and the pickers. */
val locationDataModule = module {
    // Registered under the return type of each call, and built once from the shared database.
    single { get<AppDatabase>().locationCacheService() }
    single { get<AppDatabase>().wapLocationInfoDao() }
    single { get<Retrofit>().create(WapRemoteService::class.java) }
    single { CredentialsManager.getInstance(androidContext()) }
    // Bound only as CoalescenceOwner, so a request for Coalescer itself would not resolve.
    single<CoalescenceOwner> { Coalescer() }
    // single keeps one storage object for the life of the Koin container. The factory entries
    // below build a fresh use case on every request.
    single { GymIdStorage(androidContext()) }
    factory { GetAppInternalVersion(androidContext()) }
    factory { GetAppVersionNumber(androidContext()) }
    factory { GetOwnerId(androidContext()) }
    // Eight dependencies are resolved by the constructor's parameter types, so changing that
    // constructor means changing this call too. The instance can be reached only as
    // LocationRepository2.
    single<LocationRepository2> { LocationRepositoryImpl(get(), get(), get(), get(), get(), get(), get(), get()) }
    factory { GetSelectedGymId(get()) }
    factory { SetSelectedGymId(get()) }
    factory { GetGymInfo(get()) }
    factory { GetSelectedGymInfo(get(), get()) }
    factory { GetSelectedLocation(get(), get(), get()) }
    factory { GetWapGlobalSettings(get(), get()) }
    factory { GetWapLocations(get(), get()) }
    factory { ClearLocationData(get()) }
    factory { InitializeApplicationData(get(), get(), get()) }
    // One instance, so every consumer that asks for it gets the same object.
    single { FavoriteLocationIdRepository(androidContext()) }
    factory { UpdateLocationFavoriteStatus(get()) }
    factory { GetWapLocationsV2(get(), get()) }
    factory { GetQuickPickerLocations(get(), get(), get(), androidContext()) }
    // viewModel entries are scoped to the requesting screen's ViewModelStore, so the instance
    // survives a rotation.
    viewModel { LocationPickerViewModel(get(), get(), get()) }
    // Bound only as LocationCache, with one instance for the app.
    single<LocationCache> { MultiLocationCache(get()) }
    factory { GetMultiLocationSelections(get()) }
    factory { UpdateMultiLocationSelections(get()) }
    viewModel { LocationQuickPickerViewModel(get(), get()) }
    // Seven constructor arguments, each resolved by type. Two parameters of the same type would
    // receive the same definition.
    viewModel { MultiLocationSelectorViewModel(get(), get(), get(), get(), get(), get(), get()) }
    // The Places server can't be reached here: its stand-in answers from the backend's location data.
    single<PlacesClient> { stubPlacesClient(BackendSettings.baseUrl, get()) }
    factory { GetDistanceToLocation(get(), androidContext()) }
    viewModel { LocationPickerV2ViewModel(get(), get(), get(), get()) }
}
