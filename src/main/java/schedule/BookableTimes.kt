/*
 * Splits a schedule item's range into start slots for an appointment and formats them as 24-hour
 * clock texts.
 */
package schedule

import com.weldaza.fma.model.BookableTime
import com.weldaza.fma.model.ScheduleItem
import java.time.format.DateTimeFormatter

/** Start times of a range: every [ScheduleItem.staffDuration] minutes, each leaving room for the whole appointment. */
fun calculateBookableTimes(item: ScheduleItem): List<BookableTime> {
    val start = item.localStartDateTime ?: return emptyList()
    // Without an end or a staff duration, only the start time is offered.
    val end = item.localEndDateTime ?: return listOf(BookableTime(start))
    val length = (item.staffDuration ?: return listOf(BookableTime(start))).toLong()
    // Example: 09:00 to 10:00 with 20 minutes gives 09:00, 09:20 and 09:40. The 09:40 slot ends
    // exactly at 10:00 and is kept, but a 10:00 slot would end after the range and is dropped.
    return generateSequence(start) { it.plusMinutes(length) }
        .takeWhile { !it.plusMinutes(length).isAfter(end) }
        .map { BookableTime(it) }
        .toList()
}

private val timeFormat = DateTimeFormatter.ofPattern("HH:mm")

/** The times as the sheet lists them, e.g. 09:45. */
fun toBookableTimeItems(times: List<BookableTime>?): List<String> = times.orEmpty().map { it.dateTime.format(timeFormat) }
