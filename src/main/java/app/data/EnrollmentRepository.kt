package app.data

import com.weldaza.fma.core.domain.EnrollmentStatus
import com.mindbodyonline.domain.EnrollmentSchedule

/**
 * Enrollment information for a given class.
 */
interface EnrollmentRepository {

    /**
     * Retrieves the enrollment status for a given parameter
     *
     * @param classScheduleId Unique class schedule id to retrieve data
     * @param userId Unique user identifier to retrieve data
     * @param siteId Site id to retrieve data
     */
    suspend fun getEnrollmentStatus(
        classScheduleId: String,
        userId: String,
        siteId: String,
    ): EnrollmentStatus

    /**
     * Retrieves the enrollment schedules for a given class.
     */
    suspend fun getEnrollmentSchedule(
        classScheduleId: String,
        siteId: String,
        source: DataSource? = null
    ): List<EnrollmentSchedule>
}
