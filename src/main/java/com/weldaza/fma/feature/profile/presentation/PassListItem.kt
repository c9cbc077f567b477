/*
 * Sealed so rows are matched exhaustively; Item pairs a pass with its active flag.
 */
package com.weldaza.fma.feature.profile.presentation

import com.weldaza.fma.core.domain.Pass

/** A row of the profile's pass list. */
sealed class PassListItem {
    data class Item(val active: Boolean, val pass: Pass) : PassListItem()
}
