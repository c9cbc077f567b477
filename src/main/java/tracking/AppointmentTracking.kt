/*
 * Example: "  Class Details  " gives "class_details"; a run of whitespace becomes a single
 * underscore.
 */
package tracking

/** A screen or region name as analytics keys it: lower case, words joined by underscores. */
object NameFormatter {
    fun format(name: String): String = name.trim().lowercase().replace(Regex("\\s+"), "_")
}
