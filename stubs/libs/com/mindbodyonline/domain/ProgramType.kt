// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.domain

enum class ProgramType {
    CLASS,
    ENROLLMENT,
    APPOINTMENT;

    /** The program's name for messages, such as "class". */
    fun getName(): String = name.lowercase()

    companion object {
        /** Matches the name ignoring case; any other text is a class. */
        @JvmStatic
        fun fromString(value: String?): ProgramType =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: CLASS
    }
}
