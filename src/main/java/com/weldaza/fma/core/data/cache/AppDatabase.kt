package com.weldaza.fma.core.data.cache

import androidx.room.Database
import androidx.room.RoomDatabase
import com.weldaza.fma.core.data.cache.entities.AppLinkEntity
import com.weldaza.fma.core.data.cache.entities.BlockedReviewEntity
import com.weldaza.fma.core.data.cache.entities.ClientAssignableIdEntity
import com.weldaza.fma.core.data.cache.entities.ClientCreditCardEntity
import com.weldaza.fma.core.data.cache.entities.CountryEntity
import com.weldaza.fma.core.data.cache.entities.GenericCachedSiteSetting
import com.weldaza.fma.core.data.cache.entities.GlobalSettingsEntity
import com.weldaza.fma.core.data.cache.entities.ServiceCategoryEntity
import com.weldaza.fma.core.data.cache.entities.StaffEntity
import com.weldaza.fma.core.data.cache.entities.SubscriberClientProfileEntity
import com.weldaza.fma.core.data.cache.entities.SubscriberTabEntity
import com.weldaza.fma.core.data.cache.entities.UserBusinessLink
import com.weldaza.fma.core.data.cache.entities.UserEntity
import com.weldaza.fma.core.data.cache.entities.UserSite
import com.weldaza.fma.core.data.cache.entities.CachedWapLocation
import com.weldaza.fma.core.data.cache.entities.EntityWapLocationInfo
import dto.PromoGroupDto
import dto.SocialLinkDto

/** The app's local cache. Its implementation is AppDatabase_Impl (no annotation processor runs). */
@Database(
    entities = [
        AppLinkEntity::class, BlockedReviewEntity::class, ClientAssignableIdEntity::class,
        ClientCreditCardEntity::class, CountryEntity::class, GenericCachedSiteSetting::class,
        StaffEntity::class, UserEntity::class, UserSite::class, UserBusinessLink::class,
        SubscriberClientProfileEntity::class, SubscriberTabEntity::class, GlobalSettingsEntity::class,
        CachedWapLocation::class, EntityWapLocationInfo::class, PromoGroupDto::class, SocialLinkDto::class,
        ServiceCategoryEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun appLinksDao(): AppLinksDao
    abstract fun blockedReviewDao(): BlockedReviewDao
    abstract fun clientAssignableIdDao(): ClientAssignableIdDao
    abstract fun clientCreditCardDao(): ClientCreditCardDao
    abstract fun countryDao(): CountryDao
    abstract fun siteSettingsDao(): SiteSettingsDao
    abstract fun staffDao(): StaffDao
    abstract fun userDao(): UserDao
    abstract fun userSiteDao(): UserSiteDao
    abstract fun userBusinessLinkDao(): UserBusinessLinkDao
    abstract fun subscriberUserProfileDao(): SubscriberUserProfileDao
    abstract fun subscriberTabDao(): SubscriberTabDao
    abstract fun wapGlobalSettingsDao(): WapGlobalSettingsDao
    abstract fun locationCacheService(): LocationCacheService
    abstract fun wapLocationInfoDao(): WapLocationInfoDao
    abstract fun cacheServiceCategoryDao(): CacheServiceCategoryDao

    companion object {
        const val NAME = "fma-cache.db"
    }
}
