/*
 * Types for field checks: a value wrapper goes in, and Valid or Invalid comes out, where Invalid
 * carries an error such as Required.
 */
package com.weldaza.fma.feature.profile.presentation

/** A profile field's current value in the editor. */
data class ProfileField<T>(val value: T)

/** The reasons a profile field is refused. */
object ProfileEditorValidator {
    interface Error

    /** A required field is empty. */
    object Required : Error
}

sealed class ValidationResult {
    object Valid : ValidationResult()
    data class Invalid(val error: ProfileEditorValidator.Error) : ValidationResult()
}
