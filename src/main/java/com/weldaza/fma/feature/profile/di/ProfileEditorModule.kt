/*
 * Wires the profile editor for Koin: the Retrofit service, the two list repositories behind their
 * interfaces, the interactors and EditProfileViewModel. Each get() is resolved by parameter type
 * when the definition is first needed, so declaration order does not matter. Every type asked for
 * must still be bound in the started Koin application; ProfileSiteService, SiteRepository,
 * SubscriberProfileRepository and GetSelectedLocationSubscriberId come from profileModule.
 */
package com.weldaza.fma.feature.profile.di

import app.data.LocationRepository
import app.data.PaymentMethodRepository
import com.weldaza.fma.feature.login.domain.interactor.GetCountries
import com.weldaza.fma.feature.login.domain.interactor.GetProvinces
import com.weldaza.fma.feature.profile.EditProfileViewModel
import com.weldaza.fma.feature.profile.data.CountryRepositoryImpl
import com.weldaza.fma.feature.profile.data.GenderOptionRepositoryImpl
import com.weldaza.fma.feature.profile.data.ProfileEditorService
import com.weldaza.fma.feature.profile.domain.interactor.GetAllowCreateSubscriberClientProfileSetting
import com.weldaza.fma.feature.profile.domain.interactor.GetEditSubscriberClientProfileView
import com.weldaza.fma.feature.profile.domain.interactor.GetGenderOptions
import com.weldaza.fma.feature.profile.domain.interactor.GetPendingSubscriberClientProfileUpdate
import com.weldaza.fma.feature.profile.domain.interactor.GetReferralTypes
import com.weldaza.fma.feature.profile.domain.interactor.GetSelectedClientProfileResult
import com.weldaza.fma.feature.profile.domain.interactor.GetSelectedUserIdentityInfo
import com.weldaza.fma.feature.profile.domain.interactor.GetUserRegion
import com.weldaza.fma.feature.profile.domain.interactor.SaveSubscriberClientProfile
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

/** The client profile editor: its lists (countries, provinces, gender options), its state and saving. */
val profileEditorModule = module {
    // Needs a Retrofit binding; the created service is shared by both repositories below.
    single { get<Retrofit>().create(ProfileEditorService::class.java) }
    single<LocationRepository> { CountryRepositoryImpl(get()) }
    single<PaymentMethodRepository> { GenderOptionRepositoryImpl(get()) }
    // Must stay single: SaveSubscriberClientProfile writes its pending flow, and only one shared
    // instance lets every reader see that write.
    single { GetPendingSubscriberClientProfileUpdate() }
    factory { GetCountries(get()) }
    factory { GetProvinces(get()) }
    factory { GetSelectedUserIdentityInfo(get()) }
    factory { GetSelectedClientProfileResult(get(), get(), get()) }
    factory { GetAllowCreateSubscriberClientProfileSetting(get(), get()) }
    factory { GetUserRegion(get()) }
    factory { GetGenderOptions(get(), get()) }
    factory { GetReferralTypes(get(), get()) }
    factory { SaveSubscriberClientProfile(get(), get(), get()) }
    factory { GetEditSubscriberClientProfileView(get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    // viewModel ties the instance to the Android ViewModel lifecycle, so it survives configuration
    // changes.
    viewModel { EditProfileViewModel(get(), get(), get(), get()) }
}
