/*
 * Maps the primary action's text resource to its icon. Only the book action gets the arrow
 * drawable, and any other text, including null, clears the icon.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.MediatorLiveData
import com.weldaza.fma.R

internal class PrimaryActionIconMapper(
    private val resultLiveData: MediatorLiveData<Int?>,
) : (Int?) -> Unit {
    override fun invoke(spotIdRes: Int?) {
        resultLiveData.value = when (spotIdRes) {
            R.string.class_action_book -> R.drawable.collect_spot_button_arrow_right
            else -> null
        }
    }
}
