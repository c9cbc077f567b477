/*
 * Hosts the appointment detail screen in Compose and turns the view model's action states into
 * navigation, dialogs and messages. Arguments from the schedule are rewritten into the view
 * model's form before the view model is built. When booking needs payment, the screen either opens
 * checkout directly or, if an add-on is picked, first starts the shared appointment cart and waits
 * for its answer. The checkout result then either confirms the booking or asks the view model to
 * book again. The confirmation sheet can write the booking to the device calendar after two
 * permission requests.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import com.weldaza.fma.feature.location.util.showAppointmentConfirmationBottomSheet
import actionstate.ActionState
import android.Manifest
import analytics.AnalyticsValues
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.fragment.findNavController
import com.mindbodyonline.domain.VisitCancelStatus
import com.mindbodyonline.gatekeeper.GateKeeper
import com.mindbodyonline.gatekeeper.PermissionResult
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.feature.authentication.AuthenticationActivity
import com.weldaza.fma.feature.book.BookToolbar
import com.weldaza.fma.feature.book.presentation.AppointmentDetailItem
import com.weldaza.fma.feature.book.presentation.viewmodel.AppointmentDetailViewModel
import com.weldaza.fma.feature.location.domain.interactor.GetGymInfo
import com.weldaza.fma.feature.profile.EditProfileActivity
import com.weldaza.fma.model.Appointment
import com.weldaza.fma.model.SessionType
import com.weldaza.fma.util.CartStateMapper
import com.weldaza.fma.views.CheckoutActivity
import com.weldaza.fma.views.fragments.BaseFragment
import com.weldaza.fma.views.viewmodels.CheckoutAppointment
import com.weldaza.fma.views.viewmodels.CheckoutCartItem
import com.weldaza.fma.views.viewmodels.CheckoutNamed
import com.weldaza.fma.views.viewmodels.CheckoutType
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import androidx.lifecycle.lifecycleScope
import cart.AppointmentCartAction
import cart.CartResult
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.mindbodyonline.connect.utils.POSPaymentUtils
import com.weldaza.fma.core.domain.interactor.GetStandardId
import com.weldaza.fma.core.domain.invoke
import com.weldaza.fma.feature.book.appointment.data.repository.AppointmentCartRepository
import com.weldaza.fma.feature.book.appointment.domain.interactor.GetAppointmentLocation
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.stateViewModel

/**
 * An appointment's details: a free time from the bookable times (pick a start, add notes, book) or a booked visit
 * from the schedule (see it, cancel it). Booking that needs payment goes through checkout, then books again.
 */
class AppointmentDetailFragment : BaseFragment() {
    /**
     * The state bundle comes from detailArguments(), which is evaluated when the view model is
     * first requested.
     */
    private val viewModel by stateViewModel<AppointmentDetailViewModel>(state = { detailArguments() })
    /**
     * Compose state held by the fragment. cancelWarning opens the cancel dialog. message shows one
     * error text under the content and is cleared on every new action state.
     */
    private val cancelWarning = mutableStateOf(false)
    private val message = mutableStateOf<String?>(null)
    /**
     * The last confirmed appointment, kept so the calendar event can be built once both calendar
     * permissions come back.
     */
    private var booked: Appointment? = null

    /**
     * awaitingCart lets the cart observer act on an answer only after startCart. checkedOutCart
     * tells the checkout result whether checkout was opened through the cart.
     */
    private var awaitingCart = false
    private var checkedOutCart = false

