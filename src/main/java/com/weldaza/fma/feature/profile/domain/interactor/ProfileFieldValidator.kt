/*
 * Defines per-field profile checks: validate receives the field's wrapped value and whether the
 * user is editing or saving, and answers Valid or Invalid.
 */
package com.weldaza.fma.feature.profile.domain.interactor

import com.weldaza.fma.feature.profile.presentation.ProfileField
import com.weldaza.fma.feature.profile.presentation.ValidationResult

/** Checks one profile field's value. */
interface ProfileFieldValidator<T> {
    /** When the check runs: while the user edits the field, or when the profile is saved. */
    enum class ValidationMode { EDITING, SAVING }

    suspend fun validate(field: ProfileField<T>, mode: ValidationMode): ValidationResult
}
