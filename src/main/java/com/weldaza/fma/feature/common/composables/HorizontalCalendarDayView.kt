/*
 * Draws one day cell of a horizontal calendar strip: a 48 dp circular bubble holding the
 * day-of-month number, an optional dot under it, and the weekday label below. The DayState picks
 * the three colors, the border and the tap handling of the bubble. The caller's modifier styles
 * only the outer column, while the bubble's modifier is built fresh.
 */
package com.weldaza.fma.feature.common.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.weldaza.fma.core.compose.noRippleClickable
import com.weldaza.fma.core.compose.theme.ThemeColors
import java.time.LocalDate

@Composable
fun HorizontalCalendarDayView(
    modifier: Modifier = Modifier,
    date: LocalDate,
    dayOfWeek: String,
    state: DayState,
    onClick: () -> Unit = {}
) {
    // Read here, during composition, because composition locals can't be read inside the click
    // lambda; the TodayDay tap handler uses the captured value.
    val haptic = LocalHapticFeedback.current

    // Used for both height and width, so the CircleShape fill and border draw a full circle.
    val calendarSelectedDateBubbleSize = 48.dp

    // These are declared without values and assigned once in the when below, so every DayState
    // branch has to set all three or the later reads will not compile.
    val dayOfWeekTextColor: Color
    val dayNumberTextColor: Color
    val bubbleColor: Color

    when (state) {
        is DayState.SelectedDay -> {
            dayOfWeekTextColor = ThemeColors.clickableContent()
            dayNumberTextColor = ThemeColors.selectedContent()
            bubbleColor = MaterialTheme.colors.surface
        }

        is DayState.TodayDay -> {
            dayOfWeekTextColor = ThemeColors.todayContent()
            dayNumberTextColor = ThemeColors.todayContent()
            bubbleColor = MaterialTheme.colors.surface
        }

        is DayState.ClickableDay -> {
            dayOfWeekTextColor = ThemeColors.clickableContent()
            dayNumberTextColor = ThemeColors.clickableContent()
            bubbleColor = ThemeColors.clickableBackground()
        }

        is DayState.HighlightedDay -> {
            dayOfWeekTextColor = ThemeColors.selectedContent()
            dayNumberTextColor = MaterialTheme.colors.onSecondary
            bubbleColor = MaterialTheme.colors.secondary
        }
    }

    // Only SelectedDay gets the 1 dp border on top of its fill.
    val dayModifier = if (state is DayState.SelectedDay) {
        Modifier
            .height(calendarSelectedDateBubbleSize)
            .width(calendarSelectedDateBubbleSize)
            .background(bubbleColor, CircleShape)
            .border(1.dp, ThemeColors.selectedBorder(), CircleShape)
    } else {
        Modifier
            .height(calendarSelectedDateBubbleSize)
            .width(calendarSelectedDateBubbleSize)
            .background(bubbleColor, CircleShape)
    }.run {
        // Only selected and clickable days forward taps to onClick, so a HighlightedDay bubble
        // gets no click handler.
        if (state is DayState.SelectedDay || state is DayState.ClickableDay) {
            clickable(onClick = { onClick() })
        } else {
            this
        }
    }.run {
        // A TodayDay tap gives only long-press haptic feedback with no ripple, and never calls
        // onClick.
        if (state is DayState.TodayDay) {
            this.noRippleClickable(onClick = { haptic.performHapticFeedback(HapticFeedbackType.LongPress) })
        } else {
            this
        }
    }

    // The caller's modifier lands here, so size or padding passed in affects the whole cell rather
    // than the bubble.
    Column(
        modifier = modifier
            .background(MaterialTheme.colors.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = dayModifier,
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = date.dayOfMonth.toString(),
                modifier = Modifier.align(Alignment.Center),
                style = MaterialTheme.typography.body1.copy(
                    color = dayNumberTextColor,
                    fontWeight = FontWeight.Medium
                )
            )

            // Small dot below the day number
            if (state.hasIndicator) {
                // The Box centers its content, so the 35 dp stack of 32 dp padding plus the 3 dp
                // dot spans 6.5 to 41.5 dp in the 48 dp bubble. That puts the dot at 38.5 to 41.5
                // dp, below the number, in the number's color.
                Box(
                    modifier = Modifier
                        .padding(top = 32.dp)
                        .size(3.dp)
                        .clip(CircleShape)
                        .background(dayNumberTextColor)
                )
            }
        }

        Text(
            text = dayOfWeek,
            modifier = Modifier.padding(top = 8.dp),
            style = MaterialTheme.typography.body2.copy(
                color = dayOfWeekTextColor
            )
        )
    }
}