    // A completed checkout answers 555 (CheckoutActivity.setCartResult). The appointment cart's checkout has booked
    // the appointment with its add-ons; otherwise the appointment is booked with what the checkout bought.
    private val checkoutLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The flag is read and reset in one step. A later checkout opened straight from a
        // PaymentRequired state is therefore not taken for the cart path.
        val cart = checkedOutCart.also { checkedOutCart = false }
        // Any other result code leaves the screen as it is.
        if (it.resultCode == 555) if (cart) showConfirmation() else viewModel.primaryAction(afterCheckout = true)
    }
    private val profileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Once the profile is completed, the booking is retried as a plain action rather than an
        // after-checkout one.
        if (it.resultCode == Activity.RESULT_OK) viewModel.primaryAction(afterCheckout = false)
    }

    /** The schedule's rows name the visit and the gym; the site and the location are the gym's. */
    private fun detailArguments(): Bundle {
        // With no arguments an empty bundle is used. Arguments without siteVisitId are passed
        // through unchanged.
        val args = arguments ?: return Bundle.EMPTY
        if (!args.containsKey("siteVisitId")) return args
        // Blocks the calling thread until the gym info is fetched on the IO dispatcher, because
        // the bundle must be complete when it is returned.
        val gym = runBlocking(Dispatchers.IO) { get<GetGymInfo>().fetchGymInfo(args.getLong("locationId")) }
        return Bundle().apply {
            putLong("appointmentVisitId", args.getLong("siteVisitId"))
            // If no gym is found, siteId and locationId fall back to 0.
            putLong("siteId", gym?.siteId ?: 0L)
            putLong("locationId", gym?.locationId?.toLong() ?: 0L)
            // The schedule's screen argument becomes the region.
            putString("region", args.getString("screen"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The permission subscription is made again with each new view, and its signals are
        // observed for that view's lifetime.
        observeCalendarPermission()
        viewModel.actionState.observe(viewLifecycleOwner) { onAction(it) }
        // The cart repository is one shared instance, so answers started elsewhere arrive here
        // too. An answer is handled only when loading is false and awaitingCart is set.
        get<AppointmentCartRepository>().cartStatus.observe(viewLifecycleOwner) { (result, loading) ->
            if (awaitingCart && !loading) onCartAnswer(result)
        }
        return ComposeView(requireContext()).apply {
            // Disposing with the view tree's lifecycle ties the composition to the fragment's view
            // rather than to the fragment itself.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { AppTheme { DetailContent() } }
        }
    }

    private fun onAction(state: ActionState) {
        // Each new state clears the previous error text before deciding what to show.
        message.value = null
        when (state) {
            is ActionState.Booked -> showConfirmation()
            is ActionState.PaymentRequired -> if (viewModel.selectedAddOn.value != null) startCart() else openCheckout(state.appointment.sessionType)
            // Opens the authentication screen in login mode.
            ActionState.LoginRequired -> startActivity(
                Intent(requireContext(), AuthenticationActivity::class.java).putExtra("launchMode", AuthenticationActivity.StartMode.LOGIN),
            )
            is ActionState.RequiredInfoMissing -> profileLauncher.launch(Intent(requireContext(), EditProfileActivity::class.java))
            // Cancelling asks for confirmation first. The dialog's confirm button then calls
            // cancelAppointment.
            ActionState.ShowCancelWarning -> cancelWarning.value = true
            ActionState.CancelSuccess -> {
                // A successful cancel shows a toast and then leaves the screen.
                Toast.makeText(requireContext(), R.string.appointment_cancelled, Toast.LENGTH_SHORT).show()
                findNavController().navigateUp()
            }
            ActionState.CancelFailed -> message.value = getString(R.string.appointment_cancel_failed)
            ActionState.SlotUnavailable -> message.value = getString(R.string.appointment_slot_unavailable)
            // These states and the generic failures all show the booking-failed text. A
            // BookingFailed state shows its error's own message when it has one.
            ActionState.NotSubscribed, ActionState.PaymentRequiredAfterCheckout -> message.value = getString(R.string.appointment_booking_failed)
            is ActionState.BookingFailed -> message.value = state.error.message ?: getString(R.string.appointment_booking_failed)
            is ActionState.Error -> message.value = getString(R.string.appointment_details_error)
            is ActionState.Failure -> message.value = getString(R.string.appointment_booking_failed)
            // Loading and Loaded need no action here, because DetailContent reads the loading flag
            // itself.
            ActionState.Loading, ActionState.Loaded -> Unit
        }
    }

    /**
     * The appointment, with the add-on chosen, goes into the appointment cart (by the cart's ids, its start in the
     * location's zone); checkout opens on the cart's answer.
     */
    private fun startCart() {
        // Returns without starting the cart when there is no schedule item or no chosen start. In
        // that case awaitingCart keeps its previous value.
        val item = viewModel.appointmentData.value?.scheduleItem ?: return
        val start = viewModel.startDateTime.value ?: return
        // The start is a local date-time. It is placed in the location's zone, or the device zone
        // when the location has none, and then formatted with an offset. For example, a 09:30
        // start in a zone two hours ahead of UTC is sent with +02:00.
        val zone = item.location?.timeZoneId?.let(ZoneId::of) ?: ZoneId.systemDefault()
        val ids = get<GetStandardId>()
        // Set before the launch so the cart answer that follows is handled. onCartAnswer clears
        // it.
        awaitingCart = true
        lifecycleScope.launch {
            // The id lookups run one after another inside the coroutine, and each falls back to
            // orEmpty() when it gives null. The staff's own standardId is used when present and
            // looked up only when it is missing.
            get<AppointmentCartRepository>().dispatch(
                AppointmentCartAction.StartCartAction(
                    locationStandardId = get<GetAppointmentLocation>()()?.id.orEmpty(),
                    appointmentTypeStandardId = ids.fetchStandardId(item.sessionType?.id.toString() to StandardIdSourceKeys.APPOINTMENT_TYPE)?.getStandardId().orEmpty(),
                    staffStandardId = item.staff?.standardId
                        ?: ids.fetchStandardId(item.staff?.id.toString() to StandardIdSourceKeys.STAFF)?.getStandardId().orEmpty(),
                    bookableItemStartDateTime = start.atZone(zone).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                    addOnIds = listOfNotNull(viewModel.selectedAddOn.value?.id),
                ),
            )
        }
    }

    private fun onCartAnswer(result: CartResult?) {
        // Cleared first, so only one answer per startCart is acted on.
        awaitingCart = false
        // A null or Failure result shows the cart error and does not open checkout.
        if (result !is CartResult.Success) {
            message.value = getString(R.string.appointment_cart_error_message)
            return
        }
        // Marks this checkout as the cart path, so its result shows the confirmation instead of
        // booking again.
        checkedOutCart = true
        openCheckout(viewModel.appointmentData.value?.scheduleItem?.sessionType)
    }

    private fun openCheckout(sessionType: SessionType?) {
        // The checkout item names the session type and carries the chosen start. Its result comes
        // back to checkoutLauncher.
        checkoutLauncher.launch(
            CheckoutActivity.newIntent(
                requireContext(),
                CheckoutCartItem(
                    CheckoutType.APPOINTMENT, AnalyticsValues.ItemTypes.appointment,
                    CheckoutAppointment(CheckoutNamed(sessionType?.name), sessionType?.id?.toLong()),
                    startDateTime = viewModel.startDateTime.value,
                ),
            ),
        )
    }

    /** The booked appointment, with add to calendar (which asks for the calendar permissions first). */
    private fun showConfirmation() {
        val item = viewModel.appointmentData.value?.scheduleItem ?: return
        // Uses the chosen start, or the item's own start when none was chosen.
        val start = viewModel.startDateTime.value ?: item.localStartDateTime
        // Produces local date-time text without an offset. The end is the start plus staffDuration
        // minutes: 10:00 with 45 gives 10:45, and a missing duration makes the end equal the
        // start.
        val iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
        val appointment = Appointment(
            startDateTimeString = start?.format(iso),
            endDateTimeString = start?.plusMinutes((viewModel.staffDuration.value ?: 0).toLong())?.format(iso),
            notes = viewModel.notes.value,
            sessionType = item.sessionType,
            location = item.location,
            staff = item.staff,
        )
        // Kept for the calendar write once the permissions come back.
        booked = appointment
        // Add to calendar only asks for write permission; observeCalendarPermission writes the
        // event. Dismissing the sheet leaves the screen.
        showAppointmentConfirmationBottomSheet(
            appointment, getString(R.string.appointment_you), hideAddToCalendar = false, isAppointmentReservation = false,
            showDuration = true, showStaffName = true,
            onAddToCalendarClick = {
                GateKeeper.requestPermission(this, Manifest.permission.WRITE_CALENDAR to getString(R.string.calendar_rationale))
            },
            onDismiss = { findNavController().navigateUp() },
        )
    }

    /** Writing granted asks for reading too; with both the event is written to the device calendar. */
    private fun observeCalendarPermission() {
        // The subscription key is this class's simple name. The same key picks this fragment's
        // signals out of GateKeeper.signals().
        val key = javaClass.simpleName
        GateKeeper.subscribe(requireActivity(), key, this)
        GateKeeper.signals()[key]?.observe(viewLifecycleOwner) { signal ->
            if (signal.result() !is PermissionResult.Granted<*>) return@observe
            if (signal.permission() == Manifest.permission.WRITE_CALENDAR) {
                // A granted write leads to a read request, so the event is written only after both
                // are granted, write first.
                GateKeeper.requestPermission(this, Manifest.permission.READ_CALENDAR to getString(R.string.calendar_rationale))
            } else if (signal.permission() == Manifest.permission.READ_CALENDAR) {
                // Without a confirmed appointment, nothing is written and no toast is shown.
                booked?.let { appointment ->
                    CartStateMapper.addToCalendar(
                        listOf(CartStateMapper.EventBuilder().apply {
                            title = appointment.sessionType?.name
                            location = appointment.location?.name.orEmpty()
                            start = appointment.startDateTime
                            end = appointment.endDateTime
                        }),
                        null, activity,
                    )
                    Toast.makeText(requireContext(), R.string.appointment_added_to_calendar, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    @androidx.compose.runtime.Composable
    private fun DetailContent() {
        // Each LiveData is read as Compose state, so the content redraws when any of them changes.
        // loading starts true and the lists start empty until the view model posts values.
        val item by viewModel.appointmentData.observeAsState()
        val loading by viewModel.isLoading.observeAsState(true)
        val startTimes by viewModel.availableStartTimes.observeAsState(emptyList())
        val start by viewModel.startDateTime.observeAsState()
        val status by viewModel.statusMessage.observeAsState()
        val canCancel by viewModel.canCancel.observeAsState(false)
        val addOns by viewModel.addOns.observeAsState(emptyList())
        val addOn by viewModel.selectedAddOn.observeAsState()
        // Start times are shown as hours and minutes.
        val time = DateTimeFormatter.ofPattern("HH:mm")
        Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
            BookToolbar { findNavController().navigateUp() }
            // The header appears only once the appointment data has arrived.
            item?.scheduleItem?.let { schedule ->
                Text(schedule.sessionType?.name.orEmpty(), style = MaterialTheme.typography.h6)
                schedule.staff?.name?.let { Text(stringResource(R.string.appointment_with_staff, it)) }
                schedule.location?.name?.let { Text(it) }
                start?.let { Text(it.format(DateTimeFormatter.ofPattern("EEE d MMM yyyy, HH:mm"))) }
            }
            // A blank status text is hidden.
            status?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.caption) }
            when (val detail = item) {
                is AppointmentDetailItem.ScheduleAppointment -> {
                    Text(stringResource(R.string.appointment_pick_start), fontWeight = FontWeight.Bold)
                    // Times are laid out four per row. The chosen one is drawn inside square
                    // brackets, and tapping any time sets it as the start.
                    startTimes.chunked(4).forEach { row ->
                        Row {
                            row.forEach { option ->
                                val label = option.format(time)
                                Text(
                                    if (option == start) "[$label]" else label,
                                    Modifier.clickable { viewModel.setStartDateTime(option) }.padding(8.dp),
                                )
                            }
                        }
                    }
                    // The add-ons heading is shown only when there is at least one add-on.
                    if (addOns.isNotEmpty()) Text(stringResource(R.string.appointment_add_ons), fontWeight = FontWeight.Bold)
                    addOns.forEach { option ->
                        val label = option.price?.let { "${option.name} · ${POSPaymentUtils.getCurrencyFormatter().format(it)}" } ?: option.name
                        Text(
                            if (option == addOn) "[$label]" else label,
                            Modifier.clickable { viewModel.selectAddOn(option) }.padding(8.dp),
                        )
                    }
                    // Typed notes go straight into viewModel.notes, which showConfirmation later
                    // copies onto the confirmed appointment.
                    OutlinedTextField(
                        value = viewModel.notes.value,
                        onValueChange = { viewModel.notes.value = it },
                        label = { Text(stringResource(R.string.appointment_notes)) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Disabled while loading, so this button cannot send a second request while
                    // one is running.
                    Button(onClick = { viewModel.primaryAction(false) }, enabled = !loading, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.appointment_book))
                    }
                }
                is AppointmentDetailItem.VisitAppointment -> {
                    detail.appointment.notes?.takeIf { it.isNotBlank() }?.let {
                        Text(stringResource(R.string.appointment_notes), fontWeight = FontWeight.Bold)
                        Text(it)
                    }
                    // Cancel shows only when the view model allows it and the visit is not
                    // NOT_CANCELLABLE. It calls the same primaryAction as booking, and the view
                    // model decides what that does for a visit.
                    if (canCancel && detail.cancelStatus != VisitCancelStatus.NOT_CANCELLABLE) {
                        Button(onClick = { viewModel.primaryAction(false) }, enabled = !loading, modifier = Modifier.fillMaxWidth()) {
                            Text(stringResource(R.string.appointment_cancel))
                        }
                        // A late cancel gets an extra note under the button.
                        if (detail.cancelStatus == VisitCancelStatus.CANCELLABLE_LATE) Text(stringResource(R.string.appointment_late_cancel_note))
                    }
                }
                null -> Unit
            }
            // The last error from onAction or onCartAnswer is shown under everything, in the error
            // colour.
            message.value?.let { Text(it, color = MaterialTheme.colors.error) }
        }
        // The warning sits outside the column, so it shows as a dialog over the screen. Every
        // button closes it, and only confirm cancels the appointment.
        if (cancelWarning.value) {
            AlertDialog(
                onDismissRequest = { cancelWarning.value = false },
                text = { Text(stringResource(R.string.appointment_cancel_warning)) },
                confirmButton = {
                    TextButton(onClick = { cancelWarning.value = false; viewModel.cancelAppointment() }) {
                        Text(stringResource(R.string.appointment_cancel_confirm))
                    }
                },
                dismissButton = { TextButton(onClick = { cancelWarning.value = false }) { Text(stringResource(R.string.appointment_keep)) } },
            )
        }
    }
}
