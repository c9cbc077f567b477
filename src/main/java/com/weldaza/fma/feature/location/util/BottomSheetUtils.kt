/*
 * Shows Compose content over existing Android views by adding a ComposeView to a ViewGroup,
 * usually the activity's android.R.id.content, and removing it again when the content is
 * dismissed. The public Fragment and Activity extensions choose the container and the content.
 * addContentToView wraps the content in BottomSheetWrapper, addDialogToView wraps it in a Dialog,
 * and justShow shows it with no wrapper. Each content lambda receives a dismiss callback. For
 * sheets, that callback animates the sheet to Hidden, and the wrapper then detaches the view and
 * runs the caller's onDismiss. View tags let showAsBottomSheet refuse a second sheet that has the
 * same tag.
 */
package com.weldaza.fma.feature.location.util

import analytics.AnalyticsEvents
import analytics.AnalyticsLogger
import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.Fragment
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.BmaTheme as FmaTheme
import com.weldaza.fma.feature.authentication.domain.interactor.FeatureFlagKey
import com.weldaza.fma.feature.book.BookFragment
import com.weldaza.fma.feature.buy.CategoriesFragment
import com.weldaza.fma.feature.home.presentation.HomeFragment
import com.weldaza.fma.feature.location.AlarmPermissionBottomSheet
import com.weldaza.fma.feature.location.CheckInPermissionBottomSheet
import com.weldaza.fma.feature.location.LocationQuickPickerMultiModeView
import com.weldaza.fma.feature.location.LocationQuickPickerView
import com.weldaza.fma.feature.location.MultiLocationSelectorView
import com.weldaza.fma.feature.location.presentation.viewmodel.LocationQuickPickerViewModel
import com.weldaza.fma.feature.location.presentation.viewmodel.MultiLocationSelectorViewModel
import com.weldaza.fma.feature.navigation.presentation.MoreFragment
import com.weldaza.fma.feature.notifications.presentation.NotificationContent
import com.weldaza.fma.feature.notifications.presentation.NotificationView
import com.weldaza.fma.feature.video.VideosFragment as VideoCategoriesFragment
import com.weldaza.fma.util.DeviceUtils
import com.mindbodyonline.lumber.breadcrumb.NewRelicLog.BreadcrumbType
import formatting.NameFormatter
import locationpicker.Resource
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLogger
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Utility functions to show Compose-based bottom sheets in the application.
 */
// region Private methods

