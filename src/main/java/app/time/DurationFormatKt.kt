package app.time

import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.concurrent.TimeUnit

import net.time4j.ClockUnit
import net.time4j.Duration
import net.time4j.PrettyTime
import net.time4j.format.TextWidth

/**
 * Provides a duration as minutes and/or hours in narrow style, for example: 60 min (short) => 60 m, 01:30 (short) => 1h 30m
 */
fun compactDuration(
    lengthInMinutes: Long,
    locale: Locale
): String {
    // Integer division: 90 minutes gives 1 hour and 30 minutes; 45 gives 0 hours and 45 minutes.
    val hours = lengthInMinutes / Time4JConstants.MINUTES_PER_HOUR
    val minutes = lengthInMinutes % Time4JConstants.MINUTES_PER_HOUR

    // Zero hours with zero minutes, or a negative length, falls to the minutes-only branch, so 0
    // prints as zero minutes.
    return if (hours > 0 && minutes > 0) {
        // Case for hours + minutes => 1h 30m
        PrettyTime.of(locale).print(Duration.ofClockUnits(hours.toInt(), minutes.toInt(), 0), TextWidth.NARROW)
    } else if (hours > 0) {
        // Case for hours only => 1h
        PrettyTime.of(locale).print(hours, ClockUnit.HOURS, TextWidth.NARROW)
    } else {
        // Case for minutes only => 45 min
        PrettyTime.of(locale).print(minutes, ClockUnit.MINUTES, TextWidth.SHORT)
    }.filter {
        // Drops punctuation the locale pattern may add, such as the period in "min.", keeping only
        // letters, digits and spaces.
        it.isLetterOrDigit() || it.isWhitespace()
    }
}

/**
 * Provides a formatted date/time difference between two ZonedDateTime objects in minutes and/or hours. For example:
 * 60 min (narrow) => 1h, 90 min (narrow) => 1h 30m.
 * Set isDurationDescription true for long style, for example: 1 hour 30 minutes
 */
fun formatBetween(startTime: ZonedDateTime, endTime: ZonedDateTime, locale: Locale = Locale.getDefault(), isDurationDescription: Boolean = false): String {
    return if (isDurationDescription) {
        // Whole minutes between the instants, truncated; an end before the start yields a negative
        // count.
        wideDuration(ChronoUnit.MINUTES.between(startTime, endTime), locale)
    } else {
        compactDuration(ChronoUnit.MINUTES.between(startTime, endTime), locale)
    }
}

/**
 * Provides a duration as minutes and/or hours in long style, for example: 60 min (wide) => 1 hour, 01:30 (wide) => 1 hour 30 minutes
 */
fun wideDuration(
    lengthInMinutes: Long,
    locale: Locale = Locale.getDefault()
): String {
    val hours = lengthInMinutes / Time4JConstants.MINUTES_PER_HOUR
    val minutes = lengthInMinutes % Time4JConstants.MINUTES_PER_HOUR
    return if (hours > 0 && minutes > 0) {
        // Case for hours + minutes => 1 hour 30 minutes
        PrettyTime.of(locale).print(Duration.ofClockUnits(hours.toInt(), minutes.toInt(), Time4JConstants.ZERO_VALUE), TextWidth.WIDE)
    } else if (hours > 0) {
        // Case for hours only => 1 hour
        PrettyTime.of(locale).print(hours, ClockUnit.HOURS, TextWidth.WIDE)
    } else {
        // Case for minutes only => 45 minutes
        PrettyTime.of(locale).print(minutes, ClockUnit.MINUTES, TextWidth.WIDE)
    }.filter {
        it.isLetterOrDigit() || it.isWhitespace()
    }
}

/**
 * Convert a minute value to short format (ex: 5min, 10min)
 */
fun shortMinutes(
    lengthInMinutes: Long,
    locale: Locale
): String {
    return PrettyTime.of(locale).print(lengthInMinutes, ClockUnit.MINUTES, TextWidth.SHORT).filter {
        it.isLetterOrDigit() || it.isWhitespace()
    }
}

/**
 * Returns a short-formatted minute duration between two datetimes
 */
