/*
 * Parcelable states for loading a visit's review, so a state survives in a saved bundle. Only
 * Loaded carries data (the class details found); the other objects mark progress or an outcome
 * with no result.
 */
package com.weldaza.fma.feature.profile.presentation

import android.os.Parcelable
import com.weldaza.fma.core.domain.ClassDetailsEntity
import kotlinx.parcelize.Parcelize

/** Where the review of a visit stands. */
sealed class LoadState : Parcelable {
    @Parcelize object Idle : LoadState()
    @Parcelize object Loading : LoadState()
    @Parcelize data class Loaded(val result: ClassDetailsEntity) : LoadState()
    @Parcelize object Failed : LoadState()
    @Parcelize object NotLoaded : LoadState()
    @Parcelize object NotFound : LoadState()
    @Parcelize object Unavailable : LoadState()
}