@Composable
private fun BottomSheetWrapper(
    parent: ViewGroup,
    composeView: ComposeView,
    content: @Composable (dismiss: () -> Unit) -> Unit,
    onDismiss: () -> Unit = {}
) {
    // The tag comes from the container's runtime class, so log lines name the ViewGroup type
    // rather than this file.
    val TAG = parent::class.java.simpleName
    val scope = rememberCoroutineScope()
    // Holds the last measured height of the sheet content in pixels. It starts at 0, so
    // isFullScreen stays false until the first layout pass.
    var sheetHeightPx by remember { mutableStateOf(0f) }
    // Skipping the partially expanded stop makes show() open the sheet straight to Expanded.
    val modalBottomSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true
    )
    // State to track the initial opening of the sheet
    var isSheetOpened by remember { mutableStateOf(false) }

    // Converts the screen height to pixels. For example, 800 dp at density 2.75 gives 2200 px, and
    // once the measured content reaches that height the Box is switched to fillMaxSize.
    val density = LocalDensity.current
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    val screenMaxHeightPx = with(density) { Dp(screenHeightDp.toFloat()).toPx() }
    val isFullScreen = sheetHeightPx >= screenMaxHeightPx

    // The app theme wraps the sheet, so MaterialTheme.colors.surface below reads the app's colors.
    FmaTheme {
        // The sheet state starts Hidden, and the sheet only becomes visible when the
        // LaunchedEffect below calls show(). onDismissRequest only hides the sheet; removing the
        // view waits for the Hidden state.
        ModalBottomSheet(
            sheetState = modalBottomSheetState,
            onDismissRequest = { scope.launch { modalBottomSheetState.hide() } },
            shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
            containerColor = MaterialTheme.colors.surface,
            dragHandle = { BottomSheetDefaults.DragHandle() },
            contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
        ) {
            // Measure the sheet to know whether it fills the screen
            Box(
                modifier = Modifier
                    .onGloballyPositioned { sheetHeightPx = it.size.height.toFloat() }
                    .then(if (isFullScreen) Modifier.fillMaxSize() else Modifier)
            ) {
                // The dismiss given to content starts the hide animation instead of removing the
                // view. Removal and onDismiss follow in the Hidden branch below.
                content {
                    scope.launch { modalBottomSheetState.hide() }
                }
            }
        }
    }

    // Intercept back press and close the sheet properly
    BackHandler {
        // While this composable is attached, back presses are consumed here and hide the sheet
        // instead of reaching the fragment or activity.
        scope.launch { modalBottomSheetState.hide() }
    }

    // Because the effect is keyed on currentValue, it restarts on every settled state change and
    // cancels the previous run, including a pending delay.
    LaunchedEffect(modalBottomSheetState.currentValue) {
        when (modalBottomSheetState.currentValue) {
            // Sheet is opened
            SheetValue.PartiallyExpanded, SheetValue.Expanded -> {
                // Opening is only logged; no state changes here.
                AppLogger.log(tag = TAG, message = "Bottom sheet ${modalBottomSheetState.currentValue} state")
            }

            // Sheet is closed
            SheetValue.Hidden -> {
                // The flag separates the initial Hidden value, seen before the first show, from a
                // Hidden reached by dismissal. Both arrive here with the same value.
                if (isSheetOpened) {
                    // Closing the sheet, remove it from view hierarchy
                    parent.removeView(composeView)
                    // onDismiss runs after the view is detached, so it can open another sheet with
                    // the same tag without showAsBottomSheet finding the old one.
                    onDismiss()
                } else {
                    // Initial closed state before opening the sheet
                    delay(100)
                    // The flag is set before show() suspends, so the next Hidden this effect sees
                    // counts as a dismissal.
                    isSheetOpened = true
                    modalBottomSheetState.show()
                }
            }
        }
    }
}

/**
 * Adds a Jetpack Compose View to the given ViewGroup.
 */
private fun addContentToView(
    contentTag: String,
    viewGroup: ViewGroup,
    content: @Composable (dismiss: () -> Unit) -> Unit,
    onBottomSheetDismiss: () -> Unit = {}
) {
    // The tag lets showAsBottomSheet find this view with findViewWithTag while it is attached.
    val composeView = ComposeView(viewGroup.context).apply {
        tag = contentTag
        setContent {
            // Inside apply, this is the ComposeView being built, so the wrapper removes exactly
            // this view.
            BottomSheetWrapper(viewGroup, this, content, onBottomSheetDismiss)
        }
    }
    // Add ComposeView to the view hierarchy
    viewGroup.addView(composeView)
}

/**
 * Adds a Jetpack Compose Dialog to the given ViewGroup.
 */
private fun addDialogToView(
    viewGroup: ViewGroup,
    content: @Composable (dismiss: () -> Unit) -> Unit,
    onDialogDismiss: () -> Unit
) {
    // This host gets no tag, so dialogs are never deduplicated.
    val composeView = ComposeView(viewGroup.context).apply {
        setContent {
            val coroutineScope = rememberCoroutineScope()
            var isVisible by remember { mutableStateOf(true) }
            // Setting isVisible to false drops the Dialog from composition first. The host view is
            // removed afterwards in a launched coroutine.
            if (isVisible) {
                // A system dismissal (back or outside tap) hides the dialog, runs onDialogDismiss
                // and detaches the host ComposeView, as a dismissal from content does.
                Dialog(onDismissRequest = {
                    isVisible = false
                    onDialogDismiss()
                    coroutineScope.launch { viewGroup.removeView(this@apply) }
                }) {
                    // A dismissal from content hides and detaches the dialog but does not call
                    // onDialogDismiss; only the system dismissal path above calls it.
                    content {
                        isVisible = false
                        coroutineScope.launch { viewGroup.removeView(this@apply) }
                    }
                }
            }
        }
    }
    // The host ComposeView draws nothing itself, because Dialog renders in its own window.
    viewGroup.addView(composeView)
}

