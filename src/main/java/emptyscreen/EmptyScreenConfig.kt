package emptyscreen

import androidx.annotation.StringRes

/** What the empty screen shows. */
data class EmptyScreenConfig(@StringRes val errorMessageResId: Int, val isFullScreenMessageVisible: Boolean)
