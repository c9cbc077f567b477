/*
 * Class-related actions for the selected user: cancelling a booking, reading the check-in id and
 * reading the cached first name. Each resolves the selected user or client on every call instead
 * of storing it.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import cancellation.CancelClassRequest
import checkin.CheckInIdParams
import com.weldaza.fma.core.data.cache.UserDao
import com.weldaza.fma.feature.book.domain.ClassRepository
import com.weldaza.fma.feature.familyaccounts.domain.GetSelectedSubscriberClientId
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedIdentityUserId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** Cancels a booked class (or leaves its waitlist) for the selected user; emits true once done. */
class CancelClass(
    private val classRepository: ClassRepository,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
) {
    /**
     * The flow is cold, so nothing is cancelled until it is collected. A missing user or a failing
     * cancel throws to the collector, and false is never emitted.
     */
    operator fun invoke(request: CancelClassRequest): Flow<Boolean> = flow {
        val userId = getSelectedIdentityUserId()?.value ?: error("No user selected")
        classRepository.cancelClass(request.siteId, userId, request.visitId.toString(), request.isWaitlist)
        emit(true)
    }
}

/** The id the selected client checks in with: their client id at the site. */
class GetSubscriberClientCheckInId(private val getSelectedSubscriberClientId: GetSelectedSubscriberClientId) {
    /**
     * liveData runs the lookup once the LiveData is observed and emits null when no client is
     * selected.
     */
    operator fun invoke(): LiveData<String?> = liveData { emit(getSelectedSubscriberClientId()?.value) }

    /**
     * A blank client id, such as "" or "  ", gives null.
     */
    suspend operator fun invoke(params: CheckInIdParams): String? = params.clientId.value.ifBlank { null }
}

/** The first name of the selected user, from the cached profile. */
class GetIdentityUserFirstName(
    private val userDao: UserDao,
    private val getSelectedIdentityUserId: GetSelectedIdentityUserId,
) {
    suspend operator fun invoke(): String? = getSelectedIdentityUserId()?.let { userDao.getUser(it.value)?.firstName }
}
