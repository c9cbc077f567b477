/*
 * Registers the cache with Koin: one Room database built from the application context under
 * AppDatabase.NAME, each DAO resolved from that single database, and a SubscriberInfoCache that
 * does not use it.
 */
package com.weldaza.fma.core.data.cache

import androidx.room.Room
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** The local cache: one database for the app, and each DAO taken from it. */
val cacheModule = module {
    // single keeps one database for the whole app, so every DAO below shares its connection and
    // invalidation tracker.
    single { Room.databaseBuilder(androidContext(), AppDatabase::class.java, AppDatabase.NAME).build() }
    single { get<AppDatabase>().appLinksDao() }
    single { get<AppDatabase>().blockedReviewDao() }
    single { get<AppDatabase>().clientAssignableIdDao() }
    single { get<AppDatabase>().clientCreditCardDao() }
    single { get<AppDatabase>().countryDao() }
    single { get<AppDatabase>().siteSettingsDao() }
    single { get<AppDatabase>().staffDao() }
    single { get<AppDatabase>().userDao() }
    single { get<AppDatabase>().userSiteDao() }
    single { get<AppDatabase>().userBusinessLinkDao() }
    single { get<AppDatabase>().subscriberUserProfileDao() }
    single { get<AppDatabase>().subscriberTabDao() }
    single { get<AppDatabase>().wapGlobalSettingsDao() }
    single { SubscriberInfoCache() }
}
