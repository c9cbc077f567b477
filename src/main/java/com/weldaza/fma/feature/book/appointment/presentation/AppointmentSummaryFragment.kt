/*
 * Shows a pending appointment's price summary in Compose and drives booking from it. Pending
 * service data comes from an activity-scoped view model, while this fragment's own view model
 * supplies summary and checkout state flows plus navigation and cart live data. When the cart live
 * data emits while the summary is in ContinueLoading, the fragment opens checkout, finishes the
 * activity or shows an error; at other times a cart emission only refreshes the checkout state. A
 * NotEligible event opens a dialog whose button posts a fragment result. The registered listeners
 * turn that result into a launch of the profile or payment-card screen, and an accepted return
 * from that screen runs the call to action again.
 */
package com.weldaza.fma.feature.book.appointment.presentation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.findNavController
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppTheme
import com.weldaza.fma.feature.book.BookToolbar
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.AppointmentSummaryViewModel
import com.weldaza.fma.feature.book.appointment.presentation.viewmodel.PendingAppointmentViewModel
import com.weldaza.fma.feature.book.closeAppointmentDetail
import com.weldaza.fma.feature.book.showAppointmentDetailError
import com.weldaza.fma.feature.buy.CartPassUtils
import com.weldaza.fma.feature.location.util.showAddNoteBottomSheet
import com.weldaza.fma.feature.profile.EditProfileActivity
import com.weldaza.fma.views.AddPaymentCardActivity
import com.weldaza.fma.views.CheckoutActivity
import com.weldaza.fma.views.fragments.BaseFragment
import com.weldaza.fma.views.viewmodels.CheckoutAppointment
import com.weldaza.fma.views.viewmodels.CheckoutCartItem
import com.weldaza.fma.views.viewmodels.CheckoutNamed
import com.weldaza.fma.views.viewmodels.CheckoutType
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import appointmentsummary.AppointmentSummaryEvent
import appointmentsummary.AppointmentSummaryViewState
import checkoutmodel.CartResponseType
import checkoutmodel.ConfirmationDialogState
import org.koin.androidx.viewmodel.ext.android.viewModel
import appointmentsummary.NoteText
import analytics.AnalyticsEvents
import analytics.AnalyticsValues
import java.time.ZonedDateTime
import analytics.AnalyticsLogger
import breadcrumb.BreadcrumbSource
import navigation.navigateUp

/**
 * Displays the appointment price summary
 */
class AppointmentSummaryFragment : BaseFragment() {

    /**
     * Resolved through Koin and scoped to this fragment, unlike pendingViewModel, which is shared
     * through the activity.
     */
    private val summaryViewModel: AppointmentSummaryViewModel by viewModel()

    // Shared viewModel
    private val pendingViewModel: PendingAppointmentViewModel by activityViewModels()

