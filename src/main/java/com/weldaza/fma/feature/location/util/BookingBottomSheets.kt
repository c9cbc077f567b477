/*
 * Extension functions that open booking-related screens as bottom sheets, using showAsBottomSheet
 * from a Fragment or showBottomSheetInActivity from an Activity. Each function builds its Compose
 * content from the caller's data and callbacks, and the content receives a dismiss function for
 * closing the sheet. Most handlers run the caller's callback first and then dismiss. The service
 * and user sheets chain into each other, and the booking confirmation first stops and logs any
 * running checkout timer.
 */
package com.weldaza.fma.feature.location.util

// The sheets of BottomSheetUtils.kt that show other features' screens (milestones, appointment service,
// note and confirmation sheets, class booking sheets, staff filters), moved here out of BottomSheetUtils.kt.
// The class list's staff filter sheet waits in ClassStaffFilterSheet.kt.

import analytics.AnalyticsEvents
import analytics.AnalyticsLogger
import android.annotation.SuppressLint
import android.app.Activity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import booking.ClassBookingSheetEvent
import V0.ServiceItem2 as ServiceItem
import bookingoptions.BookingOptionsState
import com.weldaza.fma.core.domain.StaffDomain
import com.weldaza.fma.core.feature.analytics.metrics.AdditionalValuesKeys
import com.weldaza.fma.core.feature.analytics.metrics.MetricsName
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.book.BookingSuccessAppointmentBottomSheet
import com.weldaza.fma.feature.book.BookingState
import com.weldaza.fma.feature.book.BookingSuccessBottomSheet
import com.weldaza.fma.feature.book.BookingSuccessBottomSheetState
import com.weldaza.fma.feature.book.BookingSuccessShareableBottomSheet
import com.weldaza.fma.feature.book.FilterState
import com.weldaza.fma.feature.book.FilterView
import com.weldaza.fma.feature.book.appointment.presentation.AddNoteBottomSheet
import com.weldaza.fma.feature.book.appointment.presentation.ServiceSelectionBottomSheet
import com.weldaza.fma.feature.book.appointment.presentation.UserSelectionBottomSheet
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentFilterViewModel
import com.weldaza.fma.feature.book.classes.presentation.ClassBookingBottomSheets
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.milestones.presentation.components.MilestoneAnimation
import com.weldaza.fma.feature.milestones.presentation.components.MilestoneAnimationView
import com.weldaza.fma.feature.milestones.ui.MilestoneDetailsView
import com.weldaza.fma.model.Appointment
import kotlinx.coroutines.flow.StateFlow
import metrics.MetricsTracker
import com.weldaza.fma.feature.milestones.data.Achievement as Milestone

/**
 * Share marks the milestone for the animation and calls onShareClick. Book another runs the
 * caller's handler and then closes the sheet through the dismiss function the content receives. A
 * milestone whose shouldPlayAnimation is false only calls onShareClick, and no dialog appears.
 */
fun Fragment.showClassCountMilestoneDetails(
    milestone: Milestone,
    onShareClick: () -> Unit,
    onBookAnotherClass: () -> Unit
) {
    // The content's parameter is the dismiss function. Passing it as onCloseClick makes the close
    // button close the sheet.
    showAsBottomSheet(
        content = {
            var showMilestoneAnimation by remember { mutableStateOf<Milestone?>(null) }

            MilestoneDetailsView(
                milestone = milestone,
                onShareClick = {
                    showMilestoneAnimation = milestone
                    onShareClick()
                },
                onBookAnotherClass = {
                    onBookAnotherClass()
                    it()
                },
                onCloseClick = it
            )

            // Show the animation dialog if the animation should be played
            if (showMilestoneAnimation?.shouldPlayAnimation == true) {
                // The asset is resolved from the milestone parameter, not from
                // showMilestoneAnimation. The state is only used as a visibility flag.
                val animatableAsset = MilestoneAnimation.assetFor(milestone)
                val milestoneAnimation = MilestoneAnimation.rememberAnimation(animatableAsset)

                // Both dismissing the dialog and finishing the animation clear the flag, which
                // removes the dialog from composition.
                Dialog(onDismissRequest = {
                    showMilestoneAnimation = null
                }) {
                    MilestoneAnimationView(
                        animation = milestoneAnimation,
                        onAnimationFinished = { showMilestoneAnimation = null }
                    )
                }
            }
        }
    )
}

/**
 * The user row dismisses this sheet and opens the user picker. Choosing a user reports it and then
 * opens a new service sheet with the same arguments, so the flow comes back here. The primary
 * button runs onPrimaryButtonClick and then dismisses.
 */
