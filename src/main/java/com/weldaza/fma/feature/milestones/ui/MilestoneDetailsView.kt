/*
 * Lays out a full-width column for a reached milestone: a fixed celebration title, the
 * achievement's name, two full-width buttons and a text close button. It holds no state, and each
 * button only calls the callback it is given, so closing and navigation are left to the caller.
 */
package com.weldaza.fma.feature.milestones.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.feature.milestones.data.Achievement

/** A milestone reached: its name, then share it, book another class, or close. */
@Composable
fun MilestoneDetailsView(milestone: Achievement, onShareClick: () -> Unit, onBookAnotherClass: () -> Unit, onCloseClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.home_milestone_celebrate_title))
        // Only milestone.name is read; progress and isNew do not change what is shown.
        Text(milestone.name)
        Button(onClick = onShareClick, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.share)) }
        Button(onClick = onBookAnotherClass, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.milestone_book_another_class)) }
        TextButton(onClick = onCloseClick) { Text(stringResource(R.string.close)) }
    }
}
