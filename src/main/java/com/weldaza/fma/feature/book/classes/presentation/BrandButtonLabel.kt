/*
 * Supplies the confirm label for a brand button's row content, with the text drawn in on-primary
 * colour when enabled and a disabled on-primary shade otherwise.
 */
package com.weldaza.fma.feature.book.classes.presentation

import com.weldaza.fma.R
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.weldaza.fma.core.compose.theme.ThemeColors

internal class BrandButtonLabel(
    private val buttonEnabled: Boolean
) {
    @Composable
    fun RowScope.Content() {
        Text(
            text = stringResource(R.string.booking_option_confirm),
            style = MaterialTheme.typography.body1.copy(
                color = if (buttonEnabled) MaterialTheme.colors.onPrimary else ThemeColors.disabledOnPrimary(),
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}
