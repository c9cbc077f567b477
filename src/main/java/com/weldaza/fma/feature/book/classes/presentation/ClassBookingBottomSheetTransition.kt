/*
 * Supplies the content transform used when BookingOptionsState changes: the same crossfade for
 * every change, since the scope's initial and target states are never read.
 */
package com.weldaza.fma.feature.book.classes.presentation

import bookingoptions.BookingOptionsState
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween

internal object ClassBookingBottomSheetTransition : Function1<AnimatedContentTransitionScope<BookingOptionsState>, ContentTransform> {
    override fun invoke(scope: AnimatedContentTransitionScope<BookingOptionsState>): ContentTransform {
        // New content fades in after a short delay while the old content fades out
        return ContentTransform(
            fadeIn(animationSpec = tween(300, 100)),
            fadeOut(animationSpec = tween(300))
        )
    }
}
