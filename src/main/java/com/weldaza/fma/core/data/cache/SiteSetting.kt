/*
 * Typed site settings. Each subclass pairs a site id and a name with a Boolean, Int or String
 * value, and the whole hierarchy extends CachedSiteSetting. The companion factory builds each kind
 * and returns the concrete subtype, so callers can match on it with an exhaustive when.
 */
package com.weldaza.fma.core.data.cache

import com.weldaza.fma.core.data.cache.entities.CachedSiteSetting

/**
 * Sealed class that represents different types of site settings.
 */
sealed class SiteSetting(
    open val siteId: String,
    open val name: String,
) : CachedSiteSetting() {

    /**
     * siteId and name are overridden as constructor properties, so the data-class equals, hashCode
     * and copy cover siteId, name and value together.
     */
    data class BooleanSiteSetting(
        override val siteId: String,
        override val name: String,
        val value: Boolean
    ) : SiteSetting(siteId, name)

    data class IntSiteSetting(
        override val siteId: String,
        override val name: String,
        val value: Int
    ) : SiteSetting(siteId, name)

    data class StringSiteSetting(
        override val siteId: String,
        override val name: String,
        val value: String
    ) : SiteSetting(siteId, name)

    /**
     * This companion is named, so its functions can be called as SiteSetting.createIntSetting or
     * through SiteSettingFactory. Each one only calls the matching constructor and returns the
     * specific subtype rather than SiteSetting.
     */
    companion object SiteSettingFactory
    {
        /**
         * Creates a [BooleanSiteSetting] with the given value.
         */
        fun createBooleanSetting(
            siteId: String,
            name: String,
            value: Boolean,
        ): BooleanSiteSetting {
            return BooleanSiteSetting(siteId, name, value)
        }

        /**
         * Creates an [IntSiteSetting] with the given value.
         */
        fun createIntSetting(
            siteId: String,
            name: String,
            value: Int,
        ): IntSiteSetting {
            return IntSiteSetting(siteId, name, value)
        }

        /**
         * Creates a [StringSiteSetting] with the given value.
         */
        fun createStringSetting(
            siteId: String,
            name: String,
            value: String,
        ): StringSiteSetting {
            return StringSiteSetting(siteId, name, value)
        }
    }
}
