/*
 * Turns cached site settings into domain settings, singly or as a list, keeping site, name and
 * value.
 */
package app.mapping2

import com.weldaza.fma.core.data.cache.SiteSetting
import com.weldaza.fma.core.domain.DomainSiteSetting

/**
 * With no else branch, each SiteSetting subtype needs its own case here.
 */
fun SiteSetting.toDomain(): DomainSiteSetting = when (this) {
    is SiteSetting.IntSiteSetting ->
        DomainSiteSetting.intSetting(siteId, name, value)
    is SiteSetting.BooleanSiteSetting ->
        DomainSiteSetting.booleanSetting(siteId, name, value)
    is SiteSetting.StringSiteSetting ->
        DomainSiteSetting.stringSetting(siteId, name, value)
}

fun List<SiteSetting>.toDomainList(): List<DomainSiteSetting> = map { it.toDomain() }
