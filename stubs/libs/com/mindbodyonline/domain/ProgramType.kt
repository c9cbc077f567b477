// Stand-in for an outside library not served by any registry here; only the members the app calls.
package com.mindbodyonline.domain

enum class ProgramType {
    CLASS,
    ENROLLMENT,
    APPOINTMENT;

    companion object {
        /** Matches the name ignoring case; any other text is a class. */
        @JvmStatic
        fun fromString(value: String?): ProgramType =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: CLASS
    }
}
