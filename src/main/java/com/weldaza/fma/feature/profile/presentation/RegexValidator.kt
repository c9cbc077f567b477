/*
 * Checks a profile string field against a regular expression, but only when the injected predicate
 * marks it required in the required-field settings, which are fetched anew on each call.
 */
package com.weldaza.fma.feature.profile.presentation

import com.weldaza.fma.core.domain.SubscriberProfileRequiredFieldsEntity as SubscriberProfileRequiredFields
import com.weldaza.fma.feature.profile.domain.interactor.GetRequiredSubscriberProfileFields
import com.weldaza.fma.feature.profile.domain.interactor.ProfileFieldValidator
import kotlin.text.Regex

class RegexValidator(
    private val getRequiredSubscriberProfileFields: GetRequiredSubscriberProfileFields,
    private val regex: Regex,
    private val isRequired: (SubscriberProfileRequiredFields) -> Boolean,
) : ProfileFieldValidator<String?> {

    object InvalidFormat : ProfileEditorValidator.Error

    override suspend fun validate(
        field: ProfileField<String?>,
        mode: ProfileFieldValidator.ValidationMode
    ): ValidationResult {
        // Only validate if field is required
        if (!getRequiredSubscriberProfileFields().let(isRequired)) return ValidationResult.Valid

        val birthDate = field.value
        // Blank values fail as Required before the pattern runs, so even a pattern that accepts
        // whitespace cannot pass them.
        if (birthDate.isNullOrBlank()) {
            return ValidationResult.Invalid(ProfileEditorValidator.Required)
        }

        // Check format with regex
        if (regex.matches(birthDate)) {
            // matches needs the whole value to fit the pattern, so a pattern of exactly four
            // digits rejects 12345.
            return ValidationResult.Valid
        }
        return ValidationResult.Invalid(InvalidFormat)
    }
}
