/*
 * Builds the class detail top bar: a fixed page title, a subtitle from the fragment's arguments,
 * an up button that navigates back, and a share action.
 */
package com.weldaza.fma.feature.book

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.weldaza.fma.R
import com.weldaza.fma.core.compose.toolbars.TopBar

@Composable
fun TopBarContent(fragment: ClassDetailFragment) {
    TopBar(
        title = stringResource(id = R.string.class_detail_page_title),
        subtitle = fragment.argsOf().subtitle,
        onNavigateUp = NavigateBackAction(fragment),
        actions = {
            ShareTopBarActions(fragment)
        }
    )
}
