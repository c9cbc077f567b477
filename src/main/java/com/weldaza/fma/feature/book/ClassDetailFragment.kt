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
import com.weldaza.fma.core.domain.ClassDateTime
import com.weldaza.fma.feature.book.presentation.ClassActionEvent
import com.weldaza.fma.feature.book.presentation.ClassMessage
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.databinding.DataBindingUtil
import app.binding.FragmentClassDetailBinding
import com.weldaza.fma.core.domain.UserCalendarEntity
import com.weldaza.fma.feature.book.presentation.viewmodel.ClassDetailViewModel
import com.weldaza.fma.feature.book.presentation.viewmodel.StandardIdRequest
import analytics.AnalyticsValues
import cart.CartResponseType
import com.weldaza.fma.views.CheckoutActivity
import com.weldaza.fma.views.viewmodels.CheckoutCartItem
import com.weldaza.fma.views.viewmodels.CheckoutNamed
import com.weldaza.fma.views.viewmodels.CheckoutType
import com.mindbodyonline.gatekeeper.GateKeeper
import com.weldaza.fma.core.domain.BookingStatus
import android.content.ComponentName
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import com.mindbodyonline.pickaspot.ui.PickASpotContract
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.core.domain.ClassEntity
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.book.classes.presentation.ClassBookingBottomSheets
import com.weldaza.fma.feature.book.classes.presentation.guestUser
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyMemberItem
import com.weldaza.fma.feature.familyaccounts.presentation.UserViewModel
import customtabs.branded
import kotlinx.coroutines.launch
import pairs.CoordinatePairs

/** The arguments the Book tab opens a class with. */
data class ClassDetailFragmentArgs(
    val classId: Long,
    val siteId: Long,
    val region: String?,
    val isEnrollment: Boolean,
    val isModal: Boolean,
    val locationId: Long = 0,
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
            locationId = bundle.getLong("locationId"),
        )
    }
}

/** One class: what it is, when and where, who teaches, the spots and the client's booking. */
class ClassDetailFragment : Fragment() {
    private val viewModel: ClassDetailViewModel by lazy {
        ClassDetailViewModelProvider(this, null, ComponentStoreOwnerProvider(this), null)() as ClassDetailViewModel
    }
    private val userViewModel: UserViewModel by lazy {
        SharedUserViewModelProvider(this, null, ActivityStoreOwnerProvider(this), null)() as UserViewModel
    }
    private val bookingStateViewModel: BookingStateViewModel by lazy { ViewModelProvider(requireActivity())[BookingStateViewModel::class.java] }
    private var binding: FragmentClassDetailBinding? = null
    private val confirmation = mutableStateOf<ConfirmationDialogState?>(null)
    private val guestBookingEnabled = mutableStateOf(false)
    private var pendingGuest: Pair<String, String>? = null
    /** The vendor's spot picker; its answer goes to the view model, then the class is read again. */
    private val pickASpot = registerForActivityResult(PickASpotContract()) { result ->
        viewModel.handlePickASpotResult(result)
        reload()
    }

    /** Told when a custom tab opened from this screen (the livestream) is hidden. */
    internal val tabNavigationCallback by lazy { TabNavigationCallback(this) }
    private var tabSession: CustomTabsSession? = null
    private var tabConnection: CustomTabsServiceConnection? = null

    fun viewModelOf(): ClassDetailViewModel = viewModel

