/*
 * Lets Room keep dates as ISO text, which sorts in date order for four-digit years; null stays
 * null in both directions.
 */
package converters

import androidx.room.TypeConverter
import java.time.LocalDate

/** Stores a date as ISO-8601 text, e.g. "1990-05-17". */
class LocalDateConverter {
    @TypeConverter
    fun toDatabaseValue(date: LocalDate?): String? = date?.toString()

    @TypeConverter
    fun fromDatabaseValue(text: String?): LocalDate? = text?.let { LocalDate.parse(it) }
}
