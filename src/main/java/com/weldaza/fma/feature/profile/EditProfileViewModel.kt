/*
 * Turns the selected location into the parameters for the profile edit view and publishes each
 * view state it yields. On save it validates the typed text, merges it into the current editor
 * state and sends that to the backend. load must run first, because save does nothing unless the
 * current state is an Editor.
 */
package com.weldaza.fma.feature.profile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.core.domain.SiteId
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedLocation
import com.weldaza.fma.feature.profile.domain.interactor.GetEditSubscriberClientProfileView
import com.weldaza.fma.feature.profile.domain.interactor.GetRequiredSubscriberProfileFields
import com.weldaza.fma.feature.profile.domain.interactor.ProfileFieldValidator
import com.weldaza.fma.feature.profile.domain.interactor.SaveSubscriberClientProfile
import com.weldaza.fma.feature.profile.presentation.ProfileEditorField.Edited
import com.weldaza.fma.feature.profile.presentation.ProfileEditorValidator
import com.weldaza.fma.feature.profile.presentation.ProfileField
import com.weldaza.fma.feature.profile.presentation.ProfileViewState
import com.weldaza.fma.feature.profile.presentation.RegexValidator
import com.weldaza.fma.feature.profile.presentation.StringPresenceValidator
import com.weldaza.fma.feature.profile.presentation.SubscriberClientProfileEditorState
import com.weldaza.fma.feature.profile.presentation.ValidationResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import params.GetProfileEditViewParam
import params.RegionInfo
import java.time.LocalDate
import java.util.Currency
import java.util.Locale

/** The text fields the editor shows. */
enum class EditField { FIRST_NAME, LAST_NAME, BIRTH_DATE, MOBILE_PHONE, ADDRESS, CITY, POSTAL_CODE }

/**
 * A birth date of LocalDate.MAX is shown as an empty field; any other date is shown in ISO form,
 * such as 1990-05-17.
 */
fun SubscriberClientProfileEditorState.text(field: EditField): String = when (field) {
    EditField.FIRST_NAME -> firstName.value
    EditField.LAST_NAME -> lastName.value
    EditField.BIRTH_DATE -> birthdate.value.takeIf { it != LocalDate.MAX }?.toString().orEmpty()
    EditField.MOBILE_PHONE -> mobilePhone.value
    EditField.ADDRESS -> addressLine1.value
    EditField.CITY -> city.value
    EditField.POSTAL_CODE -> zip.value
}

/** The state with [text] in [field], marked edited when it differs from what the field holds. */
private fun SubscriberClientProfileEditorState.withText(field: EditField, text: String) = if (text == text(field)) this else when (field) {
    EditField.FIRST_NAME -> copy(firstName = Edited(text))
    EditField.LAST_NAME -> copy(lastName = Edited(text))
    // This line is only reached with text that passed the save checks, so the parse gets a real
    // ISO date. Blank dates are filtered out before this.
    EditField.BIRTH_DATE -> copy(birthdate = Edited(LocalDate.parse(text)))
    EditField.MOBILE_PHONE -> copy(mobilePhone = Edited(text))
    EditField.ADDRESS -> copy(addressLine1 = Edited(text))
    EditField.CITY -> copy(city = Edited(text))
    EditField.POSTAL_CODE -> copy(zip = Edited(text))
}

