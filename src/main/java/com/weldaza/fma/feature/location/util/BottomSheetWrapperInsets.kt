package com.weldaza.fma.feature.location.util

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable

class BottomSheetWrapperInsets {

    // Zero window insets for the sheet; system bar padding is applied to the content instead.
    @Composable
    operator fun invoke(): WindowInsets {
        // Setting only left to zero leaves every side zero, so the sheet draws under the system
        // bars.
        return WindowInsets(left = 0)
    }

    companion object {
        /**
         * Shared instance; the class holds no state, so one object serves every caller.
         */
        val instance = BottomSheetWrapperInsets()
    }
}
