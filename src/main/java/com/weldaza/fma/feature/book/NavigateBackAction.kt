/*
 * Up-navigation handler that moves up one step in the fragment's navigation graph, passing along
 * the hosting activity.
 */
package com.weldaza.fma.feature.book

import androidx.navigation.fragment.findNavController
import navigation.navigateUp

internal class NavigateBackAction(
    private val fragment: ClassDetailFragment
) : () -> Unit {
    override fun invoke() {
        fragment.findNavController().navigateUp(fragment.activity)
    }
}
