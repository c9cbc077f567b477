// Book-area piece the next-visit card uses (in the book area's package); the class screen's helper may hold the same.
package com.weldaza.fma.feature.book.presentation

import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.AppTheme

/** Shows an "invite a friend" button in this view; a tap runs [onClick]. */
fun ComposeView.InviteFriendButton(onClick: () -> Unit) = setContent {
    // setContent replaces whatever this view showed before. AppTheme gives the button the app's
    // colours and type, and its label comes from string resources.
    AppTheme { OutlinedButton(onClick = onClick) { Text(stringResource(R.string.home_invite_friend)) } }
}
