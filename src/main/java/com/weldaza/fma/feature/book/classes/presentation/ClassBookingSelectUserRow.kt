/*
 * Draws the header row of the user-selection step: a back-arrow icon that calls the injected
 * onBackPressed when tapped, then the select-user title. The composable extends LazyItemScope, so
 * it must be called inside a lazy list item, though it reads nothing from that scope.
 */
package com.weldaza.fma.feature.book.classes.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.weldaza.fma.R
import com.weldaza.fma.core.compose.theme.ThemeColors

internal class ClassBookingSelectUserRow(
    private val onBackPressed: () -> Unit
) {
    @Composable
    fun LazyItemScope.renderUserRow() {
        Row(
            modifier = Modifier.padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                painter = painterResource(id = R.drawable.ic_back_arrow),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = 16.dp)
                    .size(24.dp)
                    .clickable { onBackPressed() },
                tint = ThemeColors.iconTint()
            )
            // Weight 590 falls between Medium (500) and SemiBold (600).
            Text(
                text = stringResource(id = R.string.select_user_title),
                style = MaterialTheme.typography.h6.copy(
                    color = MaterialTheme.colors.onSurface,
                    fontWeight = FontWeight(590)
                )
            )

        }
    }
}
