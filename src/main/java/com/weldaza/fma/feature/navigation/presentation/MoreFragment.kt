/*
 * Draws the More tab as a list of rows from MoreViewModel and decides what each tapped row does.
 * The fragment reloads the rows on every resume, collects them into Compose, and hands each tap to
 * open, which moves to another destination in the navigation graph, opens the location's help page
 * in a browser, or asks the view model to sign in or out. MoreItems draws dividers, the member's
 * profile row and plain text rows, and label maps the remaining items to their strings.
 */
package com.weldaza.fma.feature.navigation.presentation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.BmaTheme
import kotlinx.coroutines.launch
import moretab.MoreTabItem
import org.koin.androidx.viewmodel.ext.android.viewModel

/** The More tab: the member's row, the app's other screens, support, and signing in or out. */
class MoreFragment : Fragment() {
    private val viewModel: MoreViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                BmaTheme {
                    val items by viewModel.items.collectAsState()
                    MoreItems(items, ::open)
                }
            }
        }

    // Loaded on each return to the tab, so a sign-in or sign-out made on another screen shows.
    override fun onResume() {
        super.onResume()
        viewModel.load()
    }

    private fun open(item: MoreTabItem) {
        when (item) {
            is MoreTabItem.Profile -> navigateIfPresent(R.id.navigationProfile, bundleOf("checkInId" to item.checkInId))
            MoreTabItem.Waitlist -> navigateIfPresent(R.id.menuSchedule)
            MoreTabItem.Home -> navigateIfPresent(R.id.homeFragment)
            MoreTabItem.Feature -> navigateIfPresent(R.id.notificationPreferencesFragment)
            MoreTabItem.Store -> navigateIfPresent(R.id.categoriesFragment)
            MoreTabItem.Help -> navigateIfPresent(R.id.helpFragment)
            MoreTabItem.Messages -> navigateIfPresent(R.id.messagesFragment)
            // The help address is fetched in the view's lifecycle scope, so the lookup is
            // cancelled when the view goes away; a null or empty address opens nothing.
            MoreTabItem.Support -> viewLifecycleOwner.lifecycleScope.launch {
                viewModel.helpUrl()?.let {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                    } catch (e: ActivityNotFoundException) {
                        // No app on the device can open the help address.
                    }
                }
            }
            MoreTabItem.Logout -> viewModel.signOut()
            // Both rows call the same sign-in, after which the view model reloads the rows.
            MoreTabItem.Login, MoreTabItem.Register -> viewModel.signIn()
            MoreTabItem.Divider -> Unit
        }
    }
}

@Composable
private fun MoreItems(items: List<MoreTabItem>, onClick: (MoreTabItem) -> Unit) {
    LazyColumn {
        items(items) { item ->
            when (item) {
                // Dividers and the profile row are drawn by their own branches; every other item
                // becomes a clickable text row.
                MoreTabItem.Divider -> Divider()
                is MoreTabItem.Profile -> Column(
                    Modifier.fillMaxWidth().clickable { onClick(item) }.padding(16.dp)
                ) {
                    Text(item.name, style = MaterialTheme.typography.h6)
                    Text(item.siteName, style = MaterialTheme.typography.body2)
                    // The check-in id line is shown only when the profile has one.
                    item.checkInId?.let { Text(stringResource(R.string.more_check_in_id, it), style = MaterialTheme.typography.caption) }
                }
                else -> Text(
                    text = stringResource(item.label()),
                    modifier = Modifier.fillMaxWidth().clickable { onClick(item) }.padding(16.dp),
                )
            }
        }
    }
}

/**
 * Maps each plain row to its label; the profile and divider entries only complete the exhaustive
 * when, since MoreItems never asks them for a label.
 */
private fun MoreTabItem.label(): Int = when (this) {
    MoreTabItem.Waitlist -> R.string.more_waitlist
    MoreTabItem.Home -> R.string.more_home
    MoreTabItem.Feature -> R.string.more_feature
    MoreTabItem.Store -> R.string.more_store
    MoreTabItem.Help -> R.string.more_help
    MoreTabItem.Messages -> R.string.more_messages
    MoreTabItem.Support -> R.string.more_support
    MoreTabItem.Logout -> R.string.more_logout
    MoreTabItem.Login -> R.string.more_login
    MoreTabItem.Register -> R.string.more_register
    is MoreTabItem.Profile, MoreTabItem.Divider -> R.string.menu_more
}
