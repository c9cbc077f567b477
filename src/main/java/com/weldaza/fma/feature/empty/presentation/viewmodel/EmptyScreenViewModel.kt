/*
 * One nullable LiveData carries the empty-screen config; show and hide post to it.
 */
package com.weldaza.fma.feature.empty.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import emptyscreen.EmptyScreenConfig

/** The full-screen message shown when a screen has nothing to show; null while hidden. */
class EmptyScreenViewModel {
    private val mutableConfig = MutableLiveData<EmptyScreenConfig?>(null)
    val config: LiveData<EmptyScreenConfig?> = mutableConfig

    /**
     * postValue works from any thread; observers see the value later on the main thread, and only
     * the last of several quick posts.
     */
    fun show(config: EmptyScreenConfig) = mutableConfig.postValue(config)

    fun hide() = mutableConfig.postValue(null)
}
