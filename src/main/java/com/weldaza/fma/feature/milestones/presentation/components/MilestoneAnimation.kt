/*
 * Provides the milestone celebration as a fixed drawable, loaded as a painter and shown at a fixed
 * size, with a timer that reports completion after DURATION_MILLIS. Callers pick the asset with
 * assetFor, turn it into a painter with rememberAnimation, then pass that painter to
 * MilestoneAnimationView.
 */
package com.weldaza.fma.feature.milestones.presentation.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldaza.fma.R
import com.weldaza.fma.feature.milestones.data.Achievement
import kotlinx.coroutines.delay

/** The celebration a milestone plays when shared: a still picture shown for a moment. */
object MilestoneAnimation {
    const val DURATION_MILLIS = 2_000L

    /**
     * Every milestone maps to the same drawable; the argument does not affect the result.
     */
    @DrawableRes
    fun assetFor(milestone: Achievement): Int = R.drawable.ic_clap

    @Composable
    fun rememberAnimation(@DrawableRes asset: Int): Painter = painterResource(asset)
}

/** Plays [animation], then tells [onAnimationFinished]. */
@Composable
fun MilestoneAnimationView(animation: Painter, onAnimationFinished: () -> Unit) {
    // Keyed on the painter: a new painter cancels the pending wait and starts another, while
    // recomposing with the same one leaves it running. Leaving composition cancels it, so
    // onAnimationFinished is then not called.
    LaunchedEffect(animation) {
        delay(MilestoneAnimation.DURATION_MILLIS)
        onAnimationFinished()
    }
    Image(animation, stringResource(R.string.home_milestone_celebrate_title), Modifier.size(160.dp))
}