    // Called after user comes back from checkout
    private val checkoutLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A canceled checkout resets the pricing selection so the user can choose again; result
        // codes 555 and 667 close the whole activity, and any other code leaves the summary as it
        // is.
        when (it.resultCode) {
            Activity.RESULT_CANCELED -> {
                summaryViewModel.resetPricingSelection()
            }
            555, 667 -> {
                activity?.finish()
            }
        }
    }

    // Called after user comes back from the profile or payment card screens
    private val profileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only RESULT_OK or 555 runs the call to action again, so booking is retried with the
        // updated record; a cancel or any other code does nothing.
        if (it.resultCode == Activity.RESULT_OK || it.resultCode == 555) {
            summaryViewModel.onCtaClick()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs on every view creation, so coming back to this fragment from the back stack logs
        // the screen again.
        AnalyticsLogger.logScreen(
            AnalyticsEvents.ActionNames.Default.current(),
            AnalyticsEvents.AnalyticsContext.Default.context(),
            AnalyticsEvents.ScreenNames.Default.screen()
        )

        // Registered before the observers so the dialog results posted by showRequiredInfoDialog
        // have a listener on the same parent manager.
        registerFragmentResultListeners()

        // Every navigation event clears loading first, so the spinner stops before an error, toast
        // or dialog appears.
        summaryViewModel.navigationEvent.observe(viewLifecycleOwner) {
            summaryViewModel.setLoading(false)
            // The when has no else branch, so event types other than these three are ignored.
            when (it) {
                is AppointmentSummaryEvent.Blocked -> showAppointmentDetailError(it.message, this)
                is AppointmentSummaryEvent.ShowError -> showErrorToast()
                is AppointmentSummaryEvent.NotEligible -> showRequiredInfoDialog(it.missingFields)
            }
        }

        // Each emission is a pair of the cart response and a flag; emissions whose flag is true
        // are skipped by both branches.
        summaryViewModel.cartLiveData.observe(viewLifecycleOwner) {
            when {
                // finish loading and show the checkout
                summaryViewModel.summaryState.value is AppointmentSummaryViewState.ContinueLoading && !it.second -> {
                    // The three casts below are chained with ?:, so at most one handler runs for
                    // Cart, Processed or Error; any other response type only stops loading.
                    summaryViewModel.setLoading(false)
                    (it.first as? CartResponseType.Cart)?.let { success ->
                        activity?.let { activity ->
                            summaryViewModel.sendBreadcrumb(
                                AnalyticsEvents.ActionNames.Default.current().text(),
                                BreadcrumbType.FEATURE,
                                AnalyticsEvents.Breadcrumbs.Default.label(),
                                BreadcrumbSource.pageName()
                            )

                            // The appointment as the cart holds it, with its duration, staff and start.
                            val appointment = CartPassUtils.buildAppointment(success.cart, true, true)
                            // If buildAppointment returns null, the checkout item keeps its type
                            // but gets a null name and a null start. The start string is parsed
                            // with its offset and then reduced to local time, so 10:00 at -04:00
                            // stays 10:00 and is not converted to the device zone. A string that
                            // does not parse makes ZonedDateTime.parse throw.
                            val checkoutCartItem = CheckoutCartItem(
                                CheckoutType.APPOINTMENT,
                                AnalyticsValues.ItemTypes.appointment,
                                CheckoutAppointment(
                                    CheckoutNamed(appointment?.sessionType?.name)
                                ),
                                startDateTime = appointment?.startDateTimeString?.let { ZonedDateTime.parse(it).toLocalDateTime() },
                            )

                            // The checkout result comes back to checkoutLauncher, which resets
                            // pricing or finishes the activity.
                            val intent = CheckoutActivity.newIntent(activity, checkoutCartItem)

                            checkoutLauncher.launch(intent)
                        }
                    } ?: (it.first as? CartResponseType.Processed)?.let {
                        summaryViewModel.sendBreadcrumb(
                            AnalyticsEvents.ActionNames.Default.current().text(),
                            BreadcrumbType.FEATURE,
                            AnalyticsEvents.Breadcrumbs.Default.label(),
                            BreadcrumbSource.pageName()
                        )

                        // A booked cart (book now, pay later) closes the activity after the
                        // breadcrumb is sent, rather than returning to the summary.
                        activity?.finish()
                    } ?: (it.first as? CartResponseType.Error)?.let {
                        // Unlike the other two paths, this breadcrumb uses the error page name and
                        // also passes the dialog state's text.
                        summaryViewModel.sendBreadcrumb(
                            AnalyticsEvents.ActionNames.Default.current().text(),
                            BreadcrumbType.FEATURE,
                            AnalyticsEvents.Breadcrumbs.Default.label(),
                            BreadcrumbSource.errorPageName(),
                            it.state.toString()
                        )
                        // Only the Expired state closes the activity; every other error keeps the
                        // user on the summary with a toast.
                        if (it.state is ConfirmationDialogState.Expired) {
                            activity?.finish()
                        } else {
                            showErrorToast()
                        }
                    }
                }
                // Outside ContinueLoading, a Cart response with a false flag only refreshes the
                // checkout state from the cart, with null as the second argument; Processed and
                // Error responses are ignored here.
                !it.second -> {
                    (it.first as? CartResponseType.Cart)?.let { success ->
                        summaryViewModel.updateCheckoutState(
                            success.cart,
                            null,
                            requireContext()
                        )
                    }
                }
            }
        }

        return ComposeView(requireContext()).apply {
            // Dispose of the Composition when the view's LifecycleOwner is destroyed
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // The strategy set above ties disposal of the composition to the view's lifecycle, so
            // it survives while the fragment's view exists.
            setContent {
                AppTheme {
                    // state to open/close with some action
                    val scaffoldState = rememberScaffoldState()

                    // The toolbar's back action navigates up through the nav controller, passing
                    // the activity.
                    AppointmentScaffold(
                        scaffoldState,
                        topBar = {
                            BookToolbar { findNavController().navigateUp(requireActivity()) }
                        },
                        content = { paddingValues ->
                            pendingViewModel.pendingServiceData?.let { pendingServiceData ->
                                val checkoutState by summaryViewModel.checkoutState.collectAsState()
                                // Both flows are collected as Compose state, so each emission
                                // recomposes the view; the whole body renders only while
                                // pendingServiceData is non-null, and is empty otherwise.
                                val uiState by summaryViewModel.summaryState.collectAsState()

                                // A pricing label click looks up pricing options, pass options and
                                // the item id for the same cart item id, and the chosen option is
                                // sent back under that id.
                                AppointmentSummaryView(
                                    uiState,
                                    checkoutState,
                                    pendingServiceData.itemList(),
                                    onPricingLabelClick = { cartItemId: String ->
                                        showPricingOptions(
                                            this@AppointmentSummaryFragment,
                                            summaryViewModel.getPricingOptions(cartItemId),
                                            summaryViewModel.getPassOptions(cartItemId),
                                            summaryViewModel.findItemId(cartItemId)
                                        ) { pricingOptionClickEvent ->
                                            summaryViewModel.selectPricingOption(
                                                cartItemId,
                                                pricingOptionClickEvent.optionId
                                            )
                                        }
                                    },
                                    onNoteLabelClick = {
                                        val savedNote =
                                            ((uiState as? AppointmentSummaryViewState.Ready)?.content?.noteText as? NoteText.Note)?.text
                                                ?: ""

                                        this@AppointmentSummaryFragment.showAddNoteBottomSheet(
                                            savedNote
                                        ) { newNote: String ->
                                            val newNoteCleared = newNote.trim()

                                            // The trimmed input is compared with the saved note,
                                            // so no save happens when nothing changed apart from
                                            // surrounding whitespace. For example, a saved "gate
                                            // code" and an input of " gate code " compare equal.
                                            // Clearing a saved note to blank still saves the empty
                                            // string. The saved note is empty unless the state is
                                            // Ready with a NoteText.Note.
                                            if (savedNote != newNoteCleared) {
                                                summaryViewModel.saveNote(newNoteCleared)
                                            }
                                        }
                                    },
                                    onErrorBtnClick = {
                                        summaryViewModel.onCtaClick()
                                    }
                                )
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * The keys match those posted by showRequiredInfoDialog; setting a listener again for the same
     * key replaces the earlier one, so a recreated view does not stack listeners.
     */
    private fun registerFragmentResultListeners() {
        parentFragmentManager.setFragmentResultListener("update.profile", this) { requestKey: String, bundle: Bundle ->
            onProfileUpdated(this, requestKey, bundle)
        }

        parentFragmentManager.setFragmentResultListener("update.billing.info", this) { requestKey: String, bundle: Bundle ->
            onBillingInfoUpdated(this, requestKey, bundle)
        }
    }

    private fun onProfileUpdated(fragment: Fragment, requestKey: String, bundle: Bundle) {
        // getInt returns 0 when the key is absent, so a bundle without an action launches nothing.
        val action: Int = bundle.getInt("book.info.dialog.result.action")

        when (action) {
            3 -> {
                // Only action 3 opens the profile editor, and its result returns through
                // profileLauncher.
                fragment.activity?.let { activity ->
                    val intent = Intent(activity, EditProfileActivity::class.java)

                    profileLauncher.launch(intent)
                }
            }
        }
    }

    private fun onBillingInfoUpdated(fragment: Fragment, requestKey: String, bundle: Bundle) {
        // As with the profile result, getInt returns 0 when the key is absent, and only action 3
        // launches anything.
        val action: Int = bundle.getInt("book.info.dialog.result.action")
        when (action) {
            3 -> {
                // requireContext throws if the fragment is no longer attached when the result
                // arrives; the card screen also reports back through profileLauncher.
                val intent = AddPaymentCardActivity.newIntent(fragment.requireContext(), null, true)

                profileLauncher.launch(intent)
            }
        }
    }

    /** The client's record misses what the business needs: update the profile, or add a card when a card is what is missing. */
    private fun showRequiredInfoDialog(missingFields: List<String>) {
        // The match is a case-insensitive substring check, so "Credit Card" and "cardNumber" both
        // count. One matching field switches the whole dialog to the card variant, even when other
        // fields are missing too.
        val card = missingFields.any { it.contains("card", ignoreCase = true) }
        // The positive button posts action 3 under the key the matching listener handles, and the
        // negative button just dismisses without posting a result.
        androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setMessage(if (card) R.string.appointment_required_card else R.string.appointment_required_info)
            .setPositiveButton(if (card) R.string.appointment_add_card else R.string.appointment_update_profile) { _, _ ->
                parentFragmentManager.setFragmentResult(
                    if (card) "update.billing.info" else "update.profile",
                    Bundle().apply { putInt("book.info.dialog.result.action", 3) },
                )
            }
            .setNegativeButton(R.string.appointment_not_now, null)
            .show()
    }

    /**
     * The same add-to-cart error text is used for ShowError events and for cart errors other than
     * Expired.
     */
    private fun showErrorToast() {
        Toast.makeText(
            requireContext(),
            getString(R.string.service_legacy_add_to_cart_error),
            Toast.LENGTH_SHORT
        ).show()
    }
}
