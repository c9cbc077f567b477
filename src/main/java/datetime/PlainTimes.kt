package datetime

import java.time.LocalDateTime
import net.time4j.PlainTime

/** The wall-clock time of this date-time. */
fun LocalDateTime.toPlainTime(): PlainTime = PlainTime.of(hour, minute, second)