fun shortMinutesBetween(startTime: ZonedDateTime, endTime: ZonedDateTime, locale: Locale = Locale.getDefault()): String {
    return shortMinutes(ChronoUnit.MINUTES.between(startTime, endTime), locale)
}

interface Time4JConstants {
    companion object {
        /**
         * Long so divisions with Long minute counts need no conversion.
         */
        const val MINUTES_PER_HOUR: Long = 60 // long to allow operations with hours in longs
        const val SECONDS_PER_HOUR: Long = 3600
        const val SECONDS_PER_MINUTE: Long = 60
        /**
         * Int because ofClockUnits takes Int arguments.
         */
        const val ZERO_VALUE = 0
    }
}


/**
 * Returns human-readable durations for seconds like 1 hour 10 minutes 55 seconds, 9 minutes 15 seconds, 45 seconds, etc....
 */
fun wideHms(
    secondsInLength: Long,
    locale: Locale = Locale.getDefault()
): String {
    val hours = secondsInLength / Time4JConstants.SECONDS_PER_HOUR
    // Seconds left after whole hours, then split into minutes: 3725 s gives 3725 % 3600 = 125, 125
    // / 60 = 2 minutes.
    val minutes = secondsInLength % Time4JConstants.SECONDS_PER_HOUR / Time4JConstants.SECONDS_PER_MINUTE
    val seconds = secondsInLength % Time4JConstants.SECONDS_PER_MINUTE

    return when {
        // Branches run most-specific first; a later, wider condition would otherwise catch these
        // cases.
        hours > Time4JConstants.ZERO_VALUE && minutes > Time4JConstants.ZERO_VALUE && seconds > Time4JConstants.ZERO_VALUE -> {
            PrettyTime.of(locale).print(
                Duration.ofClockUnits(hours.toInt(), minutes.toInt(), seconds.toInt()),
                TextWidth.WIDE
            )
        }
        hours > Time4JConstants.ZERO_VALUE && minutes > Time4JConstants.ZERO_VALUE -> {
            PrettyTime.of(locale).print(Duration.ofClockUnits(hours.toInt(), minutes.toInt(), Time4JConstants.ZERO_VALUE), TextWidth.WIDE)
        }
        // Zero hours with minutes and seconds present, e.g. 555 s gives 9 minutes 15 seconds.
        minutes > Time4JConstants.ZERO_VALUE && seconds > Time4JConstants.ZERO_VALUE -> {
            PrettyTime.of(locale).print(Duration.ofClockUnits(Time4JConstants.ZERO_VALUE, minutes.toInt(), seconds.toInt()), TextWidth.WIDE)
        }
        hours > Time4JConstants.ZERO_VALUE -> {
            PrettyTime.of(locale).print(hours, ClockUnit.HOURS, TextWidth.WIDE)
        }
        minutes > Time4JConstants.ZERO_VALUE -> {
            PrettyTime.of(locale).print(minutes, ClockUnit.MINUTES, TextWidth.WIDE)
        }
        else -> {
            // Reached when all parts are zero, or the input is negative.
            PrettyTime.of(locale).print(seconds, ClockUnit.SECONDS, TextWidth.WIDE)
        }
    }.filter {
        // Keep only letters, digits and whitespace produced by the time4j lib.
        it.isLetterOrDigit() || it.isWhitespace()
    }
}

/**
 * Given a [minutes]  of 130, will return 02:10
 */
fun formatClock(minutes: Long): String {
    // Truncating conversion: 130 minutes gives 2 hours, leaving 130 - 120 = 10, printed as 02:10.
    val localHours = TimeUnit.MINUTES.toHours(minutes)
    val localMinutes = minutes - TimeUnit.HOURS.toMinutes(localHours)
    // Uses the default locale for digits; hours wider than two digits print in full, e.g. 6000
    // minutes gives 100:00.
    return String.format("%02d:%02d", localHours, localMinutes)
}

fun clockBetween(startTime: ZonedDateTime, endTime: ZonedDateTime): String {
    return formatClock(ChronoUnit.MINUTES.between(startTime, endTime))
}
