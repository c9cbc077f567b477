/*
 * Koin bindings for the home tab: Retrofit services, the module cache, the repository and the
 * tab's view models.
 */
package com.weldaza.fma.feature.home.di

import app.data.VisitRepository2
import com.weldaza.fma.core.data.HomeModuleRepositoryImpl
import com.weldaza.fma.core.data.cache.HomeModuleCache
import com.weldaza.fma.core.data.remote.service.RemoteHomeModuleService
import com.weldaza.fma.core.data.remote.service.MetricsService
import com.weldaza.fma.core.data.remote.service.VideoService
import com.weldaza.fma.feature.home.presentation.HomeModulesViewModel
import com.weldaza.fma.feature.milestones.data.DismissedMilestones
import com.weldaza.fma.feature.navigation.NavigationViewModel
import com.weldaza.fma.feature.video.VideoPlayerViewModel
import com.weldaza.fma.feature.video.VideosViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit

/** The home tab's modules (network + cache) and the video library. */
val homeModule = module {
    single { get<Retrofit>().create(RemoteHomeModuleService::class.java) }
    single { get<Retrofit>().create(VideoService::class.java) }
    single { HomeModuleCache() }
    // Bound by its interface, so consumers ask for VisitRepository2.
    single<VisitRepository2> { HomeModuleRepositoryImpl(get(), get()) }
    single { get<Retrofit>().create(MetricsService::class.java) }
    // One DismissedMilestones instance serves every injection.
    single { DismissedMilestones() }
    // Its seven arguments are resolved by type from this module and others.
    viewModel { HomeModulesViewModel(get(), get(), get(), get(), get(), get(), get()) }
    viewModel { VideosViewModel(get(), get()) }
    // The video id is passed as a parameter when the view model is requested, and Koin supplies
    // the application context.
    viewModel { (videoId: String) -> VideoPlayerViewModel(videoId, androidContext(), get(), get()) }
    viewModel { NavigationViewModel() }
}
