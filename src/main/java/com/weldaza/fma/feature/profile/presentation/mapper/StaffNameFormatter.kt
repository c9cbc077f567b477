/*
 * Staff names are shown as stored, with surrounding whitespace trimmed.
 */
package com.weldaza.fma.feature.profile.presentation.mapper

import com.weldaza.fma.core.domain.InstructorInfo

internal object StaffNameFormatter {
    fun format(staff: InstructorInfo): String = staff.name.trim()
}
