/*
 * Rejects a required profile string that exactly equals any entry of a fixed disallow list, and
 * skips every check when the injected predicate says the field is not required.
 */
package com.weldaza.fma.feature.profile.presentation

import com.weldaza.fma.core.domain.SubscriberProfileRequiredFieldsEntity as SubscriberProfileRequiredFields
import com.weldaza.fma.feature.profile.domain.interactor.GetRequiredSubscriberProfileFields
import com.weldaza.fma.feature.profile.domain.interactor.ProfileFieldValidator

class StringDisallowListValidator(
    private val disallowedStrings: List<String>,
    private val getRequiredSubscriberProfileFields: GetRequiredSubscriberProfileFields,
    private val isRequired: (SubscriberProfileRequiredFields) -> Boolean,
) : ProfileFieldValidator<String?> {

    object DisallowedMatch : ProfileEditorValidator.Error

    override suspend fun validate(
        field: ProfileField<String?>,
        mode: ProfileFieldValidator.ValidationMode
    ): ValidationResult {
        // Only validate if field is required
        if (!getRequiredSubscriberProfileFields().let(isRequired)) return ValidationResult.Valid

        // Check that the value is present
        val value = field.value
        // Whitespace-only input counts as missing here and is reported as Required rather than
        // checked against the list.
        if (value.isNullOrBlank()) {
            return ValidationResult.Invalid(ProfileEditorValidator.Required)
        }

        // Error if disallowed list contains input value
        return if (disallowedStrings.contains(value)) {
            // List.contains compares with equals, so matching is exact and case-sensitive with no
            // trimming: with a list holding abc, both ABC and ' abc' pass.
            ValidationResult.Invalid(DisallowedMatch)
        } else {
            ValidationResult.Valid
        }
    }
}
