package com.weldaza.fma.feature.book

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.weldaza.fma.R
import com.weldaza.fma.feature.book.presentation.ClassActionEvent
import com.weldaza.fma.feature.book.presentation.ClassMessage
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import app.binding.FragmentClassDetailBinding
import com.weldaza.fma.core.domain.UserCalendarEntity
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDetailViewModel
import com.mindbodyonline.gatekeeper.GateKeeper
import com.weldaza.fma.core.domain.BookingStatus
import org.koin.androidx.viewmodel.ext.android.viewModel
import pairs.CoordinatePairs

/** The arguments the Book tab opens a class with. */
data class ClassDetailFragmentArgs(
    val classId: Long,
    val siteId: Long,
    val region: String?,
    val isEnrollment: Boolean,
    val isModal: Boolean,
) {
    /** The line under the title: where the class is held. */
    val subtitle: String? get() = region

    companion object {
        fun fromBundle(bundle: Bundle) = ClassDetailFragmentArgs(
            classId = bundle.getLong("classInstanceId"),
            siteId = bundle.getLong("siteId"),
            region = bundle.getString("region"),
            isEnrollment = bundle.getBoolean("isEnrollment"),
            isModal = bundle.getBoolean("isModal"),
        )
    }
}

/** One class: what it is, when and where, who teaches, the spots and the client's booking. */
class ClassDetailFragment : Fragment() {
    private val viewModel: ClassDetailViewModel by viewModel()
    private var binding: FragmentClassDetailBinding? = null

    fun viewModelOf(): ClassDetailViewModel = viewModel

