/*
 * Who teaches a class, as a Parcelize sealed hierarchy. Callers branch on the case to tell
 * assigned, primary, substitute and assistant staff apart.
 */
package com.weldaza.fma.core.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Who teaches a class; the cases other than Unassigned carry the staff member.
 */
sealed class ClassInstructor : Parcelable {
    @Parcelize
    object Unassigned : ClassInstructor()

    @Parcelize
    data class Assigned(val staff: InstructorInfo) : ClassInstructor()

    @Parcelize
    data class Primary(val staff: InstructorInfo) : ClassInstructor()

    @Parcelize
    data class Substitute(val staff: InstructorInfo) : ClassInstructor()

    @Parcelize
    data class Assistant(val staff: InstructorInfo) : ClassInstructor()

    companion object {
        /**
         * An alias; reading it always returns the Unassigned object.
         */
        val NotAssigned: ClassInstructor get() = Unassigned
    }
}

/**
 * Staff id and display name, parceled along with the instructor case.
 */
@Parcelize
data class InstructorInfo(
    val id: Long,
    val name: String,
) : Parcelable
