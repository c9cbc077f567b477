/*
 * Declares a Koin module. The three Retrofit service interfaces are created once from the shared
 * Retrofit instance, the use cases are built anew on every injection, and the view models go
 * through Koin's viewModel definition. Every get() is resolved by type from the loaded modules, so
 * each constructor's argument count must match its get() calls, and every type they ask for must
 * be declared in some loaded module.
 */
package com.weldaza.fma.feature.navigation.di

import com.weldaza.fma.core.data.remote.service.ClientRemoteService
import com.weldaza.fma.core.data.remote.service.PosCatalogService
import com.weldaza.fma.feature.authentication.domain.interactor.SignIn
import com.weldaza.fma.feature.authentication.domain.interactor.SignOut
import com.weldaza.fma.feature.buy.CatalogViewModel
import com.weldaza.fma.feature.buy.CategoriesViewModel
import com.weldaza.fma.feature.buy.GetStoreCatalog
import com.weldaza.fma.feature.buy.PosServicesViewModel
import com.weldaza.fma.feature.navigation.domain.interactor.GetMasterLocationId
import com.weldaza.fma.feature.navigation.domain.interactor.GetMoreTabItems
import com.weldaza.fma.feature.navigation.domain.interactor.GetSubscriberClientHasRequiredInfo
import com.weldaza.fma.feature.navigation.presentation.HelpViewModel
import com.weldaza.fma.feature.navigation.presentation.MessagesViewModel
import com.weldaza.fma.feature.navigation.presentation.MoreViewModel
import com.weldaza.fma.feature.notifications.data.NotificationPreferencesService
import com.weldaza.fma.feature.notifications.domain.NotificationPreferencesStore
import com.weldaza.fma.feature.notifications.presentation.NotificationPreferencesViewModel
import com.weldaza.fma.feature.profile.domain.interactor.GetPrimarySubscriberClientCheckInId
import com.weldaza.fma.feature.profile.domain.interactor.GetSelectedSubscriberClientProfile
import com.weldaza.fma.feature.profile.domain.interactor.GetUserLoginStatus
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

/** The More tab, the store and the notification preferences, with the session and client-record calls they make. */
val moreTabModule = module {
    // single: each service proxy is created on first request and then reused. Retrofit itself is
    // not declared here, so another loaded module must provide it.
    single { get<Retrofit>().create(ClientRemoteService::class.java) }
    single { get<Retrofit>().create(PosCatalogService::class.java) }
    single { get<Retrofit>().create(NotificationPreferencesService::class.java) }
    // factory: every injection gets a new instance, so no use case object is shared between
    // callers.
    factory { SignIn(get(), get(), get()) }
    factory { SignOut(get(), get(), get()) }
    factory { GetUserLoginStatus(get()) }
    factory { GetSelectedSubscriberClientProfile(get(), get(), get(), get()) }
    factory { GetPrimarySubscriberClientCheckInId(get(), get(), get()) }
    factory { GetMasterLocationId(get()) }
    factory { GetSubscriberClientHasRequiredInfo(get(), get(), get()) }
    factory { GetMoreTabItems(get(), get(), get(), get(), get(), get()) }
    factory { GetStoreCatalog(get()) }
    factory { NotificationPreferencesStore(get(), get()) }
    // viewModel ties each instance to the requesting screen's ViewModelStore, so it survives
    // configuration changes and is cleared with its owner.
    viewModel { MoreViewModel(get(), get(), get(), get()) }
    viewModel { HelpViewModel(get()) }
    viewModel { MessagesViewModel(get()) }
    viewModel { CategoriesViewModel(get(), get(), get()) }
    viewModel { CatalogViewModel(get()) }
    viewModel { PosServicesViewModel(get()) }
    viewModel { NotificationPreferencesViewModel(get(), get(), get(), get()) }
}
