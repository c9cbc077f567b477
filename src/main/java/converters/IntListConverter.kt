/*
 * Converts Int lists to and from text for Room.
 */
package converters

import androidx.room.TypeConverter

/** Stores a list of ints as comma-separated text, e.g. [1, 2] as "1,2". */
class IntListConverter {
    @TypeConverter
    fun fromIntList(list: List<Int>): String = list.joinToString(",")

    /**
     * Null gives null, and blank parts are skipped, so "1,,2" reads as [1, 2].
     */
    @TypeConverter
    fun toIntList(text: String?): List<Int>? =
        text?.split(',')?.filter { it.isNotBlank() }?.map { it.trim().toInt() }
}
