/*
 * For example, "  Class Booked " becomes "class_booked", and each run of whitespace becomes a
 * single underscore.
 */
package formatting

/** Analytics names: trimmed, lower case, words joined by underscores. */
object NameFormatter {
    fun format(name: String): String = name.trim().lowercase().replace(Regex("\\s+"), "_")
}
