/*
 * Draws the home tab's milestone card as a column: the visit count with the date it counts from,
 * then progress towards the goal. When the milestone is new, it adds a celebrate card and a
 * dismiss button, whose callbacks carry the localized milestone name.
 */
package com.weldaza.fma.feature.milestones.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.feature.milestones.presentation.components.BookCtaCard
import com.weldaza.fma.feature.milestones.presentation.components.BookCtaModel
import java.time.LocalDate

/** The home tab's milestones: visits since [sinceDate], towards [goal]; a milestone reached and [isNew] can be celebrated or dismissed. */
@Composable
fun HomeMilestones(
    count: Int,
    sinceDate: LocalDate?,
    goal: Int,
    currentDate: LocalDate,
    currentGoal: Int,
    isNew: Boolean,
    onCelebrate: (Int, String) -> Unit,
    onDismiss: (Int, String) -> Unit,
) {
    // Formatted from count once, so both callbacks receive the same string.
    val name = stringResource(R.string.home_milestone_name, count)
    Column(Modifier.padding(16.dp)) {
        // Without a start date, today's date is shown in its place, in LocalDate's ISO
        // year-month-day form.
        Text(stringResource(R.string.home_milestone_count, count, (sinceDate ?: currentDate).toString()))
        Text(stringResource(R.string.home_milestone_goal, currentGoal, goal))
        // New as MilestoneViewModel counts it: a goal set, as many visits, and not dismissed.
        if (isNew) {
            // Celebrate passes the visit count with the name, while dismiss below passes
            // currentGoal instead.
            BookCtaCard(BookCtaModel(R.string.home_milestone_celebrate_title, R.string.home_milestone_celebrate)) { onCelebrate(count, name) }
            TextButton(onClick = { onDismiss(currentGoal, name) }) { Text(stringResource(R.string.home_milestone_dismiss)) }
        }
    }
}
