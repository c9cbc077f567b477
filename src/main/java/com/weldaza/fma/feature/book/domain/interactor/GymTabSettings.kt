/*
 * Maps a CartUpdate's booking flags onto the switches that decide which Book tabs show and how
 * they group.
 */
package com.weldaza.fma.feature.book.domain.interactor

import com.weldaza.fma.core.domain.CartUpdate

// The gym settings carry no tab switches of their own: the Book tab always reads the site's tab
// list, keeps the site's grouping, and shows each kind of tab while the booking switch that
// governs it is on.
fun CartUpdate.isNetworkTabsEnabled(): Boolean = true
/**
 * Classes show if either switch is on. For example, online booking off and self-booking on still
 * shows the tab.
 */
fun CartUpdate.isClassesEnabled(): Boolean = isOnlineBookingEnabled || isSelfBookingEnabled
fun CartUpdate.isAppointmentsEnabled(): Boolean = isOnlineBookingEnabled
/**
 * Both enrollment kinds follow the same recurring flag, so they always show or hide together.
 */
fun CartUpdate.isEnrollmentsEnabled(): Boolean = isRecurringEnabled
fun CartUpdate.isSingleDayEnrollmentsEnabled(): Boolean = isRecurringEnabled
fun CartUpdate.isClassGroupingEnabled(): Boolean = true
fun CartUpdate.isAppointmentGroupingEnabled(): Boolean = true
fun CartUpdate.isEnrollmentGroupingEnabled(): Boolean = true
/**
 * No tab is ever hidden by id.
 */
fun CartUpdate.getHiddenTabIds(): List<Int> = emptyList()
