/*
 * Lists the four display states of a calendar day, each carrying whether the day gets a dot.
 */
package com.weldaza.fma.feature.common.composables

/** How a day in the horizontal calendar is shown; [hasIndicator] adds a dot under the number. */
sealed class DayState {
    /**
     * Every state carries this flag, so the dot does not depend on selection.
     */
    abstract val hasIndicator: Boolean

    data class SelectedDay(override val hasIndicator: Boolean) : DayState()
    data class TodayDay(override val hasIndicator: Boolean) : DayState()
    data class ClickableDay(override val hasIndicator: Boolean) : DayState()
    data class HighlightedDay(override val hasIndicator: Boolean) : DayState()
}
