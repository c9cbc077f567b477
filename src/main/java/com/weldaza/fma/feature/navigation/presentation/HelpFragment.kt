/*
 * Shows the selected location's contact details and opening hours, and turns its phone, email and
 * website into taps that open other apps. HelpViewModel maps the selected gym info to its contact
 * block and holds it as state. The fragment collects that state into Compose and passes its own
 * open function down to Help, so the composables only build intents and the fragment alone starts
 * activities. Nothing is drawn until contact info exists.
 */
package com.weldaza.fma.feature.navigation.presentation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.BmaTheme
import com.weldaza.fma.core.domain.ContactInfo
import com.weldaza.fma.feature.location.domain.interactor.GetSelectedGymInfo
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import logging.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The selected location's contact block. */
class HelpViewModel(getSelectedGymInfo: GetSelectedGymInfo) : ViewModel() {
    /**
     * Collection starts when the view model is created, with null as the first value; a gym with
     * no info also maps to null, which leaves the screen empty.
     */
    val contact: StateFlow<ContactInfo?> =
        getSelectedGymInfo(Unit).map { it?.contactInfo }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
}

/** Help: how to reach the selected location; its phone, email and website open the dialer, a mail app and the browser. */
class HelpFragment : Fragment() {
    private val viewModel: HelpViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                BmaTheme {
                    val contact by viewModel.contact.collectAsState()
                    // While contact is null nothing renders, so there is no loading or empty
                    // message.
                    contact?.let { Help(it, ::open) }
                }
            }
        }

    /**
     * Starts the intent and, when no installed app handles it, logs the failure with the intent's
     * data instead of crashing.
     */
    private fun open(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppLogger.error(e, "Nothing opens ${intent.data}")
        }
    }
}

@Composable
private fun Help(contact: ContactInfo, open: (Intent) -> Unit) {
    // Pairs each weekday's label with its hours and drops days whose hours are empty, so an unset
    // day gets no line.
    val days = listOf(
        R.string.help_monday to contact.monday, R.string.help_tuesday to contact.tuesday, R.string.help_wednesday to contact.wednesday,
        R.string.help_thursday to contact.thursday, R.string.help_friday to contact.friday, R.string.help_saturday to contact.saturday,
        R.string.help_sunday to contact.sunday,
    ).filter { it.second.isNotEmpty() }
    Column(Modifier.padding(16.dp)) {
        Text(contact.title, style = MaterialTheme.typography.h6)
        // Empty address lines and comments are skipped rather than drawn as blank text.
        listOf(contact.address, contact.address2, contact.comments).filter { it.isNotEmpty() }.forEach { Text(it) }
        // Each row builds its intent from the value handed to the click, so a phone value p
        // becomes the uri tel:p for the dialer.
        ContactRow(stringResource(R.string.help_call, contact.phone), contact.phone) { open(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it"))) }
        ContactRow(stringResource(R.string.help_email, contact.email), contact.email) { open(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$it"))) }
        ContactRow(stringResource(R.string.help_website), contact.website) { open(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        // The hours heading appears only when at least one day has hours.
        if (days.isNotEmpty()) Text(stringResource(R.string.help_hours), style = MaterialTheme.typography.subtitle1, modifier = Modifier.padding(top = 16.dp))
        days.forEach { (day, hours) -> Text("${stringResource(day)}  $hours") }
    }
}

/** A row that opens [value] when there is one. */
@Composable
private fun ContactRow(label: String, value: String, onClick: (String) -> Unit) {
    // Returning early draws nothing, so a missing phone, email or website leaves no dead row.
    if (value.isEmpty()) return
    Text(label, Modifier.fillMaxWidth().clickable { onClick(value) }.padding(vertical = 12.dp), color = MaterialTheme.colors.primary)
}
