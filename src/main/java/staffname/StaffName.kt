/*
 * Holds a staff name and a private note; format trims the surrounding whitespace from the name
 * only.
 */
package staffname

/** A staff member's name as the class screen shows it, with the note staff may leave. */
data class StaffName(val name: String, private val staffNote: String? = null) {
    fun note(): String? = staffNote
}

fun StaffName.format(): String = name.trim()
