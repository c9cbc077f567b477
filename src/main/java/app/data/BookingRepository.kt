/*
 * Declares suspend lookups for paged booking results, one staff member and appointment
 * availability. Only availability takes siteId as a Long.
 */
package app.data

import com.weldaza.fma.core.domain.StaffDomain
import result.PageResult

interface BookingRepository {
    suspend fun getPagedResults(siteId: String, pageSize: Int, source: DataSource?): PageResult

    suspend fun getStaff(staffId: Long, siteId: String, source: DataSource?): StaffDomain?

    suspend fun getAvailability(siteId: Long, locationId: Long, appointmentTypeId: Int): PageResult

}
