/*
 * Reads a single class and its payment status, both fetched for the currently selected identity
 * user. Each flow is cold, so nothing is requested until it is collected, and every collection
 * repeats the request.
 */
package com.weldaza.fma.feature.book.data

import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.core.domain.ClassPaymentStatusType
import com.weldaza.fma.feature.book.data.mapper.ClassMapper
import com.weldaza.fma.feature.book.data.remote.ClassService
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import legacy.ClassRepositoryLegacy

/** Reads one class and its payment status from the backend, as the selected user sees them. */
class ClassRepositoryLegacyImpl(
    private val classService: ClassService,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
) : ClassRepositoryLegacy {
    /**
     * The selected user's id is read at collection time. When it is null, Retrofit leaves the
     * userId query out.
     */
    override fun fetchClassDetails(classId: Long, locationId: Long): Flow<ClassEntity> = flow {
        // The backend's class is converted through ClassMapper, so its times arrive in the
        // location's zone.
        emit(ClassMapper.toClassEntity(classService.getClass(classId, locationId, getSelectedIdentityUserId()?.value)))
    }

    /**
     * The payment status is asked for by class id only. The location is not sent.
     */
    override fun fetchClassPaymentStatus(classId: Long, locationId: Long): Flow<ClassPaymentStatusType> = flow {
        val status = classService.getPaymentStatus(classId, getSelectedIdentityUserId()?.value)
        // Only whether payment is required and the pass name are kept from the backend's answer.
        emit(ClassPaymentStatusType(status.paymentRequired, status.passName))
    }
}