/** The profile editor: the screen's state, the field checks on save and the save itself. */
class EditProfileViewModel(
    private val getView: GetEditSubscriberClientProfileView,
    private val getSelectedLocation: GetSelectedLocation,
    private val save: SaveSubscriberClientProfile,
    required: GetRequiredSubscriberProfileFields,
) : ViewModel() {
    /**
     * Set only by the view state flow that load collects, or by the Error that load sets when the
     * location lookup fails.
     */
    val state = MutableLiveData<ProfileViewState>()
    val fieldErrors = MutableLiveData<Map<EditField, ProfileEditorValidator.Error>>(emptyMap())
    /** True once saved; an exception when the backend refused the save. */
    val saveResult = MutableLiveData<Result<Unit>>()
    /**
     * Non-null once load has started, so load runs at most once in the view model's life.
     */
    private var loading: Job? = null

    /**
     * The birth date pattern takes years 1900–2099, months 01–12 and days 01–31, so it does not
     * reject days a month lacks. The phone pattern takes an optional plus, then a digit, then 6 to
     * 19 digits, spaces, parentheses or hyphens.
     */
    private val validators: Map<EditField, ProfileFieldValidator<String?>> = mapOf(
        EditField.FIRST_NAME to StringPresenceValidator(required) { it.firstName },
        EditField.LAST_NAME to StringPresenceValidator(required) { it.lastName },
        EditField.BIRTH_DATE to RegexValidator(required, Regex("(19|20)\\d{2}-(0[1-9]|1[0-2])-(0[1-9]|[12]\\d|3[01])")) { it.birthDate },
        EditField.MOBILE_PHONE to RegexValidator(required, Regex("\\+?[0-9][0-9 ()-]{6,19}")) { it.mobilePhone },
        EditField.ADDRESS to StringPresenceValidator(required) { it.address },
        EditField.CITY to StringPresenceValidator(required) { it.city },
        EditField.POSTAL_CODE to StringPresenceValidator(required) { it.postalCode },
    )

    fun load(errorTitle: String, networkErrorTitle: String, networkErrorMessage: String) {
        if (loading != null) return
        loading = viewModelScope.launch {
            val location = runCatching { getSelectedLocation.asSuspending() }.getOrElse {
                state.value = ProfileViewState.Error(it, errorTitle, it.message.orEmpty())
                return@launch
            }
            val region = Locale.getDefault().country
            // The currency follows the site's country. If that country gives no currency, the
            // device locale's currency is used instead; for example, a location in "DE" yields
            // "EUR".
            val currency = runCatching { Currency.getInstance(Locale("", location.country)).currencyCode }
                .getOrElse { Currency.getInstance(Locale.getDefault()).currencyCode }
            val param = GetProfileEditViewParam(
                networkErrorTitle, networkErrorMessage, errorTitle, RegionInfo(region, region, null),
                location.locationId.toInt(), SiteId(location.siteId.toString()), currency,
            )
            // Collection lasts until the flow ends or the view model is cleared, so later states
            // from the flow keep replacing the screen's state.
            getView(param).collect { state.value = it }
        }
    }

    /** Checks every field; sends the profile only when all pass. */
    fun save(values: Map<EditField, String>) {
        // A save before the editor has loaded, or in any other state, is ignored.
        val editor = state.value as? ProfileViewState.Editor ?: return
        viewModelScope.launch {
            val errors = values.mapNotNull { (field, text) ->
                val result = validators.getValue(field).validate(ProfileField(text), ProfileFieldValidator.ValidationMode.SAVING)
                (result as? ValidationResult.Invalid)?.let { field to it.error }
            }.toMap().toMutableMap()
            // A date of the right form that does not exist (e.g. 1990-02-31) is a format error too.
            val birthDate = values[EditField.BIRTH_DATE]
            if (EditField.BIRTH_DATE !in errors && !birthDate.isNullOrBlank() && runCatching { LocalDate.parse(birthDate) }.isFailure) {
                errors[EditField.BIRTH_DATE] = RegexValidator.InvalidFormat
            }
            // Published even when empty, so the marks from an earlier failed save are cleared.
            fieldErrors.value = errors
            if (errors.isNotEmpty()) return@launch
            // Starts from the editor state as loaded and leaves unchanged fields as they are. A
            // blank birth date is skipped, so the date is left as loaded rather than parsed.
            val edited = values.entries.fold(editor.state) { s, (field, text) ->
                if (field == EditField.BIRTH_DATE && text.isBlank()) s else s.withText(field, text)
            }
            // Here save is the injected SaveSubscriberClientProfile, since its argument is an
            // editor state. Any exception it throws becomes a failed Result.
            saveResult.value = runCatching { save(edited) }
        }
    }
}
