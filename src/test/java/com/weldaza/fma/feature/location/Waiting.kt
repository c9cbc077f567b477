/*
 * Polls a condition for Robolectric tests: waitUntil alternates checks with draining the main
 * looper and 20 ms sleeps until a deadline, and onAllText reports whether any Compose node holds a
 * text.
 */
package com.weldaza.fma.feature.location

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import org.robolectric.shadows.ShadowLooper

/** Runs the main looper until [condition] holds, for at most five seconds. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

fun ComposeTestRule.onAllText(text: String): Boolean =
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
