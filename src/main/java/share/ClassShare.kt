package share

import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.feature.book.presentation.ClassShareData

/** The text shared for a class: name, place, start and the link. */
fun ClassEntity.toShareData(deepLink: String?): ClassShareData = ClassShareData(
    title = name,
    locationName = location.name,
    start = when (val time = dateTime) {
        is ClassDateTime.ScheduleDateTime -> time.start.toLocalDateTime().toString()
        is ClassDateTime.DateOnlySchedule -> time.date.toString()
    },
    link = deepLink,
)