// endregion

// region Public methods

// Extension to allow simple composable calls
fun Fragment.justShow(content: @Composable (dismiss: () -> Unit) -> Unit) {
    // A null view or a root that is not a ViewGroup throws here, so this must be called after
    // onCreateView while the fragment is attached. Content's dismiss removes the added view.
    val viewGroup = view?.rootView as ViewGroup
    // No tag is set, so repeated calls stack more views on the root.
    val composeView = ComposeView(viewGroup.context).apply {
        setContent {
            // post defers the removal to a later main-thread message, so the view is not detached
            // while its own composition is still running the callback.
            content { post { viewGroup.removeView(this) } }
        }
    }
    // The view is added as the last child of the root, so it draws above the existing children.
    viewGroup.addView(composeView)
}

/**
 * Shows the given content as a bottom sheet in this activity.
 */
fun Activity.showBottomSheetInActivity(
    content: @Composable (dismiss: () -> Unit) -> Unit
) {
    // The cast throws if the content view is missing, so this must run after the activity has set
    // its content.
    val contentView = findViewById<View>(android.R.id.content) as ViewGroup
    // Unlike showAsBottomSheet, nothing checks for an existing view with this tag, and the default
    // no-op dismiss callback is used.
    addContentToView("BottomSheetTag", contentView, content)
}

/**
 * Extension of [Fragment] to show an empty bottom sheet dialog.
 */
fun Fragment.showEmptyBottomSheet() {
    // Even empty content opens a sheet with a drag handle, and it occupies the default tag until
    // dismissed.
    showAsBottomSheet { }
}

/**
 * Shows the given content as a bottom sheet in the activity's content view, unless a view
 * tagged with [bottomSheetTag] is already shown.
 */
fun Fragment.showAsBottomSheet(
    bottomSheetTag: String = "BottomSheetTag",
    onBottomSheetDismiss: () -> Unit = {},
    content: @Composable (dismiss: () -> Unit) -> Unit
) {
    // requireActivity throws if the fragment is not attached.
    val contentView: ViewGroup = requireActivity().findViewById(android.R.id.content)
    val isBottomSheetOpened = contentView.findViewWithTag<View>(bottomSheetTag)
    // Only one sheet per tag is allowed. A repeat call while the first sheet is attached returns
    // without showing anything, and its onBottomSheetDismiss is never called.
    if (isBottomSheetOpened != null) return
    addContentToView(bottomSheetTag, contentView, content, onBottomSheetDismiss)
}

/**
 * There is no duplicate check, so each call adds another dialog host to the activity's content
 * view.
 */
fun Fragment.showAsDialog(
    onDialogDismiss: () -> Unit = {},
    content: @Composable (dismiss: () -> Unit) -> Unit
) {
    val contentView = requireActivity().findViewById<View>(android.R.id.content) as ViewGroup
    addDialogToView(contentView, content, onDialogDismiss)
}

/**
 * Shows a dialog asking the user to enable location permissions as a bottom sheet.
 */
fun Fragment.showLocationPermissionsPrompt(
    onGoToSettingsClick: () -> Unit = {},
    onDismiss: () -> Unit = {}
) {
    // Only onDeny is wired to dismiss the sheet. onDismiss runs once the sheet reaches Hidden and
    // is detached.
    showAsBottomSheet(
        onBottomSheetDismiss = onDismiss
    ) { dismissBottomSheet ->
        CheckInPermissionBottomSheet(
            onGoToSettingsClick = onGoToSettingsClick,
            onDeny = dismissBottomSheet
        )
    }
}

