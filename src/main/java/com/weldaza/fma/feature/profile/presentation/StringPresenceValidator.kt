/*
 * Requires a non-blank string only when the injected predicate, applied to freshly fetched
 * required-field settings, marks the field as required; otherwise any value, null included,
 * passes.
 */
package com.weldaza.fma.feature.profile.presentation

import com.weldaza.fma.core.domain.SubscriberProfileRequiredFieldsEntity as SubscriberProfileRequiredFields
import com.weldaza.fma.feature.profile.domain.interactor.GetRequiredSubscriberProfileFields
import com.weldaza.fma.feature.profile.domain.interactor.ProfileFieldValidator

class StringPresenceValidator(
    private val getRequiredSubscriberProfileFields: GetRequiredSubscriberProfileFields,
    private val isRequired: (SubscriberProfileRequiredFields) -> Boolean,
) : ProfileFieldValidator<String?> {

    override suspend fun validate(
        field: ProfileField<String?>,
        mode: ProfileFieldValidator.ValidationMode
    ): ValidationResult {
        // Only validate if field is required
        if (!getRequiredSubscriberProfileFields().let(isRequired)) return ValidationResult.Valid

        // Validate string has contents
        val value = field.value
        // isNullOrBlank treats null, empty and whitespace-only values alike, so a value of three
        // spaces fails as Required.
        return if (value.isNullOrBlank()) {
            ValidationResult.Invalid(ProfileEditorValidator.Required)
        } else {
            ValidationResult.Valid
        }
    }
}
