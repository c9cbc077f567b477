/*
 * Shows a list of scheduled visits that ProfileScheduleViewModel loads, and lets the user cancel,
 * rate, review, open livestreams or navigate from each row. onViewCreated builds
 * ProfileScheduleVisitAdapter with four click listeners and attaches it. It then observes loading,
 * visit results and livestream state, and reloads when UserViewModel's selected user changes or a
 * refresh is requested. A cancel action goes from handleCancellation through a confirmation dialog
 * into cancelVisit, which logs attempt, success or failure analytics and removes the row on
 * success. An objectId argument, set by newInstance from a deeplink, opens the rate/review dialog
 * once for the single matching item after the first visit list arrives.
 */
package com.weldaza.fma.feature.profile

import analytics.AnalyticsEvents.ActionBy
import analytics.AnalyticsEvents.AnalyticsContext
import analytics.AnalyticsEvents.BreadcrumbRegion
import analytics.AnalyticsEvents.ScreenNames
import analytics.logAppointmentCancel
import analytics.logClassCancel
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.weldaza.fma.R
import com.weldaza.fma.core.data.remote.exception.ServiceException
import com.weldaza.fma.core.domain.BookingItem
import com.weldaza.fma.core.domain.CancellabilityStatus
import com.weldaza.fma.core.domain.ClassDetailsEntity
import com.weldaza.fma.core.domain.ContentFormat
import com.weldaza.fma.core.domain.VisitEntity
import com.weldaza.fma.core.flags.DevelopmentFlags
import com.weldaza.fma.core.functional.Result2
import com.weldaza.fma.exception.ApplicationException
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import com.weldaza.fma.feature.performancemetrics.presentation.state.PerformanceMetricsScreenArgs
import com.weldaza.fma.feature.profile.presentation.ExploreActionState
import com.weldaza.fma.feature.profile.presentation.LivestreamState
import com.weldaza.fma.feature.profile.presentation.LoadState
import com.weldaza.fma.feature.profile.presentation.PreviousVisitView
import com.weldaza.fma.feature.profile.presentation.ScheduleItem2
import com.weldaza.fma.util.ConsumerCheckInHelper
import com.weldaza.fma.views.fragments.dialogs.RateReviewDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mindbodyonline.contracts.interfaces.TaskCallback
import com.mindbodyonline.domain.ProgramType
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog
import customtabs.branded
import databinding.ProfileScheduleBinding
import dialogs.AlertDialogBuilder
import errors.displayError
import logging.AppLogger
import matching.ScheduleItemMatcher
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import tracking.CancellationLabels
import tracking.ConfirmationDialogState
import visitactions.VisitActionState
import visits.isWaitlisted

/**
 * The layout is inflated through the Fragment constructor argument; onViewCreated only binds to
 * it.
 */
class ProfileScheduleFragment : Fragment(R.layout.profile_schedule) {

    private val scheduleViewModel: ProfileScheduleViewModel by viewModel()
    /**
     * Koin's sharedViewModel scopes this to the activity, so the selected user and the refresh
     * flag are shared with other fragments of that activity.
     */
    private val userViewModel by sharedViewModel<UserViewModel>()
    /**
     * Assigned in onViewCreated. Every listener and observer that reads it is registered there,
     * after the assignment.
     */
    private lateinit var visitAdapter: ProfileScheduleVisitAdapter
    /**
     * Set in onViewCreated; scrollToTop reads it through safe calls, so it does nothing while this
     * is null.
     */
    private var binding: ProfileScheduleBinding? = null
    /**
     * One-shot flag: set in onViewCreated when an objectId is expected, and cleared by the first
     * submitVisits so later refreshes don't reopen the dialog.
     */
    private var shouldSelectObjectId = false

    /**
     * Replaces the adapter contents with the new list. On the first list after view creation, it
     * also tries to open the rate/review dialog for a deeplinked item.
     */
    private fun submitVisits(presentationState: List<ScheduleItem2>) {
        visitAdapter.clear()
        visitAdapter.submit(presentationState)

        if (shouldSelectObjectId) {
            shouldSelectObjectId = false
            // Bundle.getLong yields 0 for a missing key, so this only returns when there are no
            // arguments at all.
            val objectId = arguments?.getLong("objectId") ?: return
            // Arguments outlive the view; removing the key makes a recreated view read 0 in
            // onViewCreated and keep the flag false.
            arguments?.remove("objectId")
            // Example: objectId 42 with exactly one matching item opens that item's dialog; no
            // match or two matches open nothing.
            val candidates = presentationState.filter { ScheduleItemMatcher.matches(it, objectId) }
            if (candidates.size == 1) {
                // No index is passed, so the dialog callback redraws the whole list instead of one
                // row.
                showRateReviewDialog(candidates[0], null)
            }
        }
    }

