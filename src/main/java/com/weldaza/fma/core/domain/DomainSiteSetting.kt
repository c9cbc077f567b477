/*
 * Site settings come in three typed variants that share siteId and name. Each subclass overrides
 * both, so they are data-class fields and count in equals, hashCode and copy.
 */
package com.weldaza.fma.core.domain

/** One named setting of a site, with its typed value. */
sealed class DomainSiteSetting(open val siteId: String, open val name: String) {
    data class IntSetting(override val siteId: String, override val name: String, val value: Int) : DomainSiteSetting(siteId, name)
    data class BooleanSetting(override val siteId: String, override val name: String, val value: Boolean) : DomainSiteSetting(siteId, name)
    data class StringSetting(override val siteId: String, override val name: String, val value: String) : DomainSiteSetting(siteId, name)

    /**
     * Each factory returns the concrete subtype, so callers keep the typed value without a cast.
     */
    companion object {
        fun intSetting(siteId: String, name: String, value: Int) = IntSetting(siteId, name, value)
        fun booleanSetting(siteId: String, name: String, value: Boolean) = BooleanSetting(siteId, name, value)
        fun stringSetting(siteId: String, name: String, value: String) = StringSetting(siteId, name, value)
    }
}
