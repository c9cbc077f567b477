/*
 * Keeps one Boolean in LiveData that screens write through setNavigationVisible and observe
 * through navigationVisible.
 */
package com.weldaza.fma.feature.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Whether the main screen shows its bottom navigation (hidden while a video plays fullscreen). */
class NavigationViewModel : ViewModel() {
    /**
     * Starts true, so the navigation shows until something hides it.
     */
    private val visible = MutableLiveData(true)
    val navigationVisible: LiveData<Boolean> = visible

    fun setNavigationVisible(isVisible: Boolean) {
        visible.value = isVisible
    }
}
