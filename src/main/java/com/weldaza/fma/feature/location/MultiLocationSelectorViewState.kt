/*
 * Holds the immutable state of a multi-location selector: the sectioned list, plus flags for
 * disabling save and for having reached the selection maximum, both false by default.
 */
package com.weldaza.fma.feature.location

data class MultiLocationSelectorViewState (
    val categorizedList: List<LocationSection> = emptyList(),
    val isSaveDisabled : Boolean = false,
    val isMaxReached : Boolean = false
){
    /**
     * Lists all three properties in the order they are declared.
     */
    override fun toString(): String {
        return "MultiLocationSelectorViewState(" +
                "categorizedList=$categorizedList, " +
                "isSaveDisabled=$isSaveDisabled, " +
                "isMaxReached=$isMaxReached)"
    }
}
