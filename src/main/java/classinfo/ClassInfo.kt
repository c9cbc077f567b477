/*
 * Holds one class display setting and reads it back through a method.
 */
package classinfo

/** What the staff section needs to know about the class's settings. */
data class ClassInfo(val showSubstituteInRed: Boolean) {
    fun isSubstituteShownInRed(): Boolean = showSubstituteInRed
}
