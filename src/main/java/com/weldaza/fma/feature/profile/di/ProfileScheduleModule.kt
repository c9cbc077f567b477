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
import org.koin.dsl.module
import retrofit2.Retrofit

/** The visits and reviews data chain and the schedule, reviews and member card screens. */
val profileScheduleModule = module {
    single { get<Retrofit>().create(VisitService::class.java) }
    single { get<Retrofit>().create(ReviewService::class.java) }
    single<VisitRepository> { VisitRepositoryImpl(get()) }
    single<ReviewRepository> { ReviewRepositoryImpl(get()) }
    factory {
        val service = get<VisitService>()
        GetReservation { clientId, classes ->
            service.getSpotReservations(clientId, classes.keys.joinToString(",") { it.value })
                .associate { ClassInstanceId(it.classInstanceId) to SpotReservation(it.spotId, SpotReservation.Status.valueOf(it.status)) }
        }
    }
}
