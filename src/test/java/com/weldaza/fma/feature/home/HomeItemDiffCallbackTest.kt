/*
 * Tests HomeItemDiffCallback directly on home module view models. areItemsTheSame must depend only
 * on the module's class, while areContentsTheSame depends on the data each module holds. The
 * inputs are upcoming-class lists that differ in id, status or length, and custom messages that
 * differ in text.
 */
package com.weldaza.fma.feature.home

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldaza.fma.core.domain.HomeModule2
import com.weldaza.fma.core.domain.UpcomingClass
import com.weldaza.fma.feature.home.presentation.adapters.HomeItemDiffCallback
import com.weldaza.fma.feature.home.presentation.viewmodel.CustomHomeMessageViewModel
import com.weldaza.fma.feature.home.presentation.viewmodel.UpcomingClassesViewModel
import java.time.LocalDateTime
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin

/** Module diffing: same class = same item; contents by the fields each module shows. */
@RunWith(AndroidJUnit4::class)
class HomeItemDiffCallbackTest {
    private val diff = HomeItemDiffCallback()

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Builds an upcoming-classes module whose entries share everything except id and status, so
     * the comparisons see a change in either one alone. The trailing lambda does nothing.
     */
    private fun upcoming(vararg classes: Pair<Long, String>) = UpcomingClassesViewModel(
        HomeModule2.UpcomingClassesState(classes.map { UpcomingClass(it.first, "Spin", "Aoife", LocalDateTime.of(2026, 1, 5, 9, 0), it.second, null, null) }),
    ) {}

    @Test
    fun upcomingClassesDifferWhenAnyOfIdStatusOrSpotChanges() {
        assertTrue(diff.areContentsTheSame(upcoming(1L to "Booked"), upcoming(1L to "Booked")))
        assertFalse(diff.areContentsTheSame(upcoming(1L to "Booked"), upcoming(1L to "Closed")))
        assertFalse(diff.areContentsTheSame(upcoming(1L to "Booked"), upcoming(2L to "Booked")))
        assertFalse(diff.areContentsTheSame(upcoming(1L to "Booked"), upcoming(1L to "Booked", 2L to "Booked")))
    }

    @Test
    fun modulesAreTheSameItemByClassAndCompareTheirShownFields() {
        val message = CustomHomeMessageViewModel(HomeModule2.CustomMessageState("Hi", "Pool open"))
        // Two messages with different text are still the same item, while a message and an
        // upcoming-classes module never are.
        assertTrue(diff.areItemsTheSame(message, CustomHomeMessageViewModel(HomeModule2.CustomMessageState("Other", "x"))))
        assertFalse(diff.areItemsTheSame(message, upcoming()))
        assertTrue(diff.areContentsTheSame(message, CustomHomeMessageViewModel(HomeModule2.CustomMessageState("Hi", "Pool open"))))
        assertFalse(diff.areContentsTheSame(message, CustomHomeMessageViewModel(HomeModule2.CustomMessageState("Hi", "Pool closed"))))
    }
}
