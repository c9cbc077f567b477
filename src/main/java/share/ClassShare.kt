package share

import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.feature.book.presentation.ClassShareData
import datetime.startText

/** The text shared for a class: name, place, start and the link. */
fun ClassEntity.toShareData(deepLink: String?): ClassShareData = ClassShareData(
    title = name,
    locationName = location.name,
    start = dateTime.startText(),
    link = deepLink,
)
