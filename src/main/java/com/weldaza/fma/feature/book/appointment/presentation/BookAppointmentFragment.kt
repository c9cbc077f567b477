/*
 * Lists the services that can be booked as appointments in a Compose screen with pull-to-refresh,
 * showing a loading, error, empty or filled state from the appointment view model's services
 * state. Feature flags pick between a plain list that navigates straight to bookable items and a
 * newer list that opens a bottom sheet for choosing a family member and continuing. Continuing
 * either sends a guest to login, opens the add-ons prompt after arming the cart observer, or opens
 * bookable items. When the observed cart comes back booked, a confirmation sheet is shown once
 * until dismissed, and its add-to-calendar action starts a permission chain whose results arrive
 * through GateKeeper signals.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import com.weldaza.fma.feature.location.util.showAppointmentConfirmationBottomSheet
import com.weldaza.fma.feature.location.util.showServiceSelectionBottomSheet
import analytics.AnalyticsEvents
import analytics.AnalyticsLogger
import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import cart.CartResult
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.core.data.cache.mapper.converters.StringListTypeConverter
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.flags.ProductFlags
import com.weldaza.fma.feature.authentication.AuthenticationActivity
import com.weldaza.fma.feature.book.BookNavDirections
import com.weldaza.fma.feature.book.LoadingView
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.BookAppointmentViewModel
import datetime.LocationCategory
import com.weldaza.fma.feature.common.composables.EmptyListItemView
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.model.Appointment
import com.weldaza.fma.model.SessionType
import com.weldaza.fma.util.CartStateMapper
import com.weldaza.fma.util.DeviceUtils
import com.weldaza.fma.views.fragments.BaseFragment
import com.lorrenor.consplat.data.CartV2
import com.mindbodyonline.gatekeeper.GateKeeper
import com.mindbodyonline.gatekeeper.JobSignal
import com.mindbodyonline.gatekeeper.PermissionResult
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import confirmation.ConfirmationDialogState
import java.time.LocalDateTime
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import pairs.CoordinatePairs
import V0.ServicesUiState

class BookAppointmentFragment : BaseFragment() {

    /**
     * Koin's viewModel is scoped to this fragment, while sharedViewModel gives the activity-scoped
     * UserViewModel, so user selection and cart loading are shared with other screens.
     */
    private val appointmentViewModel by viewModel<BookAppointmentViewModel>()
    private val userViewModel by sharedViewModel<UserViewModel>()
    /**
     * Guards the confirmation sheet: set when a booked cart is shown, cleared only by the sheet's
     * dismiss callback.
     */
    private var bookingInProgress = false
    private var hasCalendarPermission = false

    /**
     * Rebuilds the appointment from the latest cart event rather than from a captured value, so it
     * reflects whatever cart is current when the permission grant arrives.
     */
    private fun addAppointmentToCalendar() {
        // The event is a pair whose first part is the cart result; anything other than Success, or
        // a null from buildAppointment, means no calendar entry is made.
        val appointment = (appointmentViewModel.cartEvents.value?.first as? CartResult.Success)?.cart()
            ?.let {
                it.buildAppointment(
                    appointmentViewModel.isStaffSelected(),
                    appointmentViewModel.isLocationSelected(),
                )
            }
        appointment?.also {
            val eventBuilder = CartStateMapper.EventBuilder()
            eventBuilder.title = it.sessionType?.name
            // Location falls back from address to name to an empty string, so the event is still
            // created without a location.
            eventBuilder.location = it.location?.address ?: it.location?.name ?: ""
            eventBuilder.start = it.startDateTime
            eventBuilder.end = it.endDateTime
            // Hands over a one-event list; the null argument is passed as is.
            CartStateMapper.addToCalendar(mutableListOf(eventBuilder), null, activity)
        }
    }

    private fun checkCalendarPermission() {
        // True when either calendar permission is held, so holding READ alone also counts.
        hasCalendarPermission = GateKeeper.hasPermission(
            this,
            Manifest.permission.WRITE_CALENDAR,
        ) ||
            GateKeeper.hasPermission(this, Manifest.permission.READ_CALENDAR)
    }

    private fun observeCart() {
        // The permission flag is read once here, when observing starts; a Denied signal refreshes it later.
        checkCalendarPermission()
        // One observer at a time: each confirm re-arms this, which would otherwise add another.
        appointmentViewModel.cartEvents.removeObservers(viewLifecycleOwner)
        // Each emission is destructured into the cart result and a loading flag; while loading,
        // nothing is decided.
        appointmentViewModel.cartEvents.observe(viewLifecycleOwner) { (cartResponse, cartLoading) ->
            if (cartLoading) {
                return@observe
            }

            // Only a booked cart (its checkout gone through) is confirmed; a cart merely started is not.
            val cart: CartV2? = (cartResponse as? CartResult.Success)?.takeIf { it.isBooked }?.cart()
            if (cart == null) {
                return@observe
            }

            if (bookingInProgress) { // The confirmation is shown again only after it has been dismissed
                return@observe
            }

            // Set before the sheet is built so that further emissions of the same booked cart are
            // ignored.
            bookingInProgress = true
            cart.buildAppointment(
                appointmentViewModel.isStaffSelected(),
                appointmentViewModel.isLocationSelected(),
            )?.also { appointment ->

                // Set cart loading while the confirmation is shown
                userViewModel.setCartLoading(true)
                logBookingBreadcrumb(appointment)

                // The user may be null, in which case the sheet gets a null display name.
                val user = userViewModel.selectedUser().value
                showAppointmentConfirmationBottomSheet(
                    appointment,
                    user?.displayName,
                    // Add to calendar stays offered with or without the permission: tapping it asks for it.
                    false,
                    true,
                    false,
                    appointmentViewModel.isLocationSelected(),
                    {
                        // Add-to-calendar callback: logs the tap, then asks for WRITE_CALENDAR;
                        // the outcome is handled by the GateKeeper signal observer in
                        // onCreateView.
                        AnalyticsLogger.logAction(
                            AnalyticsEvents.ScreenNames.APPOINTMENTS,
                            AnalyticsEvents.ActionNames.ADD_TO_CALENDAR,
                        )
                        requestCalendarPermission()
                    },
                    {
                        // Dismiss callback: releasing the guard and clearing the selection lets
                        // the next booked cart show a new confirmation.
                        bookingInProgress = false
                        appointmentViewModel.clearSelection()
                    },
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Gets ids from ScheduleMainAbstract
        val programIdsKey = "ScheduleMainAbstract.ARG_PROGRAM_IDS"
        val args = arguments
        // Stays null when there are no arguments or the key is absent.
        appointmentViewModel.serviceIds = (
            args
                ?.getString(programIdsKey)
                ?.let(StringListTypeConverter()::parseIds)
        )

        // A true signal reloads the services and clears the cart loading flag that the
        // confirmation set.
        userViewModel.refreshSignal().observe(viewLifecycleOwner) { signal ->
            if (signal) {
                appointmentViewModel.refresh()
                userViewModel.setCartLoading(false)
            }
        }

        // Calendar signals
        val calendarKeys = DeviceUtils.getCalendarEventKeys()
        // Register and subscribe both use the class's simple name, which is also the key used
        // below to find this screen's signal LiveData.
        activity?.let {
            GateKeeper.register(it, javaClass.simpleName, this, this)
        }
        activity?.let {
            GateKeeper.subscribe(it, javaClass.simpleName, this)

            // Observed with the view's lifecycle, so a recreated view does not add a second observer.
            GateKeeper.signals()[javaClass.simpleName]?.observe(viewLifecycleOwner, Observer<JobSignal> { signal ->
                if (!calendarKeys.contains(signal.permission())) return@Observer
                // Signals for other permissions, or ones without a result yet, are dropped.
                val job = signal.result() ?: return@Observer

                when (job) {
                    is PermissionResult.Denied -> {
                        checkCalendarPermission()
                    }
                    is PermissionResult.Granted<*> -> {
                        // Two-step chain: a WRITE_CALENDAR grant requests READ_CALENDAR with the
                        // same rationale, and a grant for any other calendar key then adds the
                        // event.
                        if (job.permission() == Manifest.permission.WRITE_CALENDAR) {
                            GateKeeper.requestPermission(
                                this,
                                CoordinatePairs.of(
                                    Manifest.permission.READ_CALENDAR,
                                    getString(R.string.calendar_rationale),
                                ),
                            )
                        } else {
                            addAppointmentToCalendar()
                        }
                    }
                }
            })
        }

        return ComposeView(requireContext()).apply {
            // Disposes the composition when the view tree's lifecycle is destroyed, matching the
            // fragment's view rather than the fragment itself.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    // Starts as Loading until the view model emits its first state.
                    val servicesState by appointmentViewModel.servicesState
                        .observeAsState(ServicesUiState.Loading)
                    // Observed so that the family is at hand when a service is chosen.
                    userViewModel.familyUsers().observeAsState()
                    // Refreshing is fixed to false here; the indicator below takes its spinning
                    // state from servicesState instead.
                    val pullRefreshState = rememberPullRefreshState(
                        refreshing = false,
                        onRefresh = { appointmentViewModel.refresh() },
                    )
                    Box(
                        Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colors.surface)
                            .pullRefresh(pullRefreshState),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Shared by the error and empty boxes; the vertical scroll gives
                        // pullRefresh a scrollable child, so those states can still be pulled to
                        // refresh.
                        val modifier = Modifier
                            .padding(16.dp)
                            .fillMaxHeight()
                            .verticalScroll(rememberScrollState())
                        when (servicesState) {
                            is ServicesUiState.Loading -> {
                                LoadingView()
                            }
                            is ServicesUiState.Error -> {
                                Box(
                                    modifier = modifier,
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    EmptyListItemView(getString(R.string.generic_error_with_refresh_message))
                                }
                            }
                            is ServicesUiState.Success -> {
                                // servicesState is a delegated property, so it cannot be
                                // smart-cast and the explicit cast is needed.
                                val items = (servicesState as ServicesUiState.Success).items
                                if (items.isEmpty()) {
                                    Box(
                                        modifier = modifier,
                                        contentAlignment = Alignment.TopStart,
                                    ) {
                                        EmptyListItemView(getString(R.string.appointment_service_no_results))
                                    }
                                } else {
                                    // Only with all three add-ons flags on does the list open the
                                    // selection sheet; otherwise the plain list below is used.
                                    if (isAddOnsCartEnabled()) {
                                        ServiceListViewV2(
                                            services = items,
                                            showSessionTypeId = !appointmentViewModel.isLoading(),
                                            showStaff = appointmentViewModel.isStaffSelected(),
                                            onServiceSelected = { service ->
                                                appointmentViewModel.setPendingService(service)

                                                val serviceDetails = appointmentViewModel.pendingServiceItem
                                                val selectedUser = userViewModel.selectedUser()
                                                val familyUsers = userViewModel.familyUsers().value
                                                val cartLoading = userViewModel.loadingState().value == true
                                                val staffSelected = appointmentViewModel.isStaffSelected()
                                                this@BookAppointmentFragment.showServiceSelectionBottomSheet(
                                                    viewData = serviceDetails,
                                                    user = selectedUser,
                                                    users = familyUsers,
                                                    hasRelatedUsers = familyUsers.orEmpty().size > 1,
                                                    showDuration = staffSelected,
                                                    onUserSelected = { userId ->
                                                        val user = userViewModel.familyUsers().value
                                                            ?.firstOrNull { it.identityUserId == userId }
                                                        if (user != null) {
                                                            // An unknown id finds no user and is ignored; a
                                                            // restricted user is found but not switched to.
                                                            if (!user.isRestricted) {
                                                                userViewModel.switchUser(
                                                                    userId,
                                                                    AnalyticsEvents.ScreenNames.APPOINTMENTS,
                                                                )
                                                            }
                                                        }
                                                    },
                                                    onPrimaryButtonClick = {
                                                        if (!userViewModel.isLoggedIn()) {
                                                            // Guests are sent to login instead of continuing.
                                                            findNavController().navigate(
                                                                BookNavDirections.toAuthenticationActivity(AuthenticationActivity.StartMode.LOGIN),
                                                            )
                                                        } else if (shouldShowAddOnsPrompt()) {
                                                            // If we need to prompt,
                                                            // update pending data with selected user and navigate to prompt
                                                            observeCart()
                                                            // The cart observer was armed just before, so the
                                                            // booked cart returned by the prompt is caught here;
                                                            // the pending data is copied with the user selected
                                                            // at this moment. With no pending service nothing
                                                            // navigates.
                                                            appointmentViewModel.pendingService?.let { pendingData ->
                                                                val updatedPendingData =
                                                                    pendingData.copy(
                                                                        familyAccountUser = userViewModel.selectedUser().value,
                                                                    )
                                                                findNavController().navigate(
                                                                    BookNavDirections.toSelectAppointmentActivity(
                                                                        updatedPendingData,
                                                                        true,
                                                                    ),
                                                                )
                                                            }
                                                        } else if (!shouldShowAddOnsPrompt()) {
                                                            // Without the prompt, the pending service's id and
                                                            // name become a bare SessionType for the bookable
                                                            // items screen.
                                                            appointmentViewModel.pendingService?.let { pendingData ->
                                                                findNavController().navigate(
                                                                    BookNavDirections.toAppointmentBookableItems(
                                                                        SessionType().apply {
                                                                            id = pendingData.serviceId
                                                                            name = pendingData.serviceName
                                                                        },
                                                                        false,
                                                                    ),
                                                                )
                                                            }
                                                        }
                                                    },
                                                )
                                            },
                                        )
                                    } else {
                                        // The plain list reports a selection as an id and name
                                        // pair, which goes straight to bookable items.
                                        ServiceListView(
                                            services = items,
                                            showSessionTypeId = appointmentViewModel.pricingEnabled,
                                            showStaff = !appointmentViewModel.isLoading(),
                                            onServiceSelected = { service ->
                                                findNavController().navigate(
                                                    BookNavDirections.toAppointmentBookableItems(
                                                        SessionType().apply {
                                                            id = service.first
                                                            name = service.second
                                                        },
                                                        false,
                                                    ),
                                                )
                                            },
                                        )
                                    }
                                }
                            }
                        }

                        // Spins whenever the state is Loading, which covers both first load and a
                        // pull.
                        PullRefreshIndicator(
                            refreshing = servicesState == ServicesUiState.Loading,
                            state = pullRefreshState,
                            Modifier.align(Alignment.TopCenter),
                        )
                    }
                }
            }
        }
    }

    /**
     * Only WRITE_CALENDAR is asked for here; READ_CALENDAR follows from the grant handler.
     */
    private fun requestCalendarPermission() {
        val rationale = getString(R.string.calendar_rationale)
        GateKeeper.requestPermission(
            this,
            CoordinatePairs.of(Manifest.permission.WRITE_CALENDAR, rationale),
        )
    }

    // --- ADD ONS HELPER FUNCTIONS

    private fun logBookingBreadcrumb(appointment: Appointment) {
        // Logs a single-booking breadcrumb with quantity 1; repeatClass is true when the
        // appointment has notes, and addOnCount falls back to 0.
        AnalyticsLogger.logBreadcrumb(
            AnalyticsEvents.BreadcrumbRegion.APPOINTMENTS,
            BreadcrumbType.FEATURE,
            AnalyticsEvents.ScreenNames.APPOINTMENT_CONFIRMATION,
            AnalyticsEvents.ActionNames.CART_RESPONSE,
            subClass = AnalyticsEvents.Booking.SINGLE,
            screenSize = ConfirmationDialogState.ONE,
            quantity = 1,
            time = appointment.localStartDateTime?.format(LocationCategory.defaultFormatter()),
            sharedCart = false,
            repeatClass = !appointment.notes.isNullOrEmpty(),
            dayDisplacement = appointment.localStartDateTime?.let { it.dayOfYear - LocalDateTime.now().dayOfYear },
            addOnCount = appointment.numAddOns ?: 0,
        )
    }

    /**
     * All three flags must be on, booking not locked, the user logged in and a selected user
     * present whose isSelf is not true. Example: a logged-in user with a selected member whose
     * isSelf is false gets the prompt; with isSelf true, they go to bookable items.
     */
    private fun shouldShowAddOnsPrompt(): Boolean {
        return DevelopmentFlags.APPOINTMENT_ADD_ONS_V2.isEnabled() &&
            DevelopmentFlags.CONSPLAT_CART_P0.isEnabled() &&
            ProductFlags.CONSPLAT_CART_P0.isEnabled() &&
            !appointmentViewModel.isBookingLocked() &&
            userViewModel.isLoggedIn() &&
            userViewModel.selectedUser().value != null &&
            userViewModel.selectedUser().value?.isSelf != true
    }

    /**
     * The same three flags that open shouldShowAddOnsPrompt, so the prompt can only come up from
     * the newer list.
     */
    private fun isAddOnsCartEnabled(): Boolean {
        return DevelopmentFlags.APPOINTMENT_ADD_ONS_V2.isEnabled() &&
            DevelopmentFlags.CONSPLAT_CART_P0.isEnabled() &&
            ProductFlags.CONSPLAT_CART_P0.isEnabled()
    }
}
