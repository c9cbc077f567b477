package com.weldaza.fma.feature.milestones.presentation.components

import androidx.annotation.StringRes

/** A call-to-action card's title and button label. */
data class BookCtaModel(@StringRes val titleResId: Int, @StringRes val buttonTextResId: Int)
