package com.weldaza.fma.feature.navigation.domain.interactor

import com.weldaza.fma.core.domain.WapLocationSortOrderEntity

/** At most [limit] locations, ordered by [sorts] in turn (true: ascending). */
data class WapLocationQuery(
    val limit: Int = Int.MAX_VALUE,
    val sorts: List<Pair<WapLocationSortOrderEntity, Boolean>> = emptyList(),
)