/**
 * Shows a bottom sheet that allows a user to change their selected location quickly from the
 * selectable locations they have access to.
 */
fun Fragment.showLocationQuickPicker(
    viewModel: LocationQuickPickerViewModel,
    onComplete: () -> Unit = {}
) {
    // The screen name comes from the caller's concrete type; a call from BookFragment, for
    // example, logs book(). Any other fragment logs a formatted "Not defined".
    val breadcrumbRegion = when (this) {
        is HomeFragment -> AnalyticsEvents.ScreenNames.home()
        is BookFragment -> AnalyticsEvents.ScreenNames.book()
        is MoreFragment -> AnalyticsEvents.ScreenNames.more()
        is CategoriesFragment -> AnalyticsEvents.ScreenNames.categories()
        is VideoCategoriesFragment -> AnalyticsEvents.ScreenNames.videoCategories()
        else -> NameFormatter.format("Not defined")
    }
    // The view event is logged before the sheet opens, even when a sheet with the default tag is
    // already attached and nothing new appears. If the locations list is null, it counts as 0.
    AnalyticsLogger.logLocationQuickPickerView(
        breadcrumbRegion = AnalyticsEvents.BreadcrumbRegion.locationQuickPicker(),
        breadcrumbType = BreadcrumbType.SCREEN_VIEW,
        screen = breadcrumbRegion,
        action = AnalyticsEvents.ActionNames.viewLocationQuickPicker(),
        eligibleLocations = viewModel.locations.value?.size ?: 0,
        selectedLocations = viewModel.selectedLocationCount,
        mobileDevice = context?.let { DeviceUtils.isMobileDevice(it) }
    )

    // The view model is told the picker is shown before showAsBottomSheet runs its duplicate
    // check.
    viewModel.onPickerShown()
    showAsBottomSheet(
        content = { dismissBottomSheet ->
            if (FeatureFlagKey.execute()) {

                // The feature flag is read inside the composable, so the view is chosen when this
                // content composes. Each branch reads its own state source.
                val state by viewModel.viewState.collectAsState()
                LocationQuickPickerMultiModeView(
                    onCancel = {
                        dismissBottomSheet()
                    },
                    viewState = state,
                    onSelectSubLocationsClick = {
                        dismissBottomSheet()
                        showMultiLocationPicker(getViewModel(), onComplete)
                    },
                    onReloadClick = { viewModel.reload(breadcrumbRegion) },
                    onConfirmSelectionClick = { location, _ ->
                        viewModel.selectLocation(location) {
                            // onComplete runs right after the hide starts, before the sheet has
                            // finished closing.
                            dismissBottomSheet()
                            onComplete()
                        }
                    }
                )
            } else {
                // LiveData values fall back to an empty list, 0L and false until the view model
                // emits.
                val viewState = viewModel.locations.observeAsState(initial = emptyList())
                val maxSelectionCount = viewModel.maxSelectionCount.observeAsState(0L).value
                val showOnlyFirstLocationName =
                    viewModel.showOnlyFirstLocationName.observeAsState(initial = false)
                LocationQuickPickerView(
                    viewState = viewState,
                    maxSelectionCount = maxSelectionCount,
                    showOnlyFirstLocationName = showOnlyFirstLocationName,
                    onConfirmSelectionClick = { location, _ ->
                        viewModel.selectLocation(location) {
                            dismissBottomSheet()
                            onComplete()
                        }
                    },
                    onCancel = { dismissBottomSheet() },
                    onReloadClick = { viewModel.reload(breadcrumbRegion) }
                )
            }
        }
    )
}

/**
 * Displays a bottom sheet containing the [MultiLocationSelectorView].
 */
