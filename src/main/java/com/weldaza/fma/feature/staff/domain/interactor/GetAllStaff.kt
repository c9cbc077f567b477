package com.weldaza.fma.feature.staff.domain.interactor

import app.data.BookingRepository
import app.data.DataSource
import com.weldaza.fma.core.domain.SuspendUseCase
import result.PageResult
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation

/**
 * Retrieves all Staff of the selected location's site through a paged repository call.
 */
class GetAllStaff(
    private val staffRepository: BookingRepository,
    private val getSelectedLocation: GetSelectedLocation
) : SuspendUseCase<Unit, PageResult> {

    override suspend fun invoke(params: Unit): PageResult {

        // The site always comes from the currently selected location; this use case takes no
        // parameters of its own.
        val siteId = getSelectedLocation.getSelectedLocation().siteId

        // Caching is skipped for this request unless the all-staff cache flag is enabled.
        val source = if (!DevelopmentFlags.USE_ALL_STAFF_CACHE.isEnabled()) {
            // When the flag is enabled no caching source is passed at all, so the repository's
            // default caching applies.
            DataSource.CachingSource(skipCaching = true)
        } else {
            null
        }

        // Up to 100 staff are requested per page, and the site id is passed as a string.
        return staffRepository.getPagedResults(
            siteId = siteId.toString(),
            pageSize = 100,
            source = source
        )
    }
}