    fun argsOf(): ClassDetailFragmentArgs = ClassDetailFragmentArgs.fromBundle(requireArguments())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentClassDetailBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.viewModel = viewModel
        binding.topBar.setContent { TopBarContent(this) }
        binding.staff.staffAvatar.setContent { StaffAvatarContent(this)() }
        binding.primaryAction.setOnClickListener { viewModel.onPrimaryAction() }
        binding.secondaryAction.setOnClickListener { viewModel.onSecondaryAction() }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = binding ?: return
        val rebind = { _: Any? ->
            val classEntity = viewModel.headerViewModel.classEntity.value
            binding.spotReservation.classEntity = classEntity
            val chip = classEntity?.bookingStatusChip()
            binding.user.statusChip.setContent { chip?.let { ThemedStatusChip(it) } }
            val booked = classEntity?.bookabilityState is BookingStatus.Booked
            val successState = BookingSuccessActionState(booked, viewModel.calendarEnabled.value == true, showInviteAFriend = booked)
            binding.root.findViewById<androidx.compose.ui.platform.ComposeView>(R.id.bookingSuccess)
                .setContent { if (booked) ThemedBookingSuccess(successState, this) }
            binding.invalidateAll()
            binding.executePendingBindings()
        }
        listOf<LiveData<*>>(
            viewModel.headerViewModel.classEntity, viewModel.locationViewModel.location, viewModel.staffViewModel.staffName,
            viewModel.staffViewModel.staffModels, viewModel.userViewModel.userTextId, viewModel.descriptionViewModel.description,
            viewModel.message, viewModel.primaryActionText, viewModel.secondaryActionText, viewModel.shouldShowStaff,
            viewModel.shouldShowDescription, viewModel.shouldShowActions, viewModel.shouldShowPrimaryAction,
            viewModel.shouldShowSecondaryAction, viewModel.calendarEnabled,
        ).forEach { it.observe(viewLifecycleOwner, rebind) }
        viewModel.staffViewModel.substituteWarning.observe(viewLifecycleOwner) {}
        viewModel.actionEvents.observe(viewLifecycleOwner) { onActionEvent(it) }
        viewModel.messageEvents.observe(viewLifecycleOwner) { it?.let { message -> showWaitlistMessage(getString(message.textRes())) } }
        GateKeeper.subscribe(requireActivity(), javaClass.simpleName, viewLifecycleOwner)
        val onPermission = PermissionResultHandler(arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR), this)
        GateKeeper.signals()[javaClass.simpleName]?.observe(viewLifecycleOwner) { it.result()?.let(onPermission) }
        viewModel.headerViewModel.addedEventIds.observe(viewLifecycleOwner) { if (it.isNotEmpty()) showWaitlistMessage(getString(R.string.calendar_added)) }
        viewModel.headerViewModel.inviteEvents.observe(viewLifecycleOwner) { firstName -> inviteAFriend(firstName) }
        viewModel.dialogAction.observe(viewLifecycleOwner) { action ->
            action ?: return@observe
            confirm(R.string.class_location_changed_title, R.string.class_location_changed_message, R.string.class_location_changed_confirm) { action() }
        }
        reload()
    }

    /** Loads the class afresh from the backend, with its booking. */
    private fun reload() {
        val args = argsOf()
        viewModel.loadClass(args.classId, args.siteId, args.isEnrollment) { viewModel.loadClassState(it) }
    }

    private fun onActionEvent(event: ClassActionEvent) {
        when (event) {
            ClassActionEvent.Action.CancelEarly ->
                confirm(R.string.class_cancel_title, R.string.class_cancel_early_message, R.string.class_action_cancel) { viewModel.cancelClass(false) }
            ClassActionEvent.Action.CancelLate ->
                confirm(R.string.class_cancel_title, R.string.class_cancel_late_message, R.string.class_action_cancel) { viewModel.cancelClass(true) }
            ClassActionEvent.Action.Waitlist ->
                confirm(R.string.class_leave_waitlist_title, R.string.class_leave_waitlist_message, R.string.class_action_leave_waitlist) { viewModel.leaveWaitlist() }
            ClassActionEvent.Action.NotSignedIn -> showWaitlistMessage(getString(R.string.class_message_sign_in))
            ClassActionEvent.Navigation.CancelSuccess -> { showWaitlistMessage(getString(R.string.class_cancelled)); reload() }
            ClassActionEvent.Action.WaitlistCancelled -> { showWaitlistMessage(getString(R.string.class_waitlist_left)); reload() }
            is ClassActionEvent.Navigation.WaitlistConfirmation -> { showWaitlistMessage(getString(R.string.class_waitlist_joined)); reload() }
            is ClassActionEvent.Booking.Confirmed -> showWaitlistMessage(getString(R.string.class_booked))
            is ClassActionEvent.Action.Message -> showWaitlistMessage(getString(event.message.textRes()))
            else -> Unit
        }
    }

    private fun confirm(title: Int, message: Int, confirmLabel: Int, onConfirm: () -> Unit) {
        AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
            .setPositiveButton(confirmLabel) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.class_keep) { _, _ -> viewModel.clearDialogAction() }
            .show()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /** Shares the class's name, place, time and web link. */
    fun shareClass() {
        val data = viewModel.getShareData(viewModel.buildBookingDeepLink("", "", "")) ?: return
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, data.text), data.title))
    }

    /** Invites a friend: shares the class's text with a link that names the inviting user. */
    private fun inviteAFriend(firstName: String) {
        val data = viewModel.getShareData(viewModel.buildBookingDeepLink(firstName, "", "")) ?: return
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, data.text), data.title))
    }

    /** Asks for calendar access (write, then read); the answer comes back through [PermissionResultHandler]. */
    fun requestAddToCalendar() = GateKeeper.requestPermission(
        this, CoordinatePairs.of(Manifest.permission.WRITE_CALENDAR, getString(R.string.permission_request_utility_rationale_message_calendar)),
    )

    fun addToCalendar(calendarId: Long) = viewModel.headerViewModel.addToCalendar(calendarId)

    /** Several (or no) device calendars: the first writable one is used. */
    fun chooseCalendar(calendars: List<UserCalendarEntity>) {
        calendars.firstOrNull()?.let { addToCalendar(it.id) }
    }

    fun onPermissionDenied() = showWaitlistMessage(getString(R.string.calendar_permission_denied))

    fun showWaitlistMessage(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()

    /** The text the screen shows for a message from the view model. */
    private fun ClassMessage.textRes(): Int = when (this) {
        ClassMessage.CancelError, is ClassMessage.CancelFailed -> R.string.class_cancel_failed
        ClassMessage.WaitlistCancelFailed -> R.string.class_leave_waitlist_failed
        is ClassMessage.CheckInFailed -> R.string.class_check_in_failed
        ClassMessage.Full -> R.string.class_message_full
        else -> R.string.class_booking_failed
    }

    companion object {
        fun viewModelOf(fragment: ClassDetailFragment): ClassDetailViewModel = fragment.viewModelOf()
    }
}