    /**
     * The safe cast means nothing is selected when the activity has no BottomNavigationView with
     * that id.
     */
    private fun selectBottomTab() {
        val bottomNavigation = requireActivity().findViewById<View>(R.id.bottomNavigation) as? BottomNavigationView
        bottomNavigation?.selectedItemId = R.id.menuExplore
    }

    /**
     * Called by the adapter for explore actions; Explore switches the bottom tab and None is only
     * logged.
     */
    private val exploreActionListener = { state: ExploreActionState ->
        when (state) {
            is ExploreActionState.Explore -> selectBottomTab()
            ExploreActionState.None -> AppLogger.info("No action clicked")
        }
    }

    /**
     * itemIndex is the adapter position of the tapped row; each branch uses it to read the item
     * back from visitAdapter and to redraw or remove that row.
     */
    private val visitActionListener = { state: VisitActionState, itemIndex: Int ->
        when (state) {
            is VisitActionState.Cancel -> {
                handleCancellation(state.cancellabilityStatus, itemIndex)
            }

            is VisitActionState.Rate,
            is VisitActionState.Review,
            -> showRateReviewDialog(null, itemIndex)
            is VisitActionState.Livestream -> {
                openLivestream(state.url, itemIndex)
            }
            VisitActionState.None -> {
                AppLogger.info("No action clicked")
            }
        }
    }

    /**
     * Opens the details screen that matches the booking type; details of any other type fall
     * through the when and do nothing.
     */
    private val visitClickListener = { item: VisitEntity ->
        val details = item.details
        when {
            details is BookingItem.AppointmentItem -> findNavController()
                .navigate(
                    ProfileScheduleDirections.appointmentDetails(
                        item.siteVisitId,
                        item.location.id,
                        item.location.name,
                        ScreenNames.profileSchedule(),
                    ),
                )

            // Classes are addressed by class instance id plus the location's site id widened to
            // Long; appointments use the site visit id.
            details is BookingItem.ClassItem -> findNavController()
                .navigate(
                    ProfileScheduleDirections.classDetails(
                        details.classDetails.classInstanceId,
                        item.location.id,
                        item.location.siteId.toLong(),
                        item.location.name,
                        ScreenNames.profileSchedule(),
                    ),
                )
        }
    }

    private fun openLivestreamInBrowser(livestreamUri: Uri) {
        // A null context, as when the fragment is detached, skips opening the Custom Tab.
        context?.let {
            CustomTabsIntent.Builder()
                .branded(it)
                .build()
                .apply { launchUrl(it, livestreamUri) }
        }
    }

    private fun openLivestream(
        livestreamUrl: String,
        itemIndex: Int,
    ) {
        // Non-visit rows are ignored. The callback flips the row's livestreamLoading flag and
        // redraws only that row, so its spinner follows the loading state.
        val visit = visitAdapter.getItem(itemIndex) as? ScheduleItem2.Visit ?: return
        scheduleViewModel.startLivestream(visit.visitEntity, livestreamUrl) { loading ->
            visit.livestreamLoading = loading
            visitAdapter.notifyItemChanged(itemIndex)
        }
    }

    /**
     * Logs appointment cancellation analytics for attempts, successes and failures alike, with the
     * stage passed as type. The details are cast to AppointmentItem without a check, so this must
     * only receive APPOINTMENT visits. hasNotes is true when the appointment notes are non-empty.
     */
    private fun logAppointmentCancelError(
        type: String?,
        visitEntity: VisitEntity,
        isLateCancellation: Boolean,
        error: String?,
    ) {
        logAppointmentCancel(
            breadcrumbRegion = BreadcrumbRegion.appointmentCancel(),
            breadcrumbType = NewRelicLog.BreadcrumbType.FEATURE,
            breadcrumbTag = ScreenNames.profileSchedule(),
            actionBy = ActionBy.currentUser(),
            label = if (isLateCancellation) CancellationLabels.late() else CancellationLabels.standard(),
            type = type,
            error = error,
            amount = 2,
            timezone = visitEntity.dateTime.timeZone,
            null,
            hasNotes = (visitEntity.details as BookingItem.AppointmentItem).appointmentDetails.notes.isNotEmpty(),
            duration = visitEntity.dateTime.duration,
            null,
        )
    }