    fun argsOf(): ClassDetailFragmentArgs = ClassDetailFragmentArgs.fromBundle(requireArguments())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<FragmentClassDetailBinding>(inflater, R.layout.fragment_class_detail, container, false)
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
            binding.spotReservation.spotReservation = viewModel.spotReservation.value.takeIf { viewModel.shouldShowSpotReservation.value == true }
            val chip = classEntity?.bookingStatusChip()
            binding.user.statusChip.setContent { chip?.let { ThemedStatusChip(it) } }
            val booked = classEntity?.bookabilityState is BookingStatus.Booked
            val successState = BookingSuccessActionState(booked, viewModel.calendarEnabled.value == true, showInviteAFriend = booked && viewModel.headerViewModel.inviteEnabled.value == true)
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
            viewModel.shouldShowSecondaryAction, viewModel.calendarEnabled, viewModel.shouldShowSpotReservation, viewModel.spotReservation,
            viewModel.headerViewModel.inviteEnabled,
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
            confirm(R.string.class_location_changed_title, R.string.class_location_changed_message, R.string.class_location_changed_confirm) {
                viewModel.switchToClassLocation(action)
            }
            OnSwitchAndBookShownAction(viewModel)()
        }
        binding.root.findViewById<ComposeView>(R.id.bookingSheet).setContent { BookingSheetContent() }
        // A class line booked with a price picked on the options sheet is paid for at checkout.
        viewModel.cartAndStatus.observe(viewLifecycleOwner) { (response, repeated) ->
            if (repeated || (response as? CartResponseType.Cart)?.cart?.purchaseItems.isNullOrEmpty()) return@observe
            val name = CheckoutNamed(viewModel.headerViewModel.classEntity.value?.name)
            val start = (viewModel.headerViewModel.classEntity.value?.dateTime as? ClassDateTime.ScheduleDateTime)?.start?.toLocalDateTime()
            startActivity(CheckoutActivity.newIntent(requireContext(), CheckoutCartItem(CheckoutType.CLASS, AnalyticsValues.ItemTypes.classType, classTypeObject = name, startDateTime = start)))
        }
        userViewModel.loadUser()
        viewLifecycleOwner.lifecycleScope.launch { guestBookingEnabled.value = viewModel.isGuestBookingEnabled() }
        bindTabService()
        reload()
    }

    /** Loads the class afresh from the backend, with its booking. */
    internal fun reload() {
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
            is ClassActionEvent.Navigation.Loaded -> showConfirmation(event.classEntity)
            is ClassActionEvent.Booking.Confirmed -> {
                showWaitlistMessage(getString(R.string.class_booked))
                showConfirmation(event.classEntity)
            }
            is ClassActionEvent.Dialog.Booking -> viewModel.headerViewModel.classEntity.value?.let { showConfirmation(it) }
            is ClassActionEvent.Dialog.Waitlist ->
                if (event.className == null) WaitlistNullClassAction(this)() else showWaitlistMessage(getString(R.string.class_waitlist_joined))
            // A class that must be paid for first (the cart flags off): the store sells the passes and prices.
            is ClassActionEvent.Action.Prompt -> findNavController().navigate(R.id.categoriesFragment)
            is ClassActionEvent.Livestream.Launch -> openInTab(event.uri)
            ClassActionEvent.Livestream.Unavailable -> showWaitlistMessage(getString(R.string.class_livestream_unavailable))
            ClassActionEvent.Livestream.Pending -> showWaitlistMessage(getString(R.string.class_livestream_pending))
            is ClassActionEvent.Action.Message -> showWaitlistMessage(getString(event.message.textRes()))
            is ClassActionEvent.PickASpot.Action -> pickASpot.launch(PickASpotContract.Input(event.configuration, event.clientId))
            is ClassActionEvent.PickASpot.SpotNotAvailable -> showWaitlistMessage(getString(R.string.class_spot_not_available, event.details))
            is ClassActionEvent.PickASpot.ReservationChanged -> showWaitlistMessage(getString(R.string.class_spot_changed, event.spotId))
            else -> Unit
        }
    }

    private fun confirm(title: Int, message: Int, confirmLabel: Int, onConfirm: () -> Unit) {
        AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message)
            .setPositiveButton(confirmLabel) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.class_keep) { _, _ -> viewModel.clearDialogAction() }
            .show()
    }

    /** "Book for someone else" under a bookable class, and the sheets and dialogs the class screen opens. */
    @Composable
    private fun BookingSheetContent() {
        val classEntity by viewModel.headerViewModel.classEntity.observeAsState()
        val family by userViewModel.familyAccountsEnabled.observeAsState(false)
        val selection by viewModel.userSelection.collectAsState()
        val bookable = classEntity?.bookabilityState.let { it is BookingStatus.Bookable || it is BookingStatus.BookablePaymentRequired }
        AppTheme {
            if (bookable && userViewModel.isLoggedIn() && (family || guestBookingEnabled.value)) {
                TextButton(onClick = ::openUserSelection) { Text(stringResource(R.string.class_book_for_someone_else)) }
            }
            selection?.let { state ->
                // Full width: a platform-width dialog whose content changes height is laid out again and again.
                Dialog(onDismissRequest = viewModel::closeUserSelection, properties = DialogProperties(usePlatformDefaultWidth = false)) {
                    Surface(shape = MaterialTheme.shapes.large, modifier = Modifier.fillMaxWidth()) {
                        ClassBookingBottomSheets(
                            viewState = state,
                            onUserSelected = ::onUserSelected,
                            onBackPressed = viewModel::closeUserSelection,
                            onGuestNamed = { first, last -> pendingGuest = first to last },
                        )
                    }
                }
            }
            CartBookingOptions()
            confirmation.value?.let { BookingConfirmationHost(it, this)() }
        }
    }

    /** A cart booking that asks how to pay: the chosen pass or price (tap it for the list), then the confirm button. */
    @Composable
    private fun CartBookingOptions() {
        val options = viewModel.cartBookingOptions.collectAsState().value ?: return
        Dialog(onDismissRequest = viewModel::closeBookingOptions, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(shape = MaterialTheme.shapes.large, modifier = Modifier.fillMaxWidth()) {
                ClassBookingBottomSheets(
                    viewState = options,
                    onShowPOPassesPicker = { viewModel.onDataRequested(StandardIdRequest.Options) },
                    onBackPressed = { viewModel.onDataRequested(StandardIdRequest.Selection) },
                    onSheetEvent = { viewModel.onDataRequested(StandardIdRequest.OptionId(it.serviceId)) },
                    onPrimaryButtonClick = { viewModel.onDataRequested(StandardIdRequest.CartUpdate) },
                )
            }
        }
    }

    /** Who is coming: the family as loaded, then a guest row when the business takes guests. */
    private fun openUserSelection() {
        val users = userViewModel.familyUsers().value.orEmpty().filterNot { it.isRestricted }
        val guest = listOfNotNull(guestUser(getString(R.string.class_booking_guest)).takeIf { guestBookingEnabled.value })
        viewModel.showFamilyAccountUsers((users + guest).map { FamilyMemberItem(it, it.isSelected) })
    }

    /** A family member is booked for from now on (the class reloads as they see it); a named guest is booked at once. */
    private fun onUserSelected(id: IdentityUserId) {
        if (id == guestUser("").identityUserId) {
            pendingGuest?.let { (first, last) -> viewModel.bookForGuest(first, last) }
            return
        }
        userViewModel.selectUser(id, null)
        viewModel.closeUserSelection()
        reload()
    }

    private fun showConfirmation(classEntity: ClassEntity) {
        confirmation.value = ConfirmationDialogState(
            BookingSuccessBottomSheetState(BookingState.ClassState(classEntity, null), hideAddToCalendar = true),
        )
    }

    /** Binds to the device's custom tabs browser, if any, so closing a tab reaches [tabNavigationCallback]. */
    private fun bindTabService() {
        val context = requireContext()
        val browser = CustomTabsClient.getPackageName(context, null) ?: return
        val connection = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
                tabSession = client.newSession(tabNavigationCallback)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                tabSession = null
            }
        }
        if (CustomTabsClient.bindCustomTabsService(context, browser, connection)) tabConnection = connection
    }

    /** Opens [uri] (the livestream, with its nonce) in a custom tab in the business's colour. */
    private fun openInTab(uri: Uri) {
        val builder = tabSession?.let { CustomTabsIntent.Builder(it) } ?: CustomTabsIntent.Builder()
        builder.branded(requireContext()).build().launchUrl(requireContext(), uri)
    }

    override fun onDestroyView() {
        tabConnection?.let { requireContext().unbindService(it) }
        tabConnection = null
        tabSession = null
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

        fun getBookingStateViewModel(fragment: ClassDetailFragment): BookingStateViewModel = fragment.bookingStateViewModel

        /** Closes the confirmation and loads the class again with its new booking. */
        fun refreshAfterBooking(fragment: ClassDetailFragment) {
            fragment.confirmation.value = null
            fragment.reload()
        }
    }
}
