/*
 * A fixed platform name and a class id formatter that turns null into an empty string.
 */
package support

object PlatformInfo {
    fun platform(): String = "android"
}

/** A class id for analytics; a missing one is sent empty. */
fun format(classId: String?): String = classId.orEmpty()
