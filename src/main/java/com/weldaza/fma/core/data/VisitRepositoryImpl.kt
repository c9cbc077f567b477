package com.weldaza.fma.core.data

import app.data.DataSource
import app.data.VisitRepository
import app.data.VisitRepository2
import app.mapping.toVisitDomain
import com.mindbodyonline.domain.apiModels.VisitCancelModel
import com.weldaza.fma.core.data.remote.exception.ServiceException
import com.weldaza.fma.core.data.remote.service.VisitService
import com.weldaza.fma.core.domain.Page
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.profile.domain.interactor.OwnerProfileResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import requests.UserVisitCountRequest
import requests.UserVisitsRequest
import retrofit2.HttpException

/** Visits from the network; a refused call comes back as a [ServiceException]. Visits are not cached; a cancel lets the home modules go. */
internal class VisitRepositoryImpl(private val service: VisitService, private val homeModules: VisitRepository2) : VisitRepository {

    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: HttpException) {
        throw ServiceException(e.code(), e.message(), e)
    }

    override suspend fun getUserVisits(request: UserVisitsRequest, source: DataSource?): Flow<Page<VisitEntity>> = flow {
        val response = call {
            service.getUserVisits(
                request.userId.value, request.siteId.value, request.upcoming, request.includeFinalized,
                request.page, request.pageSize,
            )
        }
        emit(Page(response.visits.map { it.toVisitDomain() }, response.page, response.totalCount))
    }

    override suspend fun getUserVisitCount(request: UserVisitCountRequest, source: DataSource?): Flow<Int> = flow {
        emit(call { service.getUserVisitCount(request.userId.value, request.siteId.value) }.count)
    }

    override suspend fun getOwnerProfile(ownerId: Int): Flow<OwnerProfileResult> = flow {
        val owner = call { service.getOwnerProfile(ownerId) }
        emit(OwnerProfileResult(owner.ownerId, owner.name))
    }

    override suspend fun deleteVisit(siteId: String, visitId: Long) {
        call { service.deleteVisit(siteId, visitId) }
    }

    override suspend fun cancelVisit(userId: IdentityUserId, siteId: SiteId, visitId: Long): VisitCancelModel {
        val answer = call { service.cancelVisit(userId.value, siteId.value, visitId) }
        homeModules.clear()
        return VisitCancelModel(answer.siteVisitId, answer.status, answer.lateCancel)
    }
}
