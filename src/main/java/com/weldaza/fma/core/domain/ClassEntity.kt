/*
 * Model of one scheduled class whose derived flags are recomputed from the system clock and
 * default time zone on every read. The subtype of dateTime picks the rule. A date-only schedule
 * compares whole days. A timed schedule compares instants against its start or end. The
 * hand-written toString prints all seventeen constructor properties in declaration order.
 */
package com.weldaza.fma.core.domain

import java.time.LocalDate
import java.time.ZonedDateTime

data class ClassEntity(
    val id: Long,
    val programId: Long,
    val classTypeId: Long,
    val classDescriptionId: Long,
    val name: String,
    val description: String,
    val capacity: Int,
    val location: ClassInfo,
    val distanceInLocaleUnits: String? = null,
    val dateTime: ClassDateTime,
    val resource: ClassResource,
    val instructor: ClassInstructor,
    val bookabilityState: BookingStatus,
    val originalBookabilityStatusId: Int,
    val prerequisiteNotes: String,
    val contentFormat: ContentFormat,
    val assistants: List<ClassInstructor> = listOf()
) {
    /**
     * For a date-only class with date D, this is true on D and on every later day. A timed class
     * counts as started only strictly after its start instant, so it is still false at exactly
     * that instant.
     */
    val isStarted: Boolean
        get() = when (dateTime) {
            is ClassDateTime.DateOnlySchedule ->
                dateTime.date == LocalDate.now() || LocalDate.now().isAfter(dateTime.date)

            is ClassDateTime.ScheduleDateTime ->
                ZonedDateTime.now().isAfter(dateTime.start)
        }

    /**
     * The date-only branch repeats the isStarted test, so such a class counts as ended from its
     * own date onward, not the day after. A timed class ends only strictly after its end instant.
     */
    val isEnded: Boolean
        get() = when (dateTime) {
            is ClassDateTime.DateOnlySchedule ->
                dateTime.date == LocalDate.now() || LocalDate.now().isAfter(dateTime.date)

            is ClassDateTime.ScheduleDateTime ->
                ZonedDateTime.now().isAfter(dateTime.end)
        }

    // Timed classes stay editable until one hour before their end time.
    val isEditable: Boolean
        get() = when (dateTime) {
            is ClassDateTime.DateOnlySchedule -> true
            is ClassDateTime.ScheduleDateTime -> ZonedDateTime.now()
                .isBefore(dateTime.end.minusMinutes(60))
        }

    /**
     * Because this replaces the generated data-class toString, a new constructor property will not
     * appear in the output unless it is added here too.
     */
    override fun toString(): String {
        return "ClassEntity(" +
                "id=$id, " +
                "programId=$programId, " +
                "classTypeId=$classTypeId, " +
                "classDescriptionId=$classDescriptionId, " +
                "name=$name, " +
                "description=$description, " +
                "capacity=$capacity, " +
                "location=$location, " +
                "distanceInLocaleUnits=$distanceInLocaleUnits, " +
                "dateTime=$dateTime, " +
                "resource=$resource, " +
                "instructor=$instructor, " +
                "bookabilityState=$bookabilityState, " +
                "originalBookabilityStatusId=$originalBookabilityStatusId, " +
                "prerequisiteNotes=$prerequisiteNotes, " +
                "contentFormat=$contentFormat, " +
                "assistants=$assistants)"
    }

    /**
     * This empty companion gives ClassEntity.Companion as a receiver for extension members.
     */
    companion object
}