    /**
     * Logs class or enrollment cancellation analytics at any stage, and waitlist status picks both
     * the analytics context and the amount. The is checks before each cast make non-class details
     * give false for hasNotes and isLateCancel instead of throwing. Those two values come from the
     * content format and the spot reservation; isLateCancellation only chooses the label.
     */
    private fun logClassCancelError(
        type: String?,
        visitEntity: VisitEntity,
        isLateCancellation: Boolean,
        error: String?,
    ) {
        logClassCancel(
            breadcrumbRegion = BreadcrumbRegion.classCancel(),
            breadcrumbType = NewRelicLog.BreadcrumbType.FEATURE,
            analyticsContext = if (visitEntity.isWaitlisted) {
                AnalyticsContext.waitlist()
            } else {
                AnalyticsContext.standard()
            },
            breadcrumbTag = ScreenNames.profileSchedule(),
            actionBy = ActionBy.currentUser(),
            label = if (isLateCancellation) CancellationLabels.late() else CancellationLabels.standard(),
            type = type,
            error = error,
            amount = if (visitEntity.isWaitlisted) 13 else 2,
            timezone = visitEntity.dateTime.timeZone,
            null,
            hasNotes = visitEntity.details is BookingItem.ClassItem &&
                (visitEntity.details as BookingItem.ClassItem).classDetails.contentFormatEntity
                is ContentFormat.LorrenorLivestream,
            isLateCancel = visitEntity.details is BookingItem.ClassItem &&
                (visitEntity.details as BookingItem.ClassItem).classDetails.spotReservation != null,
            isByCredit = visitEntity.programType == ProgramType.ENROLLMENT,
            duration = visitEntity.dateTime.duration,
        )
    }

