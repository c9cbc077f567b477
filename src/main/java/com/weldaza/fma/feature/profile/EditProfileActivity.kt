/*
 * Binds the profile editor layout to EditProfileViewModel. The view model's state drives the
 * status line and the form, the save button sends every field's text, and field errors and the
 * save result come back through LiveData. load is called on every onCreate, but the view model
 * starts its work only once, so a recreated activity just re-observes the current state. A
 * successful save sets RESULT_OK and closes the screen.
 */
package com.weldaza.fma.feature.profile

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.weldaza.fma.R
import com.weldaza.fma.feature.common.activity.BmaAppCompatActivity
import com.weldaza.fma.feature.profile.presentation.ProfileEditorValidator
import com.weldaza.fma.feature.profile.presentation.ProfileViewState
import com.weldaza.fma.feature.profile.presentation.RegexValidator
import com.weldaza.fma.feature.profile.presentation.SiteMessage
import com.weldaza.fma.feature.profile.presentation.StringDisallowListValidator
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Edits the client profile of the user the app acts for at the selected site; finishes with RESULT_OK once the
 * backend has taken the changes (the appointment summary then retries its action).
 */
class EditProfileActivity : BmaAppCompatActivity() {
    private val viewModel: EditProfileViewModel by viewModel()
    /**
     * Whether the fields have been filled from an Editor state. It lives in the activity, so it
     * starts false again whenever the activity is recreated.
     */
    private var filled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        val status = findViewById<TextView>(R.id.editProfileStatus)
        val form = findViewById<View>(R.id.editProfileForm)
        // The keys must be fields the view model has validators for, since save looks each one up
        // with getValue.
        val edits = mapOf(
            EditField.FIRST_NAME to R.id.editFirstName, EditField.LAST_NAME to R.id.editLastName,
            EditField.BIRTH_DATE to R.id.editBirthDate, EditField.MOBILE_PHONE to R.id.editMobilePhone,
            EditField.ADDRESS to R.id.editAddress, EditField.CITY to R.id.editCity, EditField.POSTAL_CODE to R.id.editPostalCode,
        ).mapValues { findViewById<EditText>(it.value) }

        // The form is shown only in the Editor state; every other state hides it and explains
        // itself in the status line.
        viewModel.state.observe(this) { state ->
            form.visibility = if (state is ProfileViewState.Editor) View.VISIBLE else View.GONE
            // Error joins only the non-empty parts of title and message, so an empty message
            // leaves just the title.
            status.text = when (state) {
                is ProfileViewState.Loading -> getString(R.string.profile_editor_loading)
                is ProfileViewState.Error -> listOf(state.title, state.message).filter { it.isNotEmpty() }.joinToString("\n")
                is ProfileViewState.ViewOnly -> getString(R.string.profile_editor_view_only, state.profile.name)
                is ProfileViewState.SiteUnavailable -> when (val m = state.message) {
                    SiteMessage.Default -> getString(R.string.profile_editor_site_unavailable)
                    is SiteMessage.Custom -> "${m.title}\n${m.message}"
                }
                is ProfileViewState.Editor -> {
                    // Filled once: later states (a pending update merged in) must not overwrite what is typed.
                    if (!filled) edits.forEach { (field, edit) -> edit.setText(state.state.text(field)) }
                    filled = true
                    ""
                }
            }
        }
        // The first delivery is the initial empty map, so every field starts unmarked. A field
        // with no error gets null, which removes its mark.
        viewModel.fieldErrors.observe(this) { errors ->
            edits.forEach { (field, edit) -> edit.error = errors[field]?.let { getString(messageOf(it)) } }
            // A save refused for its fields ends "Saving…" with the refusal.
            errors.values.firstOrNull()?.let { status.text = getString(R.string.profile_editor_save_failed, getString(messageOf(it))) }
        }
        viewModel.saveResult.observe(this) { result ->
            result.onSuccess { setResult(Activity.RESULT_OK); finish() }
                .onFailure { status.text = getString(R.string.profile_editor_save_failed, it.message.orEmpty()) }
        }
        findViewById<View>(R.id.editProfileSave).setOnClickListener {
            status.text = getString(R.string.profile_editor_saving)
            // The text is sent as typed, blank fields included; all checking happens in the view
            // model.
            viewModel.save(edits.mapValues { it.value.text.toString() })
        }
        viewModel.load(
            getString(R.string.profile_editor_error_title),
            getString(R.string.profile_editor_network_error_title),
            getString(R.string.profile_editor_network_error_message),
        )
    }

    /**
     * Any error other than a bad format or a disallowed match is shown as a missing required
     * value.
     */
    private fun messageOf(error: ProfileEditorValidator.Error) = when (error) {
        RegexValidator.InvalidFormat -> R.string.profile_field_invalid_format
        StringDisallowListValidator.DisallowedMatch -> R.string.profile_field_disallowed
        else -> R.string.profile_field_required
    }
}
