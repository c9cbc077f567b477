package app.data

import com.weldaza.fma.core.domain.Page
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.profile.domain.interactor.OwnerProfileResult
import com.mindbodyonline.domain.apiModels.VisitCancelModel
import kotlinx.coroutines.flow.Flow
import requests.UserVisitCountRequest
import requests.UserVisitsRequest

/**
 * Internal contract for retrieving visit data either from cache or network.
 */
interface VisitRepository {

    /**
     * Returns User Visits.
     *
     * @param request [UserVisitsRequest] related to the User Visits request.
     *
     * @return Returns User visits [Flow] of [Page] of [VisitEntity] result.
     */
    suspend fun getUserVisits(
        request: UserVisitsRequest,
        source: DataSource? = null
    ): Flow<Page<VisitEntity>>

    /**
     * Returns visit count.
     *
     * @param request [UserVisitCountRequest] related to the Visit count request.
     *
     * @return Returns [Flow] of [Int] with the count result.
     */
    suspend fun getUserVisitCount(
        request: UserVisitCountRequest,
        source: DataSource? = null
    ): Flow<Int>

    /**
     * Returns owner profile.
     *
     * @param ownerId [Int] related to the ConsumerIdentity Response.
     *
     * @return Returns response [Flow] of [OwnerProfileResult] result.
     */
    suspend fun getOwnerProfile(ownerId: Int): Flow<OwnerProfileResult>

    /**
     * Deletes a visit.
     *
     * @param siteId [String] site id related to the request.
     * @param visitId [Long] id of the visit to delete.
     * */
    suspend fun deleteVisit(siteId: String, visitId: Long)

    /**
     * Cancels a visit.
     *
     * @param userId [IdentityUserId] to get user identity.
     * @param siteId [SiteId] site id to get user identity.
     * @param visitId [Long] real visit id.
     */
    suspend fun cancelVisit(
        userId: IdentityUserId,
        siteId: SiteId,
        visitId: Long
    ): VisitCancelModel
}