    /**
     * Plain message dialog with one OK button; requireContext throws if the fragment is not
     * attached.
     */
    private fun showErrorDialog(message: String) {
        AlertDialogBuilder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * Chooses the dialog for a cancel action from the program type and the cancellability status.
     * The row at itemIndex must be a Visit, because the hard cast throws otherwise. Program types
     * other than the three handled do nothing.
     */
    private fun handleCancellation(cancellabilityStatusEntity: CancellabilityStatus, itemIndex: Int) {
        val visit = visitAdapter.getItem(itemIndex) as ScheduleItem2.Visit
        val visitEntity = visit.visitEntity
        when (visitEntity.programType) {
            ProgramType.APPOINTMENT -> {
                when (cancellabilityStatusEntity) {
                    CancellabilityStatus.Allowed -> {
                        val positiveText = getString(R.string.cancel_booking_button_text)
                        val message = getString(R.string.appointment_cancel_message, visitEntity.name)
                        showCancelDialog(positiveText, message, visit, visitEntity, itemIndex, false)
                    }
                    // Restricted means a late cancellation: the late button label and message are
                    // used, and isLateCancellation is passed as true.
                    CancellabilityStatus.Restricted -> {
                        val positiveText = getString(R.string.late_cancel_booking_button_text)
                        val message = getString(R.string.class_late_cancel_message)
                        showCancelDialog(positiveText, message, visit, visitEntity, itemIndex, true)
                    }
                    // Locked visits can't be cancelled here. The user is offered a call to the
                    // studio, and a failure is logged at once with no attempt logged before it.
                    CancellabilityStatus.Locked -> {
                        showCallStudioDialog(visitEntity.location.phoneNumber)
                        logAppointmentCancelError(
                            ConfirmationDialogState.failure(),
                            visitEntity,
                            isLateCancellation = false,
                            "Cancel class error - Not cancellable",
                        )
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
            ProgramType.ENROLLMENT,
            ProgramType.CLASS,
            -> {
                // Waitlist is checked first, so a waitlisted class always gets the leave-waitlist
                // dialog with isLateCancellation false, even when its status is Restricted or
                // Locked. Statuses not matched by any branch do nothing.
                when {
                    visitEntity.isWaitlisted -> {
                        val positiveText = getString(R.string.leave_waitlist_button_text)
                        val message = getString(R.string.class_leave_waitlist_warning_msg, visitEntity.name)
                        showCancelDialog(positiveText, message, visit, visitEntity, itemIndex, false)
                    }
                    cancellabilityStatusEntity == CancellabilityStatus.Allowed -> {
                        val positiveText = getString(R.string.cancel_booking_button_text)
                        val message = getString(R.string.class_cancel_warning_msg, visitEntity.name)
                        showCancelDialog(positiveText, message, visit, visitEntity, itemIndex, false)
                    }
                    cancellabilityStatusEntity == CancellabilityStatus.Restricted -> {
                        val positiveText = getString(R.string.late_cancel_booking_button_text)
                        val message = getString(R.string.class_late_cancel_message)
                        showCancelDialog(positiveText, message, visit, visitEntity, itemIndex, true)
                    }
                    cancellabilityStatusEntity == CancellabilityStatus.Locked -> {
                        showCallStudioDialog(visitEntity.location.phoneNumber)
                        logClassCancelError(
                            ConfirmationDialogState.failure(),
                            visitEntity,
                            isLateCancellation = false,
                            "Cancel class error - Not cancellable",
                        )
                    }
                }
            }
            else -> Unit
        }
    }

    /**
     * Nothing is cancelled until the positive button is tapped, and the negative button only
     * dismisses. Without a context no dialog is shown.
     */
    private fun showCancelDialog(
        positiveButtonLabel: String,
        message: String,
        visitEntityState: ScheduleItem2.Visit,
        visitEntity: VisitEntity,
        itemIndex: Int,
        isLateCancellation: Boolean,
    ) {
        context?.let {
            AlertDialogBuilder(it)
                .setMessage(message)
                .setPositiveButton(positiveButtonLabel) { _: DialogInterface?, _: Int ->
                    cancelVisit(visitEntity, isLateCancellation, visitEntityState, itemIndex)
                }.setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    /**
     * Every error is logged. ApplicationException messages appear in a dialog, with an empty
     * message when null; other errors are shown through displayError only while the fragment is
     * visible.
     */
    private fun showError(error: Throwable) {
        AppLogger.error(error, "Something went wrong")
        if (error is ApplicationException) {
            showErrorDialog(error.message ?: "")
        } else if (isVisible) {
            displayError(activity, error)
        }
    }

    /**
     * Logs the attempt, starts the cancel in the view model, and handles its single result from
     * the returned LiveData. The row's cancelling flag follows the loading callback, so the
     * adapter can show progress on that row.
     */
    private fun cancelVisit(
        visitEntity: VisitEntity,
        isLateCancellation: Boolean,
        visitEntityState: ScheduleItem2.Visit,
        itemIndex: Int,
    ) {
        when (visitEntity.programType) {
            ProgramType.APPOINTMENT -> {
                logAppointmentCancelError(
                    ConfirmationDialogState.attempt(),
                    visitEntity,
                    isLateCancellation,
                    null,
                )
            }
            ProgramType.ENROLLMENT,
            ProgramType.CLASS,
            -> {
                logClassCancelError(
                    ConfirmationDialogState.attempt(),
                    visitEntity,
                    isLateCancellation,
                    null,
                )
            }
            else -> Unit
        }
        // The loading callback redraws just the affected row each time the state changes.
        val cancelVisitLiveData = scheduleViewModel.cancelVisit(visitEntity) { loading ->
            visitEntityState.cancelling = loading
            visitAdapter.notifyItemChanged(itemIndex)
        }
        // Tied to the view lifecycle, so no result is delivered after the view is destroyed.
        cancelVisitLiveData.observe(
            viewLifecycleOwner,
            FunctionObserver {
                when (it) {
                    is Result2.Success -> {
                        // Raises the shared refresh flag, which the refreshRequested observer in
                        // onViewCreated answers with a reload.
                        userViewModel.setRefreshRequested(true)
                        // The row is removed locally first, so it disappears without waiting for
                        // the reload.
                        visitAdapter.removeItem(itemIndex)
                        visitAdapter.notifyItemRemoved(itemIndex)
                        when (visitEntity.programType) {
                            ProgramType.ENROLLMENT,
                            ProgramType.CLASS,
                            -> {
                                logClassCancelError(
                                    ConfirmationDialogState.success(),
                                    visitEntity,
                                    isLateCancellation,
                                    null,
                                )
                                val classItem = visitEntity.details
                                // Check-in starts only when the development flag is on and the
                                // visit is a class; toInt keeps just the low 32 bits of the class
                                // instance id.
                                if (DevelopmentFlags.LOCATION_GATED_CONSUMER_CHECK_IN.isEnabled() &&
                                    classItem is BookingItem.ClassItem
                                ) {
                                    val context = requireContext()
                                    ConsumerCheckInHelper.startCheckIn(
                                        context = context,
                                        classId = classItem.classDetails.classInstanceId.toInt(),
                                        locationId = visitEntity.location.id,
                                    )
                                }
                            }
                            ProgramType.APPOINTMENT -> {
                                logAppointmentCancelError(
                                    ConfirmationDialogState.success(),
                                    visitEntity,
                                    isLateCancellation,
                                    null,
                                )
                            }
                            else -> Unit
                        }
                    }
                    is Result2.Failure -> {
                        // Service errors are replaced by a generic message wrapped in
                        // ApplicationException, which sends them to the dialog branch of
                        // showError.
                        if (it.error is ServiceException) {
                            showError(ApplicationException(getString(R.string.regular_error)))
                        } else {
                            showError(it.error)
                        }
                        when (visitEntity.programType) {
                            ProgramType.ENROLLMENT,
                            ProgramType.CLASS,
                            -> {
                                logClassCancelError(
                                    ConfirmationDialogState.failure(),
                                    visitEntity,
                                    isLateCancellation,
                                    "Cancel ${visitEntity.programType.getName()} error - ${it.error.message}",
                                )
                            }
                            ProgramType.APPOINTMENT -> {
                                logAppointmentCancelError(
                                    ConfirmationDialogState.failure(),
                                    visitEntity,
                                    isLateCancellation,
                                    "Cancel ${visitEntity.programType.getName()} error - ${it.error.message}",
                                )
                            }
                            else -> Unit
                        }
                    }
                }
                // After the first result, all observers owned by this view lifecycle are removed
                // from the LiveData, so each cancel is handled once.
                cancelVisitLiveData.removeObservers(viewLifecycleOwner)
            },
        )
    }

    /**
     * Tells the user the booking must be cancelled by phone; the positive button opens the dialer
     * with the studio number.
     */
    private fun showCallStudioDialog(phoneNumber: String) {
        context?.let {
            AlertDialogBuilder(it)
                .setMessage(getString(R.string.cancel_online_message_template, phoneNumber))
                .setPositiveButton(R.string.contact_studio) { dialog: DialogInterface?, which: Int ->
                    dialPhoneNumber(phoneNumber, dialog, which)
                }.setNegativeButton(R.string.cancel, null)
                .show()
        }
    }

    private fun dialPhoneNumber(
        phoneNumber: String,
        dialog: DialogInterface?,
        which: Int,
    ) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call itself.
        val dial = Intent().apply {
            action = Intent.ACTION_DIAL
            data = Uri.parse("tel: $phoneNumber")
        }
        startActivity(dial)
    }

    /**
     * Resolves the visit either from an item passed directly, as in the deeplink path, or from an
     * adapter position. Anything that is not a visit, or a missing index, shows nothing. The
     * current rating is passed only when ratingState is Loaded.
     */
    private fun showRateReviewDialog(visitEntityState: ScheduleItem2?, index: Int? = null) {
        val item: ScheduleItem2.Visit?

        if (visitEntityState != null) {
            item = visitEntityState as? ScheduleItem2.Visit
            if (item == null) return
        } else {
            if (index == null) return
            item = visitAdapter.getItem(index) as? ScheduleItem2.Visit
            if (item == null) return
        }
        val visitEntity = item.visitEntity

        RateReviewDialog.newInstance(
            visitEntity,
            (visitEntity.ratingState as? LoadState.Loaded)?.result,
        ).apply {
            setCallback(
                object : TaskCallback<ClassDetailsEntity>() {
                    override fun onTaskComplete(result: ClassDetailsEntity?) {
                        // The dialog's result is stored on the visit itself, Loaded when present
                        // and Idle when null, so the next bind of that row shows it.
                        visitEntity.ratingState = if (result != null) {
                            LoadState.Loaded(result)
                        } else {
                            LoadState.Idle
                        }
                        // With a known position only that row is redrawn; the deeplink path has
                        // none, so the whole list is redrawn.
                        if (index != null) {
                            visitAdapter.notifyItemChanged(index)
                        } else {
                            visitAdapter.notifyDataSetChanged()
                        }
                    }
                },
            )
            // Shown through the activity's fragment manager under the tag "RateReviewDialog"; with
            // no activity the dialog is not shown.
            this@ProfileScheduleFragment.activity?.supportFragmentManager?.let { this.show(it, "RateReviewDialog") }
        }
    }

    /**
     * Public entry for the host: smooth-scrolls to the first item, and does nothing before the
     * view is created.
     */
    fun scrollToTop() {
        binding?.scheduleList?.smoothScrollToPosition(0)
    }

    /**
     * Reloads every time the fragment starts. On first display onViewCreated has already called
     * refresh, so both calls run.
     */
    override fun onStart() {
        super.onStart()
        scheduleViewModel.refresh()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The adapter must exist before any observer is registered, because submitVisits and the
     * listeners read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = ProfileScheduleBinding.bind(view).also { this.binding = it }

        // Example: no arguments give null and set the flag; arguments without objectId give 0 and
        // clear it; objectId 42 sets it.
        val objectIdArg = arguments?.getLong("objectId")
        shouldSelectObjectId = objectIdArg != 0L

        // Starts empty; the first successful visitsResult fills it through submitVisits.
        visitAdapter = ProfileScheduleVisitAdapter(view.context, emptyList())
        visitAdapter.setListeners(
            visitClickListener,
            visitActionListener,
            exploreActionListener,
            viewMetricsClickListener,
        )

        binding.scheduleList.apply {
            adapter = visitAdapter
        }

        binding.refreshLayout.setOnRefreshListener { scheduleViewModel.refresh() }

        // While loading, the list is hidden and the pull-to-refresh spinner shows; both flip back
        // when loading ends.
        scheduleViewModel.isLoading.observe(
            viewLifecycleOwner,
            FunctionObserver {
                binding.scheduleList.isVisible = !it
                binding.refreshLayout.isRefreshing = it
            },
        )
        scheduleViewModel.visitsResult.observe(
            viewLifecycleOwner,
            FunctionObserver {
                when (it) {
                    is Result2.Success -> submitVisits(it.value)
                    is Result2.Failure -> showError(it.error)
                }
            },
        )
        scheduleViewModel.livestreamState.observe(
            viewLifecycleOwner,
            FunctionObserver {
                when (it) {
                    is LivestreamState.Available -> {
                        openLivestreamInBrowser(it.uri)
                    }
                    LivestreamState.Ended -> {
                        showErrorDialog(getString(R.string.live_stream_ended))
                    }
                    LivestreamState.TooEarly -> {
                        showErrorDialog(getString(R.string.live_stream_too_early))
                    }
                }
            },
        )
        // Any emission reloads, including the current value that LiveData delivers when this
        // observer becomes active.
        userViewModel.selectedUser.observe(
            viewLifecycleOwner,
            FunctionObserver {
                scheduleViewModel.refresh()
            },
        )
        // Only true triggers a reload; the flag is not reset here.
        userViewModel.refreshRequested.observe(
            viewLifecycleOwner,
            FunctionObserver {
                if (it) {
                    scheduleViewModel.refresh()
                }
            },
        )
        // Initial load for this view.
        scheduleViewModel.refresh()
    }

    /**
     * Declared after onViewCreated but initialized with the other properties at construction, so
     * it is ready when the listeners are set. Missing visit metrics pass 0 as the metric id and
     * null as the activity.
     */
    private val viewMetricsClickListener = { previousVisitView: PreviousVisitView ->
        findNavController()
            .navigate(
                ProfileScheduleDirections.performanceMetrics(
                    PerformanceMetricsScreenArgs(
                        visitId = previousVisitView.id,
                        visitMetricId = previousVisitView.visitMetrics?.id ?: 0,
                        name = previousVisitView.name,
                        description = previousVisitView.description,
                        location = previousVisitView.location,
                        category = previousVisitView.category,
                        instructor = previousVisitView.instructor,
                        activity = previousVisitView.visitMetrics?.activity,
                    ),
                ),
            )
    }

    companion object {
        /**
         * Builds the fragment from a deeplink URI, and the arguments bundle is always set. A null
         * URI or a missing value leaves the bundle empty, so onViewCreated reads 0 and attempts no
         * dialog.
         */
        fun newInstance(deeplinkDataUri: Uri?): Fragment {
            // An objectId that is present but not numeric is ignored.
            val objectId = deeplinkDataUri?.getQueryParameter("objectId")?.toLongOrNull()
            return ProfileScheduleFragment().apply {
                arguments = Bundle().apply {
                    if (objectId != null) {
                        putLong("objectId", objectId)
                    }
                }
            }
        }
    }
}
