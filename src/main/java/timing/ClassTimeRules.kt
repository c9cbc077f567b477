/*
 * Answers two questions about a ClassDateTime: how its start time formats, and whether it is a
 * date-only schedule.
 */
package timing

import com.weldaza.fma.core.domain.ClassDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * Only a ScheduleDateTime can report AM/PM; any other kind returns false before anything is
 * formatted.
 */
object ClassTimeRules {
    /** Whether the locale's short time format uses an AM/PM marker. */
    fun usesAmPm(dateTime: ClassDateTime): Boolean = dateTime is ClassDateTime.ScheduleDateTime &&
        DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(Locale.getDefault()).format(dateTime.startTime)
            .any { it.isLetter() }

    fun isDateOnly(dateTime: ClassDateTime): Boolean = dateTime is ClassDateTime.DateOnlySchedule
}
