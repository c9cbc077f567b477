package share

import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.feature.book.presentation.ClassShareData
import datetime.LocationCategory
import datetime.TimeFormatting

/** The text shared for a class: name, place, start and the link. */
fun ClassEntity.toShareData(deepLink: String?): ClassShareData = ClassShareData(
    title = name,
    locationName = location.name,
    start = when (val time = dateTime) {
        // Written as the class screen writes its start: in the location's time, in the class time style.
        is ClassDateTime.ScheduleDateTime -> TimeFormatting.formatZonedDateTime(time.start, LocationCategory.defaultFormatter(), false).toString()
        is ClassDateTime.DateOnlySchedule -> time.date.toString()
    },
    link = deepLink,
)
