// Stand-in for an outside library not served here: a start and end time.
package com.mindbodyonline.domain

import java.time.OffsetDateTime
import java.util.Calendar
import java.util.GregorianCalendar
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable
class TimeRange {
    @Serializable(with = CalendarIso::class) var start: Calendar? = null
    @Serializable(with = CalendarIso::class) var end: Calendar? = null
}

/** A calendar as an ISO date-time with its offset. */
object CalendarIso : KSerializer<Calendar> {
    override val descriptor = PrimitiveSerialDescriptor("CalendarIso", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: Calendar) =
        encoder.encodeString(GregorianCalendar().apply { timeInMillis = value.timeInMillis; timeZone = value.timeZone }.toZonedDateTime().toOffsetDateTime().toString())
    override fun deserialize(decoder: Decoder): Calendar = GregorianCalendar.from(OffsetDateTime.parse(decoder.decodeString()).toZonedDateTime())
}
