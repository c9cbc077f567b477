/*
 * Wires the schedule screen's data chain for Koin: Retrofit visit and review services, their
 * repositories, a GetReservation built inline, and the interactors that GetProfileScheduleVisits
 * combines for ProfileScheduleViewModel. The GetSelectedIdentityUserId bound here is also the one
 * that GetVisitsRequestBuilder and GetReviews resolve.
 */
package com.weldaza.fma.feature.profile.di

import app.data.ReviewRepository
import app.data.VisitRepository
import com.mindbodyonline.pickaspot.domain.ClassInstanceId
import com.mindbodyonline.pickaspot.domain.SpotReservation
import com.mindbodyonline.pickaspot.domain.usecase.GetReservation
import com.weldaza.fma.core.data.ReviewRepositoryImpl
import com.weldaza.fma.core.data.VisitRepositoryImpl
import com.weldaza.fma.core.data.remote.service.ReviewService
import com.weldaza.fma.core.data.remote.service.VisitService
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import com.weldaza.fma.feature.profile.ProfileScheduleViewModel
import com.weldaza.fma.feature.profile.domain.interactor.GetGymSettings
import com.weldaza.fma.feature.profile.domain.interactor.GetPreviousVisits
import com.weldaza.fma.feature.profile.domain.interactor.GetProfileScheduleVisits
import com.weldaza.fma.feature.profile.domain.interactor.GetReviews
import com.weldaza.fma.feature.profile.domain.interactor.GetUpcomingVisits
import com.weldaza.fma.feature.profile.domain.interactor.GetVisitsRequestBuilder
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

/** The visits and reviews data chain and the schedule screen. */
val profileScheduleModule = module {
    single { get<Retrofit>().create(VisitService::class.java) }
    single { get<Retrofit>().create(ReviewService::class.java) }
    single<VisitRepository> { VisitRepositoryImpl(get(), get()) }
    single<ReviewRepository> { ReviewRepositoryImpl(get()) }
    factory {
        // The service is resolved once per factory call and captured by the lambda, which becomes
        // the GetReservation implementation.
        val service = get<VisitService>()
        GetReservation { clientId, classes ->
            service.getSpotReservations(clientId, classes.keys.joinToString(",") { it.value })
                .associate { ClassInstanceId(it.classInstanceId) to SpotReservation(it.spotId, SpotReservation.Status.valueOf(it.status)) }
        }
    }
    factory { GetSelectedIdentityUserId(get()) }
    factory { GetGymSettings(get()) }
    factory { GetVisitsRequestBuilder(get(), get()) }
    factory { GetUpcomingVisits(get(), get(), get()) }
    factory { GetPreviousVisits(get(), get()) }
    factory { GetReviews(get(), get(), get()) }
    factory { GetProfileScheduleVisits(get(), get(), get(), get(), get(), get()) }
    viewModel { ProfileScheduleViewModel(get(), get(), get()) }
}
