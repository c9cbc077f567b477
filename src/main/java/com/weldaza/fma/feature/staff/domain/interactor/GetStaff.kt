/*
 * Loads one staff member by the staff and site ids carried in the param, passing null as the
 * repository's third argument.
 */
package com.weldaza.fma.feature.staff.domain.interactor

import app.data.BookingRepository
import app.staff.GetStaffParam
import com.weldaza.fma.core.domain.SuspendUseCase
import com.weldaza.fma.core.domain.StaffDomain

class GetStaff(
    private val staffRepository: BookingRepository
) : SuspendUseCase<GetStaffParam?, StaffDomain?> {

    override suspend fun invoke(param: GetStaffParam?): StaffDomain? {
        // A null param throws instead of returning null, even though the input type is nullable.
        if (param == null) throw IllegalArgumentException()
        return staffRepository.getStaff(param.staffId, param.siteId, null)
    }
}
