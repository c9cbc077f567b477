package app.data

import com.weldaza.fma.core.domain.EnrollmentStatus
import com.mindbodyonline.domain.EnrollmentSchedule
import com.weldaza.fma.model.ClassSchedule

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

    /**
     * Retrieves the enrollments (class schedules) of the given programs at a location.
     */
    suspend fun getEnrollments(siteId: String, locationId: Long?, programIds: List<Int>?): List<ClassSchedule>

    /**
     * Enrolls the user in a class schedule.
     */
    suspend fun enroll(classScheduleId: String, userId: String, siteId: String)
}
