package com.weldaza.fma.feature.book.presentation.viewmodel

import com.lorrenor.consplat.data.PassDetails
import java.time.OffsetDateTime

/** The pass with the earliest date; passes whose date does not parse are left out. */
internal fun List<PassDetails>.findEarliestPass(): PassDetails? =
    mapNotNull { pass -> pass.dateTime?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() }?.let { pass to it } }
        .minByOrNull { it.second }?.first
