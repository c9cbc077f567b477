/*
 * Builds an instructor's avatar initials from the staff name of whichever instructor role is set.
 */
package avatar

import com.weldaza.fma.core.domain.ClassInstructor

/** What an instructor's avatar shows: their initials (no staff photos are served). */
object InstructorAvatars {
    fun avatarSource(instructor: ClassInstructor): String? {
        val name = when (instructor) {
            is ClassInstructor.Primary -> instructor.staff.name
            is ClassInstructor.Substitute -> instructor.staff.name
            is ClassInstructor.Assistant -> instructor.staff.name
            is ClassInstructor.Assigned -> instructor.staff.name
            ClassInstructor.Unassigned -> return null
        }
        // Splits on single spaces and skips the blank pieces that double spaces leave. It then
        // joins the upper-cased first letters of the first two words, e.g. "aa  bb cc" gives AB. A
        // blank name gives an empty string.
        return name.split(' ').filter { it.isNotBlank() }.take(2).joinToString("") { it.first().uppercase() }
    }
}
