package bookingmapper

import booking.AddOnService
import booking.AppointmentService
import booking.PricingData
import com.lorrenor.consplat.data.AppointmentAddOn
import com.lorrenor.consplat.data.PricingOption
import com.weldaza.fma.core.domain.StaffDomain
import com.weldaza.fma.feature.location.domain.interactor.SiteSettingsResult
import com.weldaza.fma.model.Location
import com.weldaza.fma.model.ScheduleItem
import com.weldaza.fma.model.SessionType
import com.weldaza.fma.model.Staff
import kotlinx.serialization.Serializable
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

@Serializable
data class AppointmentServiceDto(
    val id: Int,
    val name: String,
    val description: String? = null,
    val programId: Int? = null,
    val defaultTimeLength: Int? = null,
)

/**
 * An add-on missing its availability flag counts as available.
 */
@Serializable
data class AddOnServiceDto(val id: String, val name: String, val price: Double? = null, val isAvailable: Boolean = true)

/** One staff member's free range, from and to instants in UTC, with the appointment's length in minutes. */
@Serializable
data class BookableTimeRangeDto(val staffId: Long, val startDateTime: String, val endDateTime: String, val duration: Int? = null)

@Serializable
data class BookableTimesDto(
    val timeZoneId: String? = null,
    val bookableTimes: List<BookableTimeRangeDto> = emptyList(),
    val errors: List<String>? = null,
)

object ServicesMapper {
    fun toDomain(services: List<AppointmentServiceDto>) =
        services.map { AppointmentService(it.id, it.name, it.description, it.programId, it.defaultTimeLength) }
}

object AddOnServicesMapper {
    fun toDomain(addOns: List<AddOnServiceDto>) = addOns.map { AddOnService(it.id, it.name, it.price, it.isAvailable) }
}

object ConsPlatAddOnServicesMapper {
    /**
     * A null name from this source becomes empty.
     */
    fun toDomain(addOns: List<AppointmentAddOn>) = addOns.map { AddOnService(it.id, it.name.orEmpty(), it.price, it.isAvailable) }
}

object PricingMapper {
    /**
     * Options without an id are dropped, and every result keeps isPass false.
     */
    fun toDomain(options: List<PricingOption>) = options.mapNotNull { option -> option.id?.let { PricingData(it, option.name, option.price) } }
}

object BookableTimesMapper {
    /** Each range as a schedule item whose local times are in the location's zone (the answer's zone first). */
    fun toDomain(times: BookableTimesDto, location: Location): List<ScheduleItem> {
        // The answer's zone wins, then the location's, then the device's; e.g. with no answer zone
        // but a location zone, the location's zone is used.
        val zoneId = times.timeZoneId ?: location.timeZoneId ?: ZoneId.systemDefault().id
        // ZoneId.of throws on an id it does not know.
        val zone = ZoneId.of(zoneId)
        // Each item's location carries the zone its times were converted with, so later readers
        // agree with the local times.
        val zonedLocation = location.copy(timeZoneId = zoneId)
        // Ids are 1-based positions in the answer, unique only within one call. Instant.parse
        // accepts only ISO instants, such as one ending in Z, and throws otherwise.
        return times.bookableTimes.mapIndexed { index, range ->
            ScheduleItem(
                id = index + 1,
                location = zonedLocation,
                staff = Staff(range.staffId, ""),
                staffDuration = range.duration,
                startDateTimeString = range.startDateTime,
                localStartDateTime = Instant.parse(range.startDateTime).atZone(zone).toLocalDateTime(),
                localEndDateTime = Instant.parse(range.endDateTime).atZone(zone).toLocalDateTime(),
            )
        }
    }

    /** The staff who have at least one of [times]. */
    fun withStaff(times: List<ScheduleItem>, staff: List<StaffDomain>): List<StaffDomain> =
        staff.filter { member -> times.any { it.staff?.id == member.staffId } }

    /**
     * The ranges with their staff named and the session type set; ranges of staff not in [allStaff], and ranges
     * starting after the site's booking window (when it has one), are dropped.
     */
    fun toScheduleItems(
        items: List<ScheduleItem>,
        sessionType: SessionType,
        allStaff: List<StaffDomain>,
        siteSettings: SiteSettingsResult?,
    ): List<ScheduleItem> {
        // No settings, no window, or zero or negative days means no cut-off. With 7 days, lastDay
        // is today plus 7, so a start on that day is kept and one a day later is dropped.
        val lastDay = siteSettings?.bookingWindowDays?.takeIf { it > 0 }?.let { LocalDate.now().plusDays(it.toLong()) }
        return items.mapNotNull { item ->
            val member = allStaff.firstOrNull { it.staffId == item.staff?.id } ?: return@mapNotNull null
            // Items with no start time are kept, because the check is true only for a known later
            // date.
            if (lastDay != null && item.localStartDateTime?.toLocalDate()?.isAfter(lastDay) == true) return@mapNotNull null
            item.copy(sessionType = sessionType, staff = Staff(member.staffId, member.name, member.standardId))
        }
    }
}
