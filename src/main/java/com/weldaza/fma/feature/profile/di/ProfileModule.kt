/*
 * Wires the client profile, site configuration and liability waiver for Koin: three Retrofit
 * services, a Volley-backed location service, the repositories behind their interfaces, the
 * interactors and LiabilityWaiverSignatureViewModel. Singles are created once and shared, while
 * factories give each injection a new instance. profileEditorModule depends on the
 * ProfileSiteService, SiteRepository, SubscriberProfileRepository and
 * GetSelectedLocationSubscriberId bound here.
 */
package com.weldaza.fma.feature.profile.di

import app.data.SiteRepository
import app.data.SubscriberInfoRepository
import app.data.SubscriberProfileRepository
import com.android.volley.toolbox.Volley
import com.weldaza.fma.core.data.SubscriberClientProfileRepositoryImpl
import com.weldaza.fma.core.data.SubscriberInfoRepositoryImpl
import com.weldaza.fma.core.data.remote.service.SubscriberGatewayService
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocationSubscriberId
import com.weldaza.fma.feature.profile.LiabilityWaiverSignatureViewModel
import com.weldaza.fma.feature.profile.data.ProfileSiteService
import com.weldaza.fma.feature.profile.data.SiteRepositoryImpl
import com.weldaza.fma.feature.profile.domain.interactor.GetLiabilityWaiver
import com.weldaza.fma.feature.profile.domain.interactor.GetRequiredSubscriberProfileFields
import com.weldaza.fma.feature.profile.domain.interactor.StoreOrUploadPendingLiabilityWaiverSignature
import connect.ConnectUserService
import location.MbLocationService
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

/** The client profile, the site's profile configuration and the liability waiver. */
val profileModule = module {
    single { get<Retrofit>().create(ConnectUserService::class.java) }
    single { get<Retrofit>().create(ProfileSiteService::class.java) }
    single { get<Retrofit>().create(SubscriberGatewayService::class.java) }
    // androidContext() throws unless the Koin application was started with an Android context.
    // Because this is a single, one Volley request queue serves every request of the service.
    single { MbLocationService(Volley.newRequestQueue(androidContext())) }
    single<SubscriberProfileRepository> { SubscriberClientProfileRepositoryImpl(get(), get(), get()) }
    single<SubscriberInfoRepository> { SubscriberInfoRepositoryImpl(get(), get()) }
    // Every SiteRepository call goes to the network through the ProfileSiteService created above.
    single<SiteRepository> { SiteRepositoryImpl(get()) }
    factory { GetSelectedLocationSubscriberId(get()) }
    factory { GetSelectedSubscriberClientId(get(), get(), get()) }
    factory { GetLiabilityWaiver(get(), get()) }
    factory { GetRequiredSubscriberProfileFields(get(), get()) }
    factory { StoreOrUploadPendingLiabilityWaiverSignature(get(), get(), get()) }
    viewModel { LiabilityWaiverSignatureViewModel(get(), get(), get()) }
}
