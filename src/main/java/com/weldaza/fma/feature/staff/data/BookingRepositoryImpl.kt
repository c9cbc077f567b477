/*
 * Fetches staff over Retrofit, stores them through StaffDao, and answers with domain objects. DTOs
 * become cache entities before domain objects, so the network and cache paths map the same way.
 * Errors in the paged and availability calls become PageResult.Failure carrying the exception
 * message.
 */
package com.weldaza.fma.feature.staff.data

import app.data.BookingRepository
import app.data.DataSource
import app.mapping2.toDomain
import app.mapping2.toDomainList
import com.weldaza.fma.core.data.cache.StaffDao
import com.weldaza.fma.core.data.cache.entities.StaffEntity
import com.weldaza.fma.core.domain.StaffDomain
import kotlinx.serialization.Serializable
import result.PageResult
import retrofit2.http.GET
import retrofit2.http.Path

@Serializable
data class StaffDto(val id: Long, val firstName: String? = null, val lastName: String? = null, val siteId: Long)

/** A site's staff, and the staff offering an appointment type at a location. */
interface StaffService {
    @GET("sites/{siteId}/staff")
    suspend fun getStaff(@Path("siteId") siteId: String): List<StaffDto>

    @GET("sites/{siteId}/locations/{locationId}/appointment-types/{typeId}/staff")
    suspend fun getAvailability(@Path("siteId") siteId: Long, @Path("locationId") locationId: Long, @Path("typeId") typeId: Int): List<StaffDto>
}

/**
 * Only id, siteId and the two names come from the DTO; every other entity slot is null, and the
 * last one is false.
 */
private fun StaffDto.toEntity() = StaffEntity(id, siteId, null, firstName, lastName, null, null, null, null, null, null, false)

/** Staff from the network, kept in the staff cache unless the source asks to skip it; [DataSource.CacheSource] reads only the cache. */
class BookingRepositoryImpl(private val service: StaffService, private val staffDao: StaffDao) : BookingRepository {
    override suspend fun getPagedResults(siteId: String, pageSize: Int, source: DataSource?): PageResult = runCatching {
        // Cache first. CacheSource answers from the cache even when it is empty, while
        // CachedSource falls back to the network when no rows are cached.
        if (source is DataSource.CacheSource || source is DataSource.CachedSource) {
            val cached = staffDao.getStaffPage(siteId, pageSize)
            if (cached.isNotEmpty() || source is DataSource.CacheSource) return@runCatching cached.toDomainList()
        }
        val entities = service.getStaff(siteId).map { it.toEntity() }
        // Caching is skipped only for a CachingSource whose skipCaching is true. Any other source,
        // including null, stores the full list.
        if ((source as? DataSource.CachingSource)?.skipCaching != true) staffDao.upsertAll(entities)
        // The network returns the whole staff list, so the page is cut to pageSize only after
        // everything has been cached.
        entities.take(pageSize).toDomainList()
    }.fold({ PageResult.Success(it) }, { PageResult.Failure(it.message) })

    // Cache first. On a miss, the site's whole staff list is fetched and stored, and the entry
    // matching the id is returned, or null if there is none. Network errors reach the caller.
    override suspend fun getStaff(staffId: Long, siteId: String, source: DataSource?): StaffDomain? =
        staffDao.getStaff(staffId, siteId)?.toDomain()
            ?: service.getStaff(siteId).map { it.toEntity() }.also { staffDao.upsertAll(it) }.firstOrNull { it.staffId == staffId }?.toDomain()

    override suspend fun getAvailability(siteId: Long, locationId: Long, appointmentTypeId: Int): PageResult =
        runCatching { service.getAvailability(siteId, locationId, appointmentTypeId).map { it.toEntity().toDomain() } }
            .fold({ PageResult.Success(it) }, { PageResult.Failure(it.message) })
}
