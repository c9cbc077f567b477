/*
 * Renders one picker row in a lazy list and, under the guest row, an inline name form. A tap goes
 * to a remembered tap action that is handed guestInputExpanded. While that flag is true, two text
 * fields, a focus effect and a confirm button share remembered first-name and last-name states,
 * which the submit and confirm actions read when they fire.
 */
package com.weldaza.fma.feature.book.classes.presentation

import com.weldaza.fma.R
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.LaunchedEffect

import com.weldaza.fma.core.compose.ListItemDivider
import com.weldaza.fma.core.compose.buttons.BrandButton
import com.weldaza.fma.core.compose.theme.ThemeColors
import com.weldaza.fma.feature.authentication.domain.IdentityUserId
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser

class ClassBookingSelectUserItem(
    private val items: List<FamilyAccountUser>,
    private val guestInputExpanded: MutableState<Boolean>,
    private val onUserSelected: (IdentityUserId) -> Unit,
    private val users: List<FamilyAccountUser>,
    private val onGuestNamed: (String, String) -> Unit = { _, _ -> },
) {
    // i must be a valid index into items, or items[i] throws.
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        val user = items[i]
        // Measured against the rows drawn (items), so the final row gets no divider.
        val isLastItem = i >= items.size - 1

        // A selected row gets the selected background and no divider below it.
        val backgroundColor = if (user.isSelected) {
            ThemeColors.selectedBackground()
        } else {
            MaterialTheme.colors.surface
        }

        // The tap handler is remembered against user, guestInputExpanded and onUserSelected, so a
        // new one is built only when one of these changes.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(6.dp))
                .background(backgroundColor)
                .clickable(onClick = remember(user, guestInputExpanded, onUserSelected) { ClassBookingSelectUserTapAction(user, onUserSelected, guestInputExpanded = guestInputExpanded) }),
            contentAlignment = Alignment.TopStart
        ) {
            UserRow(
                name = user.displayName,
                user = user
            )
            // Example: with three unselected rows, rows 0 and 1 draw a divider at the bottom edge
            // and row 2 does not.
            if (user.isSelected.not() && !isLastItem) {
                ListItemDivider(modifier = Modifier.align(Alignment.BottomEnd))
            }
        }
        // The remembers below sit inside this branch, so collapsing the form drops the typed names
        // and reopening it starts with empty fields.
        if (user.isGuest && guestInputExpanded.value) {
            val focusRequester = remember { FocusRequester() }
            val focusManager = LocalFocusManager.current
            val firstName = remember { mutableStateOf("") }
            val lastName = remember { mutableStateOf("") }

            // Any IME action here moves focus down to the last-name field.
            ClassBookingTextField(
                value = firstName.value,
                placeholderText = stringResource(R.string.guest_first_name),
                onValueChanged = remember(firstName) { ClassBookingSelectUserFirstNameAction(firstName) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onAny = { focusManager.moveFocus(FocusDirection.Down) }),
                modifier = Modifier.focusRequester(focusRequester)
            )
            // Done builds a submit action from the same arguments as the confirm button, so both
            // the keyboard and the button receive the name states.
            ClassBookingTextField(
                value = lastName.value,
                placeholderText = stringResource(R.string.guest_last_name),
                onValueChanged = remember(lastName) { ClassBookingSelectUserLastNameChanged(lastName) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(
                    onDone = remember(onUserSelected, user) { ClassBookingSelectUserSubmitAction(onUserSelected, user, firstName, lastName, onGuestNamed) }
                ),
                modifier = Modifier.padding(bottom = 16.dp)
            )
            // Keyed on Unit, this runs once each time the form enters composition. It runs after
            // focusRequester is attached to the first field, which requestFocus requires.
            LaunchedEffect(Unit) {
                requestFocusEffect(focusRequester)
            }

            // The handler is keyed only on onUserSelected and user, yet it still sees the current
            // text because it holds the MutableState objects. The enabled flag and the label
            // colour both use isNotBlank, so "  " together with "Lee" leaves the button disabled.
            BrandButton(
                onClick = remember(onUserSelected, user) { ClassBookingSelectUserConfirmClick(onUserSelected, user, firstName, lastName, onGuestNamed) },
                modifier = Modifier.fillMaxWidth(),
                enabled = firstName.value.isNotBlank() && lastName.value.isNotBlank(),
                content = { with(BrandButtonLabel(firstName.value.isNotBlank() && lastName.value.isNotBlank())) { Content() } }
            )
        }
    }
}
