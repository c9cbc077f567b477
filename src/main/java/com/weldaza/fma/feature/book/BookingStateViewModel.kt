package com.weldaza.fma.feature.book

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Shared by an activity's booking screens: set once a confirmed booking has been loaded back into them. */
class BookingStateViewModel : ViewModel() {
    private val refreshed = MutableLiveData(false)
    val isRefreshed: LiveData<Boolean> = refreshed

    fun setRefreshed(value: Boolean) {
        refreshed.value = value
    }
}
