/*
 * Reads a user's business link for a site. The cache is consulted first unless the source asks for
 * the network, and network results are saved unless caching is skipped.
 */
package com.weldaza.fma.feature.familyaccounts.data

import app.data.DataSource
import app.data.FamilyAccountRepository
import app.mapping2.toFamilyAccount
import com.weldaza.fma.core.data.cache.UserBusinessLinkDao
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.SubscriberClientId
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.domain.BusinessLink

/** A user's client record at a site, from the cache or the family service (which writes it through to the cache). */
class FamilyAccountRepositoryImpl(
    private val service: FamilyAccountService,
    private val cache: UserBusinessLinkDao,
) : FamilyAccountRepository {
    override suspend fun getFamilyAccount(userId: IdentityUserId, siteId: SiteId, source: DataSource): BusinessLink {
        // NetworkSource bypasses the cache; every other source tries it first.
        val cached = if (source == DataSource.NetworkSource) null else cache.getBusinessLink(userId.value, siteId.value.toLong())
        if (cached != null) return cached.toFamilyAccount()
        // CacheSource must never reach the network, so a cache miss there throws instead.
        if (source == DataSource.CacheSource) throw NoSuchElementException("No client of $userId cached for site $siteId")
        val dto = service.getBusinessLink(siteId.value, userId.value)
        val link = BusinessLink(IdentityUserId(dto.identityUserId), SubscriberClientId(dto.clientId), SiteId(dto.siteId))
        // Only a CachingSource with skipCaching set avoids the write; every other source saves the
        // fetched link.
        if ((source as? DataSource.CachingSource)?.skipCaching != true) cache.saveBusinessLink(link)
        return link
    }
}
