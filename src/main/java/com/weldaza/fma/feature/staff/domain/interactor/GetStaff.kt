package com.weldaza.fma.feature.staff.domain.interactor

import app.data.BookingRepository
import app.staff.GetStaffParam
import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.core.domain.StaffDomain

/**
 * Loads one staff member by staff id and site id.
 */
internal class GetStaff(
    private val staffRepository: BookingRepository
) : SuspendUseCase<GetStaffParam?, StaffDomain> {

    override suspend fun invoke(param: GetStaffParam?): StaffDomain {
        // A null param is rejected with IllegalArgumentException rather than returning a default
        // staff member.
        return param?.let { staffRepository.getStaff(it.staffId, it.siteId, null) } ?: throw IllegalArgumentException()
    }
}
