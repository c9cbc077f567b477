/*
 * Registers the checkout's Koin bindings.
 */
package com.weldaza.fma.feature.checkout

import com.weldaza.fma.feature.checkout.thirdparty.ThirdPartyPaymentHandler
import com.weldaza.fma.feature.familyaccounts.domain.interactor.GetSelectedConnectUserId
import com.weldaza.fma.views.viewmodels.CheckoutViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** The checkout screen's view model and what it is made with. */
val checkoutModule = module {
    // Factories give a new instance on every request, while the viewModel binding ties
    // CheckoutViewModel to its screen's owner.
    factory { GetSelectedConnectUserId(get()) }
    factory { ThirdPartyPaymentHandler() }
    viewModel { CheckoutViewModel(get(), get(), get()) }
}
