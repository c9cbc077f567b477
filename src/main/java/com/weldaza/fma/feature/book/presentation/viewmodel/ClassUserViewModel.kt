/*
 * Turns a class's booking status into two display values: whether booking or waitlisting is still
 * offered, and which label text to show. Both values follow the entity passed to setUserEntity.
 */
package com.weldaza.fma.feature.book.presentation.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.weldaza.fma.R
import com.weldaza.fma.core.domain.BookingStatus
import com.weldaza.fma.core.domain.ClassEntity

class ClassUserViewModel : ViewModel() {

    private val userEntity = MutableLiveData<ClassEntity>()
    val isBookableOrWaitlistable = userEntity.map {
        // Expired and any other status count as open; only Waitlisted and Booked close it.
        it.bookabilityState !is BookingStatus.Waitlisted
                && it.bookabilityState !is BookingStatus.Booked
    }

    val userTextId = MediatorLiveData<Int>().apply {
        // Shown until the first entity is delivered, after which the status mapping replaces it.
        value = R.string.open_spot
        addSource(userEntity) {
            value = when (it.bookabilityState) {
                is BookingStatus.Expired -> R.string.waitlist_expired
                is BookingStatus.Waitlisted -> R.string.waitlist_confirmed
                is BookingStatus.Booked -> R.string.class_schedule_reserved
                else -> R.string.book
            }
        }
    }

    fun setUserEntity(classEntity: ClassEntity) {
        // Posted asynchronously, so both derived values update on a later main-thread pass.
        userEntity.postValue(classEntity)
    }
}
