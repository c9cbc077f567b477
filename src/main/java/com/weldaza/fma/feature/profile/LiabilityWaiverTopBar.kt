/*
 * Renders the waiver screen's top bar with its localized title and an up arrow whose click
 * navigates the given fragment up.
 */
package com.weldaza.fma.feature.profile

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.weldaza.fma.R
import com.weldaza.fma.core.compose.toolbars.TopBar

@Composable
internal fun LiabilityWaiverTopBar(
    fragment: LiabilityWaiverFragment
) {
    TopBar(
        title = stringResource(R.string.liability_waiver_title),
        showNavigateUp = true,
        onNavigateUp = LiabilityWaiverNavigateUp(fragment)
    )
}
