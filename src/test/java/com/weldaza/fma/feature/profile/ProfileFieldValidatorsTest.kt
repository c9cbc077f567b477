/*
 * Checks three profile field validators, each built from the GetRequiredSubscriberProfileFields in
 * Koin and a selector that picks one field, always in SAVING mode. On a field the site requires, a
 * null or blank value gives Required before any format or list check runs. On a field the site
 * leaves optional, any value passes. Otherwise the validator's own check decides between Valid and
 * its specific error.
 */
package com.weldaza.fma.feature.profile

import com.weldaza.fma.feature.navigation.signIn
import com.weldaza.fma.stopAppThenBackend
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldaza.fma.feature.profile.domain.interactor.GetRequiredSubscriberProfileFields
import com.weldaza.fma.feature.profile.domain.interactor.ProfileFieldValidator.ValidationMode
import com.weldaza.fma.feature.profile.presentation.ProfileEditorValidator
import com.weldaza.fma.feature.profile.presentation.ProfileField
import com.weldaza.fma.feature.profile.presentation.RegexValidator
import com.weldaza.fma.feature.profile.presentation.StringDisallowListValidator
import com.weldaza.fma.feature.profile.presentation.StringPresenceValidator
import com.weldaza.fma.feature.profile.presentation.ValidationResult
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import stubs.backend.StubBackend

/** The profile field validators against the selected site's required fields (birth date, mobile phone required; middle name not). */
@RunWith(AndroidJUnit4::class)
class ProfileFieldValidatorsTest {
    private lateinit var backend: StubBackend
    private val required get() = GlobalContext.get().get<GetRequiredSubscriberProfileFields>()
    /**
     * Every validation below uses SAVING; no other mode is exercised here.
     */
    private val mode = ValidationMode.SAVING

    @Before
    fun startBackend() {
        backend = StubBackend.start()
        signIn()
    }

    @After
    fun tearDown() {
        stopAppThenBackend(backend)
    }

    /**
     * Builds the expected failure, so that assertEquals compares it with the validator's result by
     * value.
     */
    private fun invalid(error: ProfileEditorValidator.Error) = ValidationResult.Invalid(error)

    @Test
    fun regexValidatorAcceptsMatchesAndRejectsBlankOrMalformed() = runBlocking {
        val date = RegexValidator(required, Regex("\\d{4}-\\d{2}-\\d{2}")) { it.birthDate }
        assertEquals(ValidationResult.Valid, date.validate(ProfileField("1990-04-12"), mode))
        assertEquals(invalid(RegexValidator.InvalidFormat), date.validate(ProfileField("12/04/1990"), mode))
        // Whitespace only counts as missing, and the required check comes first, so the result is
        // Required rather than InvalidFormat.
        assertEquals(invalid(ProfileEditorValidator.Required), date.validate(ProfileField("  "), mode))
        // A field the site does not require passes whatever it holds.
        val optional = RegexValidator(required, Regex("\\d+")) { it.middleName }
        // middleName is optional for the site, so even "abc", which does not match the digits
        // pattern, passes.
        assertEquals(ValidationResult.Valid, optional.validate(ProfileField("abc"), mode))
    }

    @Test
    fun presenceValidatorRejectsOnlyMissingRequiredValues() = runBlocking {
        val phone = StringPresenceValidator(required) { it.mobilePhone }
        assertEquals(ValidationResult.Valid, phone.validate(ProfileField("+353 85 555 0100"), mode))
        assertEquals(invalid(ProfileEditorValidator.Required), phone.validate(ProfileField(null), mode))
        // A single space is treated the same as null.
        assertEquals(invalid(ProfileEditorValidator.Required), phone.validate(ProfileField(" "), mode))
        assertEquals(ValidationResult.Valid, StringPresenceValidator(required) { it.middleName }.validate(ProfileField(null), mode))
    }

    @Test
    fun disallowListValidatorRejectsListedValuesExactly() = runBlocking {
        val name = StringDisallowListValidator(listOf("Unknown", "N/A"), required) { it.firstName }
        assertEquals(ValidationResult.Valid, name.validate(ProfileField("Ada"), mode))
        // Matching is case-sensitive: "unknown" is not the listed "Unknown", so it passes.
        assertEquals(ValidationResult.Valid, name.validate(ProfileField("unknown"), mode))
        assertEquals(invalid(StringDisallowListValidator.DisallowedMatch), name.validate(ProfileField("N/A"), mode))
        // An empty name gives Required, not DisallowedMatch, because the presence check runs
        // before the list check.
        assertEquals(invalid(ProfileEditorValidator.Required), name.validate(ProfileField(""), mode))
    }
}
