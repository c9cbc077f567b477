package com.weldaza.fma.feature.location.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetValue
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.fragment.app.Fragment
import com.weldaza.fma.core.compose.theme.BmaTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The generic sheet and dialog hosts of BottomSheetUtils.kt (which stays out of the build: it needs
// many other features' screens), built from the helper classes beside it.

/** Hides a dialog shown by [showAsDialog] and detaches its host view. */
fun dismissCallback(scope: CoroutineScope, viewGroup: ViewGroup, composeView: ComposeView, state: MutableState<Boolean>) {
    state.value = false
    scope.launch { viewGroup.removeView(composeView) }
}

fun updateSheetHeightPx(sheetHeightPx: MutableState<Float>, height: Float) {
    sheetHeightPx.value = height
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BottomSheetHost(
    parent: ViewGroup,
    composeView: ComposeView,
    content: @Composable (dismiss: () -> Unit) -> Unit,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val sheetHeightPx = remember { mutableStateOf(0f) }
    val opened = remember { mutableStateOf(false) }
    val hide = remember { SheetHideLauncher(scope, sheetState) }
    val screenHeightPx = with(LocalDensity.current) { LocalConfiguration.current.screenHeightDp.dp.toPx() }
    BmaTheme {
        ModalBottomSheet(
            onDismissRequest = hide,
            sheetState = sheetState,
            contentWindowInsets = { BottomSheetWrapperInsets.instance() },
        ) {
            with(BottomSheetWrapperContent(sheetHeightPx, sheetHeightPx.value >= screenHeightPx, content, scope, sheetState)) {
                invoke()
            }
        }
    }
    BackHandler { hide() }
    // Every way of closing ends in Hidden; only a sheet that was shown detaches its view.
    LaunchedEffect(sheetState.currentValue) {
        if (sheetState.currentValue != SheetValue.Hidden) {
            opened.value = true
        } else if (opened.value) {
            parent.removeView(composeView)
            onDismiss()
        }
    }
}

private fun addContentToView(
    contentTag: String,
    viewGroup: ViewGroup,
    content: @Composable (dismiss: () -> Unit) -> Unit,
    onDismiss: () -> Unit,
) {
    val composeView = ComposeView(viewGroup.context)
    composeView.tag = contentTag
    composeView.setContent { BottomSheetHost(viewGroup, composeView, content, onDismiss) }
    viewGroup.addView(composeView)
}

/** Shows [content] as a bottom sheet over the activity, unless a sheet tagged [bottomSheetTag] is shown. */
fun Activity.showAsBottomSheet(
    bottomSheetTag: String = "BottomSheetTag",
    onBottomSheetDismiss: () -> Unit = {},
    content: @Composable (dismiss: () -> Unit) -> Unit,
) {
    val contentView: ViewGroup = findViewById(android.R.id.content)
    if (contentView.findViewWithTag<View>(bottomSheetTag) != null) return
    addContentToView(bottomSheetTag, contentView, content, onBottomSheetDismiss)
}

fun Fragment.showAsBottomSheet(
    bottomSheetTag: String = "BottomSheetTag",
    onBottomSheetDismiss: () -> Unit = {},
    content: @Composable (dismiss: () -> Unit) -> Unit,
) = requireActivity().showAsBottomSheet(bottomSheetTag, onBottomSheetDismiss, content)

/** Shows [content] as a bottom sheet in this activity. */
fun Activity.showBottomSheetInActivity(content: @Composable (dismiss: () -> Unit) -> Unit) =
    addContentToView("BottomSheetTag", findViewById(android.R.id.content), content) {}

/** Shows [content] in a dialog over the activity; a system dismissal runs [onDialogDismiss]. */
fun Fragment.showAsDialog(
    onDialogDismiss: () -> Unit = {},
    content: @Composable (dismiss: () -> Unit) -> Unit,
) {
    val viewGroup: ViewGroup = requireActivity().findViewById(android.R.id.content)
    val composeView = ComposeView(viewGroup.context)
    composeView.setContent {
        val scope = rememberCoroutineScope()
        val isVisible = remember { mutableStateOf(true) }
        if (isVisible.value) {
            Dialog(onDismissRequest = {
                isVisible.value = false
                onDialogDismiss()
            }) {
                AddDialogContent(content, scope, viewGroup, composeView, isVisible)()
            }
        }
    }
    viewGroup.addView(composeView)
}