fun Fragment.showServiceSelectionBottomSheet(
    viewData: LiveData<ServiceItem>,
    user: LiveData<FamilyAccountUser?>,
    users: List<FamilyAccountUser>?,
    hasRelatedUsers: Boolean,
    showDuration: Boolean,
    onShowUserSelectionClick: () -> Unit = {},
    onUserSelected: (IdentityUserId) -> Unit,
    onPrimaryButtonClick: () -> Unit = {}
) {
    // Logged on every call, including each time the sheet is reopened after a user is picked.
    AnalyticsLogger.logServiceSelection(
        actionName = AnalyticsEvents.ActionNames.viewServiceSelection(),
        mobileContext = AnalyticsEvents.AnalyticsContext.serviceSelection(),
        screenName = AnalyticsEvents.ScreenNames.book()
    )

    // viewData and user are observed as state, so the sheet updates while it is open. The service
    // reads as an empty ServiceItem until viewData has a value. users is passed on as an empty
    // list when it is null.
    showAsBottomSheet(
        bottomSheetTag = "serviceSelectionBottomSheet",
        content = { dismiss ->
            val service = viewData.observeAsState(initial = ServiceItem())
            val userData = user.observeAsState()
            ServiceSelectionBottomSheet(
                serviceItem = service,
                familyAccountUser = userData,
                relatedUsersExist = hasRelatedUsers,
                onSelectServiceClicked = {
                    onShowUserSelectionClick()
                    dismiss()
                    showUserSelectionBottomSheet(
                        users = users.orEmpty(),
                        onUserSelected = { userId ->
                            onUserSelected(userId)
                            showServiceSelectionBottomSheet(
                                viewData = viewData,
                                user = user,
                                users = users,
                                hasRelatedUsers = hasRelatedUsers,
                                showDuration = showDuration,
                                onShowUserSelectionClick = onShowUserSelectionClick,
                                onUserSelected = onUserSelected,
                                onPrimaryButtonClick = onPrimaryButtonClick
                            )
                        }
                    )
                },
                onSelectFromUpcomingClicked = {
                    onPrimaryButtonClick()
                    dismiss()
                }
            )
        }
    )
}

/**
 * Choosing a user calls onUserSelected before dismissing, so whatever the caller opens from that
 * callback is requested while this sheet is still up.
 */
fun Fragment.showUserSelectionBottomSheet(
    users: List<FamilyAccountUser>,
    onUserSelected: (IdentityUserId) -> Unit
) {
    showAsBottomSheet(
        bottomSheetTag = "userSelectionBottomSheet",
        content = { dismiss ->
            UserSelectionBottomSheet(
                users = users,
                onUserSelected = { userId ->
                    onUserSelected(userId)
                    dismiss()
                }
            )
        }
    )
}

// Add note functionality
fun Fragment.showAddNoteBottomSheet(
    note: String,
    onSaveClick: (note: String) -> Unit
) {
    // The sheet starts from the given note. Save passes the edited text up and then closes the
    // sheet.
    showAsBottomSheet(
        content = { dismiss ->
            AddNoteBottomSheet(
                note = note,
                onSaveClick = {
                    onSaveClick(it)
                    dismiss()
                }
            )
        }
    )
}

fun Fragment.showAppointmentConfirmationBottomSheet(
    appointment: Appointment?,
    firstName: String?,
    hideAddToCalendar: Boolean,
    isAppointmentReservation: Boolean,
    showDuration: Boolean,
    showStaffName: Boolean,
    onAddToCalendarClick: () -> Unit,
    onDismiss: () -> Unit,
) {
    // onDismiss is handed to showAsBottomSheet as its dismiss callback, while the close button
    // uses the sheet's own dismiss function. The success state is built inside the content from
    // the arguments given here.
    showAsBottomSheet(
        onBottomSheetDismiss = onDismiss,
        content = { dismissBottomSheet ->
            val state = BookingSuccessBottomSheetState(
                BookingState.AppointmentState(appointment, firstName),
                hideAddToCalendar = hideAddToCalendar,
                isAppointmentReservation = isAppointmentReservation,
                showDuration = showDuration,
                showStaffName = showStaffName,
            )
            BookingSuccessAppointmentBottomSheet(
                state = state,
                onAddToCalendarClick = onAddToCalendarClick,
                onCloseClick = dismissBottomSheet
            )
        }
    )
}

/**
 * Checkout timing is handled before the sheet is shown. The shareable sheet is chosen only for a
 * class booking with showInviteAFriend set; any other state gets the plain confirmation.
 */
