/*
 * Singleton states for no selection, all selected, or one selected.
 */
package com.weldaza.fma.core.domain

sealed class SelectionState {
    object NoneSelection: SelectionState()
    object AllSelection: SelectionState()
    object SingleSelection: SelectionState()
}
