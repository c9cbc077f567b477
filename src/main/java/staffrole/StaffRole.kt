package staffrole

import androidx.annotation.StringRes
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.ClassInstructor

/** The role label under a staff member's name. */
@StringRes
fun roleForStaff(staff: ClassInstructor): Int = when (staff) {
    is ClassInstructor.Substitute -> R.string.staff_role_substitute
    is ClassInstructor.Assistant -> R.string.staff_role_assistant
    else -> R.string.staff_role_instructor
}
