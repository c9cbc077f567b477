/*
 * Maps the enrollment repository interface onto EnrollmentService. Each method reorders its
 * arguments into the service's path order, with the site first. The only added behaviour is that a
 * successful enroll clears the home modules repository.
 */
package com.weldaza.fma.feature.book.data

import app.data.DataSource
import app.data.EnrollmentRepository
import app.data.VisitRepository2
import com.weldaza.fma.feature.book.data.remote.EnrollRequest
import com.weldaza.fma.feature.book.data.remote.EnrollmentService

/** Enrollments from the backend; there is no cache, so every [DataSource] reads the network. Enrolling lets the home modules go. */
class EnrollmentRepositoryImpl(private val service: EnrollmentService, private val homeModules: VisitRepository2) : EnrollmentRepository {
    /**
     * The site id goes first because it is the first path segment.
     */
    override suspend fun getEnrollmentStatus(classScheduleId: String, userId: String, siteId: String) =
        service.getStatus(siteId, classScheduleId, userId)

    /**
     * source is ignored. Every call goes to the network.
     */
    override suspend fun getEnrollmentSchedule(classScheduleId: String, siteId: String, source: DataSource?) =
        service.getSchedule(siteId, classScheduleId)

    /**
     * The location id is sent as text, and a null id drops the query.
     */
    override suspend fun getEnrollments(siteId: String, locationId: Long?, programIds: List<Int>?) =
        service.getEnrollments(siteId, locationId?.toString(), programIds)

    /**
     * clear runs only after enroll returns. When the call throws, the home modules are left as
     * they were.
     */
    override suspend fun enroll(classScheduleId: String, userId: String, siteId: String) =
        service.enroll(siteId, userId, EnrollRequest(classScheduleId.toLong())).also { homeModules.clear() }
}