fun Fragment.showMultiLocationPicker(
    viewModel: MultiLocationSelectorViewModel,
    onComplete: () -> Unit
) {
    // The screen name is always the book screen, whichever fragment calls this.
    val breadcrumbRegion = AnalyticsEvents.ScreenNames.book()
    AnalyticsLogger.logMultiLocationSelectorView(
        breadcrumbRegion = AnalyticsEvents.BreadcrumbRegion.multiLocationSelector(),
        breadcrumbType = BreadcrumbType.SCREEN_VIEW,
        screen = breadcrumbRegion,
        action = AnalyticsEvents.ActionNames.viewMultiLocationSelector(),
        selectedLocations = viewModel.viewState.value.selectedLocationCount,
        eligibleLocations = viewModel.eligibleLocationCount,
        mobileDevice = context?.let { DeviceUtils.isMobileDevice(it) }
    )
    viewModel.onPickerShown()
    // The separate tag lets this sheet open while a default-tag sheet is attached, and it blocks a
    // second multi picker.
    showAsBottomSheet(
        bottomSheetTag = "multiLocationPicker",
        content = { dismissBottomSheet ->
            val state by viewModel.viewState.collectAsState()
            // A location list that could not be loaded is told while the sheet is open.
            DisposableEffect(viewModel) {
                // The observer is bound to the fragment's view lifecycle. removeObservers on
                // dispose removes every observer that this owner registered on resource, not just
                // this one.
                viewModel.resource.observe(viewLifecycleOwner) { if (it is Resource.Error) Toast.makeText(requireContext(), R.string.location_picker_error, Toast.LENGTH_SHORT).show() }
                onDispose { viewModel.resource.removeObservers(viewLifecycleOwner) }
            }
            MultiLocationSelectorView(
                onLocationClick = { viewModel.toggleSelection(it) },
                onFavoriteClick = { viewModel.favoriteLocation(it) },
                onSelectSubStudioClicked = { dismissBottomSheet() },
                onReloadClick = { viewModel.reload(onComplete, dismissBottomSheet) },
                onCancelClick = { dismissBottomSheet() },
                onConfirmSelectionClick = { viewModel.confirmSelection(breadcrumbRegion) },
                onUpdateSelectedLocations = { viewModel.updateSelectedLocations() },
                viewState = state
            )
        }
    )
}

/**
 * Displays the notification permission request for the first time.
 */
fun Fragment.showNotificationFirstTime() {
    // ACTION_APP_NOTIFICATION_SETTINGS with EXTRA_APP_PACKAGE opens this app's notification
    // settings page. The sheet starts hiding after the settings screen is launched.
    showAsBottomSheet { dismissBottomSheet ->
        NotificationView(
            NotificationContent.FirstTime(
                onEnableClick = {
                    startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
                    )
                    dismissBottomSheet()
                },
                onDismissClick = { dismissBottomSheet() }
            )
        )
    }
}

/**
 * Displays the notification permission request as a reminder.
 */
fun Activity.showNotificationReminder() {
    // This goes through showBottomSheetInActivity, so no duplicate-tag check applies, and it uses
    // the activity's own packageName.
    showBottomSheetInActivity { dismissBottomSheet ->
        NotificationView(
            NotificationContent.Reminder(
                onEnableClick = {
                    startActivity(
                        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                    )
                    dismissBottomSheet()
                },
                onDismissClick = { dismissBottomSheet() }
            )
        )
    }
}

/**
 * Each caller callback runs before dismiss, while the sheet is still showing, and dismiss only
 * starts the hide animation.
 */
fun Fragment.showAlarmPermissionsPrompt(onGoToSettingsClick: () -> Unit, onDenyClick: () -> Unit) {
    showAsBottomSheet(
        content = { dismissBottomSheet ->
            AlarmPermissionBottomSheet(
                onGoToSettingsClick = {
                    onGoToSettingsClick()
                    dismissBottomSheet()
                },
                onDeny = {
                    onDenyClick()
                    dismissBottomSheet()
                }
            )
        }
    )
}


// endregion
