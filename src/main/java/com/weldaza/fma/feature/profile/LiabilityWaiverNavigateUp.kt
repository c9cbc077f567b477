/*
 * Wraps a LiabilityWaiverFragment as a no-argument function that, when invoked, navigates up
 * through the fragment's NavController.
 */
package com.weldaza.fma.feature.profile

import androidx.navigation.fragment.findNavController

import com.newrelic.agent.android.instrumentation.Instrumented

@Instrumented
internal class LiabilityWaiverNavigateUp(
    private val fragment: LiabilityWaiverFragment
) : () -> Unit {

    override fun invoke() {
        fragment.findNavController().navigateUp()
    }
}
