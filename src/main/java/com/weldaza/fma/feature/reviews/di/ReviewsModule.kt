/*
 * Koin bindings: the API client is one shared instance, while each injection gets a new
 * ReviewsViewModel and a new GetPrimarySubscriberClientProfile with resolved dependencies.
 */
package com.weldaza.fma.feature.reviews.di

import api.ApiClient
import api.ReviewService
import com.weldaza.fma.feature.profile.domain.interactor.GetPrimarySubscriberClientProfile
import com.weldaza.fma.views.viewmodels.ReviewsViewModel
import org.koin.dsl.module

/** The profile's reviews screen and member card. */
val reviewsModule = module {
    single { ApiClient(ReviewService(get(), get())) }
    factory { ReviewsViewModel() }
    factory { GetPrimarySubscriberClientProfile(get(), get(), get()) }
}
