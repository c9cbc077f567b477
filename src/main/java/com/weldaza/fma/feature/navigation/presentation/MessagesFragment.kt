/*
 * Lists the member's upcoming class visits as messages and expands one at a time to show its text.
 * MessagesViewModel asks for upcoming visits once, keeps only class bookings, turns each into a
 * VisitMessage with its summary, detail and start time, and exposes the list as state that is null
 * until the first answer. The fragment collects that state into Compose, where a single remembered
 * site visit id decides which message is open.
 */
package com.weldaza.fma.feature.navigation.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.mapping2.toMessageDetail
import app.mapping2.toMessageSummary
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.BmaTheme
import com.weldaza.fma.core.domain.BookingItem
import com.weldaza.fma.feature.profile.domain.VisitEntityDirection
import com.weldaza.fma.feature.profile.domain.interactor.GetUpcomingVisits
import datetime.startText
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import logging.AppLogger
import messages.MessageDetail
import messages.MessageSummary
import org.koin.androidx.viewmodel.ext.android.viewModel
import query.VisitQuery

/** A message about one class visit: the class's name, the message's title and what it says when opened, and its time as the class screen writes it. */
data class VisitMessage(val name: String, val summary: MessageSummary, val detail: MessageDetail, val time: String)

/** The member's messages: one per upcoming class visit (bookings and waitlist places); null while loading. */
class MessagesViewModel(getUpcomingVisits: GetUpcomingVisits) : ViewModel() {
    /**
     * The request starts when the view model is created; visits whose details are any other
     * BookingItem kind than a class item are dropped.
     */
    val messages: StateFlow<List<VisitMessage>?> = getUpcomingVisits(upcoming)
        .map { visits ->
            visits.filter { it.details is BookingItem.ClassItem }
                .map { VisitMessage(it.name, it.toMessageSummary(), it.toMessageDetail(), it.dateTime.startText()) }
        }
        .catch { AppLogger.error(it, "Messages failed"); emit(emptyList()) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private companion object {
        // The first page of at most 20 upcoming visits, with every unfinalized flag set.
        val upcoming = VisitQuery(
            maxVisible = 20, startingPage = 1, isUnfinalized = true, isUnfinalizedAppointment = true,
            isUnfinalizedVenueBasedIntroOrder = true, isUnfinalizedVenueBasedSingleClassOrder = true,
            direction = VisitEntityDirection.UPCOMING,
        )
    }
}

/** Messages: the list of titles; a tap opens a message under its title. */
class MessagesFragment : Fragment() {
    private val viewModel: MessagesViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                BmaTheme {
                    val messages by viewModel.messages.collectAsState()
                    // Holds the site visit id of the open message; null means all are closed, and
                    // plain remember forgets it when the composition is recreated.
                    var opened by remember { mutableStateOf<Long?>(null) }
                    when {
                        // Null means the first answer has not arrived, so nothing is drawn yet.
                        messages == null -> Unit
                        messages!!.isEmpty() -> Text(stringResource(R.string.messages_none), Modifier.padding(16.dp))
                        else -> LazyColumn {
                            items(messages!!) { message ->
                                Column(
                                    Modifier.fillMaxWidth()
                                        .clickable { opened = message.summary.siteVisitId.takeIf { it != opened } }
                                        .padding(16.dp),
                                ) {
                                    Text(message.name, style = MaterialTheme.typography.subtitle1)
                                    Text(message.time, style = MaterialTheme.typography.body2)
                                    if (opened == message.summary.siteVisitId) {
                                        val detail = message.detail
                                        // The wording depends on whether the visit's location was
                                        // waitlisted, and the chosen string is filled with the
                                        // visit id and the start time.
                                        val text = if (detail.wasLocationWaitlisted) R.string.messages_waitlisted else R.string.messages_booked
                                        Text(stringResource(text, detail.siteVisitId, message.time), Modifier.padding(top = 8.dp))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
}
