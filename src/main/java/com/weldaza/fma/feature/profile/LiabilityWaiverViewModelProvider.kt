package com.weldaza.fma.feature.profile

import android.content.ComponentCallbacks

import androidx.lifecycle.ViewModel

class LiabilityWaiverViewModelProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Ab.a?,
    private val owner: () -> qb.a,
    private val parameters: (() -> Any?)?
) : () -> ViewModel {

    /**
     * Each call resolves LiabilityWaiverViewModel through Koin, scoped by the given owner,
     * qualifier and optional parameters.
     */
    override operator fun invoke(): ViewModel {
        return org.koin.androidx.viewmodel.ext.android.a.a(
            callbacks,
            qualifier,
            LiabilityWaiverViewModel::class,
            owner,
            parameters
        )
    }
}