fun Fragment.showBookingConfirmation(
    state: BookingSuccessBottomSheetState,
    onShareClick: () -> Unit = {},
    onAddToCalendarClick: () -> Unit = {},
    onDismiss: () -> Unit = {}
) {
    // The checkout timer is stopped only when the flag is on and a timer is running. stopTimer may
    // return null, in which case nothing is logged.
    if (DevelopmentFlags.PERFORMANCE_METRICS_INTRODUCTION.isEnabled()) {
        val metricsName = MetricsName.CHECKOUT_STANDARD
        if (MetricsTracker.isTracking(metricsName)) {
            // Recorded as a success because a confirmation is being shown.
            val checkoutMetricsTimer = MetricsTracker.stopTimer(System.currentTimeMillis(), metricsName)
            if (checkoutMetricsTimer != null) {
                // The success value is added before the timer is logged, so the logged metric
                // carries it.
                checkoutMetricsTimer.addValue(AdditionalValuesKeys.IS_SUCCESS.key, true)
                AnalyticsLogger.logMetrics(metricsName, checkoutMetricsTimer)
            }
        }
    }
    // The sheet is shown whether or not a timer was stopped and logged.
    showAsBottomSheet(
        onBottomSheetDismiss = onDismiss,
        content = { dismissBottomSheet ->
            if (state.type is BookingState.ClassState && state.showInviteAFriend) {
                // The only branch that receives onShareClick.
                BookingSuccessShareableBottomSheet(
                    state = state,
                    onShareClick = onShareClick,
                    onAddToCalendarClick = onAddToCalendarClick,
                    onCloseClick = dismissBottomSheet
                )
            } else {
                // The plain sheet offers no share action, so onShareClick goes unused for
                // appointments and for classes without invite-a-friend.
                BookingSuccessBottomSheet(
                    state = state,
                    onAddToCalendarClick = { onAddToCalendarClick() },
                    onCloseClick = dismissBottomSheet
                )
            }
        }
    )
}

/**
 * The Activity variant has no animation dialog: share calls onShareClick directly. Book another
 * runs the caller's handler and then closes the sheet through the dismiss function passed to the
 * content.
 */
fun Activity.showClassCountMilestoneDetails(
    milestone: Milestone,
    onShareClick: () -> Unit,
    onBookAnotherClass: () -> Unit
) {
    showBottomSheetInActivity(
        content = {
            MilestoneDetailsView(
                milestone = milestone,
                onShareClick = onShareClick,
                onBookAnotherClass = {
                    onBookAnotherClass()
                    it()
                },
                onCloseClick = it
            )
        }
    )
}

/**
 * The lint suppression covers state created outside remember in this function's content.
 */
@SuppressLint("UnrememberedMutableState")
fun Fragment.showBookingOptions(
    viewState: StateFlow<BookingOptionsState>,
    onShowUserSelectionClick: () -> Unit,
    onUserSelected: (IdentityUserId) -> Unit,
    onBackPressed: () -> Unit,
    onOpenPOPassSelectionClick: () -> Unit,
    onPricingOptionSelected: (ClassBookingSheetEvent) -> Unit,
    onPrimaryButtonClick: () -> Unit,
) {
    // The sheet follows viewState. Reaching Dismissed calls dismissMe from composition, so the
    // view model can close the sheet without a user tap.
    showAsBottomSheet(
        content = { dismissMe ->
            val state by viewState.collectAsState()

            if (state == BookingOptionsState.Dismissed) {
                dismissMe()
            } else {
                // Every state other than Dismissed is drawn by ClassBookingBottomSheets.
                // onPricingOptionSelected receives every sheet event, not only pricing choices.
                ClassBookingBottomSheets(
                    viewState = state,
                    onShowUserSelectionClick = onShowUserSelectionClick,
                    onShowPOPassesPicker = onOpenPOPassSelectionClick,
                    onUserSelected = onUserSelected,
                    onBackPressed = onBackPressed,
                    onSheetEvent = onPricingOptionSelected,
                    onPrimaryButtonClick = onPrimaryButtonClick
                )

            }
        }
    )
}

/**
 * Shows a list of options to the user as a bottom sheet for filter.
 */
fun Fragment.showAppointmentFilterPicker(
    filterViewModel: AppointmentFilterViewModel,
    onFilterChanged: (selectedStaffDomains: List<StaffDomain>) -> Unit
) {
    // FilterState is built from the view model's staff lists inside the content. Cancel only
    // dismisses. Apply reports the chosen staff and then dismisses.
    showAsBottomSheet(
        content = { dismiss ->
            val filterState = FilterState(
                getStaffDomainList = filterViewModel.staffDomains,
                getSelectedStaffDomains = filterViewModel.selectedStaffDomains
            )
            FilterView(
                viewState = filterState,
                onCancel = { dismiss() },
                onApply = { staffDomains ->
                    onFilterChanged(staffDomains)
                    dismiss()
                }
            )
        }
    )
}
