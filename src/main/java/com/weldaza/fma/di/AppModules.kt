package com.weldaza.fma.di

import com.weldaza.fma.core.data.appDataModule
import com.weldaza.fma.core.data.cache.cacheModule
import com.weldaza.fma.core.data.storeDataModule
import com.weldaza.fma.core.data.remote.networkModule
import com.weldaza.fma.feature.book.appointment.di.appointmentModule
import com.weldaza.fma.feature.book.di.bookModule
import com.weldaza.fma.feature.checkout.cartServiceModule
import com.weldaza.fma.feature.checkout.checkoutModule
import com.weldaza.fma.feature.payments.paymentsModule
import com.weldaza.fma.feature.familyaccounts.di.familyAccountsModule
import com.weldaza.fma.feature.home.di.homeModule
import com.weldaza.fma.feature.location.di.locationDataModule
import com.weldaza.fma.feature.navigation.di.moreTabModule
import com.weldaza.fma.feature.profile.di.profileScheduleModule
import com.weldaza.fma.feature.profile.di.profileModule
import com.weldaza.fma.feature.reviews.di.reviewsModule
import com.weldaza.fma.feature.profile.di.profileEditorModule
import org.koin.core.module.Module

/** The Koin modules that [com.weldaza.fma.Application] starts; each feature adds its module here. */
val appModules: List<Module> = listOf(
    cacheModule,
    networkModule,
    locationDataModule,
    familyAccountsModule,
    profileModule,
    profileEditorModule,
    storeDataModule,
    cartServiceModule,
    checkoutModule,
    moreTabModule,
    profileScheduleModule,
    bookModule,
    appDataModule,
    reviewsModule,
    homeModule,
    appointmentModule,
    paymentsModule,
)
