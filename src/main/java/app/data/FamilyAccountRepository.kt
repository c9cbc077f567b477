package app.data

import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.domain.BusinessLink

/**
 * Exposes methods to get family accounts info.
 */
interface FamilyAccountRepository {

    /**
     * Gets Family Account info related with the user.
     *
     * @param userId [IdentityUserId] related with the Family Account.
     * @param siteId [SiteId] related with the Family Account.
     * @param source [DataSource] to get the Family Account.
     *
     * @return Family Account [BusinessLink].
     */
    suspend fun getFamilyAccount(
        userId: IdentityUserId,
        siteId: SiteId,
        source: DataSource
    ): BusinessLink
}
