/*
 * Compose views for picking a service and whom it is for, plus the mapping of a cart to an
 * Appointment. ServiceListView and ServiceListViewV2 both draw through ServiceRows and differ only
 * in what a tap returns. The selection sheet shows a ServiceItem2 with its PriceState turned into
 * text and the person booked for. The user sheet returns the chosen person's identity id.
 * buildAppointment reads the cart's first appointment-service item and looks up its service,
 * location and staff in the cart's referenceDetails.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import V0.PriceState
import V0.ServiceItem
import V0.ServiceItem2
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.lorrenor.consplat.data.enums.CartItem
import com.lorrenor.consplat.data.CartV2
import com.weldaza.fma.R
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.location.util.showAsBottomSheet
import com.weldaza.fma.model.Appointment
import com.weldaza.fma.model.Location
import com.weldaza.fma.model.SessionType
import com.weldaza.fma.model.Staff

/** The services of the legacy list: a tap gives the service's id and name. */
@Composable
fun ServiceListView(
    services: List<ServiceItem>,
    showSessionTypeId: Boolean,
    showStaff: Boolean,
    onServiceSelected: (Pair<Int, String>) -> Unit,
) = ServiceRows(services, showSessionTypeId) { onServiceSelected(it.id to it.name) }

/** The services of the add-ons list: a tap gives the whole service. */
@Composable
fun ServiceListViewV2(
    services: List<ServiceItem>,
    showSessionTypeId: Boolean,
    showStaff: Boolean,
    onServiceSelected: (ServiceItem) -> Unit,
) = ServiceRows(services, showSessionTypeId, onServiceSelected)

/** One row per service: its name, and its description when [showDetails]. */
@Composable
private fun ServiceRows(services: List<ServiceItem>, showDetails: Boolean, onClick: (ServiceItem) -> Unit) {
    // Scrollable, so a pull past the top reaches the screen's pull-to-refresh.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        services.forEach { service ->
            Column(Modifier.fillMaxWidth().clickable { onClick(service) }.padding(vertical = 12.dp)) {
                Text(service.name, style = MaterialTheme.typography.subtitle1)
                // showDetails receives the callers' showSessionTypeId flag. The subtitle shows
                // only when that flag is set and the service has a subtitle.
                if (showDetails) service.subtitle?.let { Text(it, style = MaterialTheme.typography.body2) }
            }
            Divider()
        }
    }
}

/**
 * Maps each PriceState to its string. The when is an expression, so it must cover every case, and
 * a new PriceState case needs a branch here. Amount fills in both the formatted amount and the
 * number of options.
 */
@Composable
private fun priceText(state: PriceState) = when (state) {
    PriceState.Loading -> stringResource(R.string.appointment_price_loading)
    PriceState.None -> stringResource(R.string.appointment_price_none)
    PriceState.Unavailable -> stringResource(R.string.appointment_price_unavailable)
    is PriceState.Amount -> stringResource(R.string.appointment_price_amount, state.formattedAmount, state.optionsCount)
}

/** The chosen service with its price and who it is for (a tap there picks someone else when there are others), and continue. */
@Composable
fun ServiceSelectionBottomSheet(
    serviceItem: State<ServiceItem2>,
    familyAccountUser: State<FamilyAccountUser?>,
    relatedUsersExist: Boolean,
    onSelectServiceClicked: () -> Unit,
    onSelectFromUpcomingClicked: () -> Unit,
) = Column(Modifier.padding(16.dp)) {
    // serviceItem.value is read during composition, so the sheet redraws when that State changes.
    val item = serviceItem.value
    Text(item.name, style = MaterialTheme.typography.h6)
    item.description?.let { Text(it) }
    // The quantity shows only when quantityVisible is true and a quantity is set.
    if (item.quantityVisible) item.quantity?.let { Text(stringResource(R.string.appointment_quantity, it)) }
    Text(priceText(item.priceState))
    // There is no booking-for line without a user. When there is one, the line is drawn but takes
    // taps only when relatedUsersExist, and a tap calls onSelectServiceClicked.
    familyAccountUser.value?.let { user ->
        Text(
            stringResource(R.string.appointment_booking_for, user.displayName),
            Modifier.fillMaxWidth().clickable(enabled = relatedUsersExist, onClick = onSelectServiceClicked).padding(vertical = 8.dp),
        )
    }
    Button(onClick = onSelectFromUpcomingClicked, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.appointment_continue)) }
}

/** Who the booking is for: one row per person. */
@Composable
fun UserSelectionBottomSheet(users: List<FamilyAccountUser>, onUserSelected: (IdentityUserId) -> Unit) = Column(Modifier.padding(16.dp)) {
    // Rows follow the order given, and a tap returns the person's identityUserId rather than the
    // whole user.
    users.forEach { user ->
        Text(user.displayName, Modifier.fillMaxWidth().clickable { onUserSelected(user.identityUserId) }.padding(vertical = 12.dp))
    }
}

/** The cart's first appointment as an appointment, its duration and staff only when asked for; null without one. */
fun CartV2.buildAppointment(showDuration: Boolean, showStaff: Boolean): Appointment? =
    items.firstOrNull { it.itemType == CartItem.APPOINTMENT_SERVICE.value }?.let { item ->
        val service = referenceDetails?.serviceReferences?.firstOrNull { it.id == item.serviceId }
        // A missing location still produces a Location, with name, address and zone all null.
        val location = referenceDetails?.businessLocation
        // Example: a cart with one service item and two add-ons gives numAddOns = 2. The name and
        // duration come from the service reference whose id matches the item's serviceId, and are
        // null if none matches. Staff is the first staff reference in the cart, built with 0 as
        // its first argument and an empty name when the name is missing.
        Appointment(
            startDateTimeString = item.startDateTime,
            notes = item.notes,
            sessionType = SessionType(name = service?.name, defaultTimeLength = if (showDuration) service?.defaultDuration else null),
            location = Location(name = location?.name, address = location?.address?.address, timeZoneId = location?.localeDetails?.timeZoneId),
            staff = if (showStaff) referenceDetails?.staff?.firstOrNull()?.let { Staff(0, it.name.orEmpty(), it.id) } else null,
            numAddOns = items.count { it.itemType == CartItem.APPOINTMENT_ADDON.value },
        )
    }
