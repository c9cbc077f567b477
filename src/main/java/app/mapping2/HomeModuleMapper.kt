package app.mapping2

import com.mindbodyonline.pickaspot.domain.SpotReservation
import com.weldaza.fma.core.data.remote.model.HomeModuleData
import com.weldaza.fma.core.data.remote.model.HomeVisitData
import com.weldaza.fma.core.domain.HomeModule2
import com.weldaza.fma.core.domain.HomeVisit
import com.weldaza.fma.core.domain.UpcomingClass
import com.weldaza.fma.core.domain.WhatsHotItem
import java.time.LocalDate
import java.time.LocalDateTime

/** Remote home module to domain; an unknown type throws (the repository drops and logs it). */
object HomeModuleMapper {
    /**
     * Missing titles, descriptions and lists become empty, and missing milestone numbers become 0.
     * A visit module with no visit throws IllegalArgumentException, just as an unknown type does.
     * A date-time that ISO parsing rejects also throws.
     */
    fun map(data: HomeModuleData): HomeModule2 = when (data.type) {
        "customMessage" -> HomeModule2.CustomMessageState(data.title.orEmpty(), data.description.orEmpty())
        "whatsHot" -> HomeModule2.WhatsHotState(
            data.title.orEmpty(),
            data.items.orEmpty().map { WhatsHotItem(it.id, it.title, it.imageUrl, it.url) },
        )
        "nextVisit" -> HomeModule2.NextVisitModule(requireNotNull(data.visit).toDomain())
        "noUpcomingVisit" -> HomeModule2.NoUpcomingVisitState(data.title.orEmpty(), data.description.orEmpty())
        "upcomingClasses" -> HomeModule2.UpcomingClassesState(
            data.classes.orEmpty().map {
                // A class with a spot id is shown holding a confirmed reservation of that spot; a
                // class without one has no reservation.
                UpcomingClass(
                    it.classInstanceId, it.name, it.staffName.orEmpty(), LocalDateTime.parse(it.dateTime),
                    it.bookabilityStatus, it.waitlistPosition,
                    it.spotId?.let { spot -> SpotReservation(spot, SpotReservation.Status.CONFIRMED) },
                )
            },
        )
        "lastVisit" -> HomeModule2.LastVisitModule(requireNotNull(data.visit).toDomain())
        "newVideos" -> HomeModule2.VideoThumbnailsState(data.videos.orEmpty().map { it.toVideoModule() })
        "milestones" -> HomeModule2.MilestoneState(data.count ?: 0, data.goal ?: 0, data.startDate?.let(LocalDate::parse))
        else -> throw IllegalArgumentException("Unknown home module ${data.type}")
    }

    /**
     * dateTime is parsed as an ISO local date-time with no zone, and missing staff and location
     * names become empty.
     */
    private fun HomeVisitData.toDomain() = HomeVisit(
        siteVisitId, classInstanceId, name, staffName.orEmpty(), locationName.orEmpty(), LocalDateTime.parse(dateTime),
        imageUrl, isFull, cancellable, waitlistPosition, rating, visitMetricId,
    )
}
