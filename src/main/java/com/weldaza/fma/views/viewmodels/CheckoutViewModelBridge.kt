/*
 * Gives the checkout view model its names for a few cart and account members, as top-level
 * extension properties. Each one reads straight through to the member it renames, and nothing is
 * cached.
 */
package com.weldaza.fma.views.viewmodels

import android.content.Context
import android.content.Intent
import cart.CartErrorReason
import cart.CheckoutErrorModel
import cart.ConfirmationDialogState
import checkoutdata.CartError
import checkoutdata.CartFailure
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.SelectedPaymentMethods
import com.lorrenor.consplat.data.enums.CartStatus
import com.weldaza.fma.feature.familyaccounts.presentation.FamilyAccountUser
import com.weldaza.fma.feature.location.domain.interactor.SiteSettingsResult
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import org.koin.java.KoinJavaComponent

// The checkout activity's view of [CheckoutViewModel], and the cart terms the view model reads.

val CartV2.payments: List<SelectedPaymentMethods> get() = selectedPaymentMethods

/**
 * Returns the status's key text, read on every access.
 */
val CartStatus.value: String get() = key

/**
 * The negation of isSelf, read from the user model each time.
 */
val FamilyAccountUser.isDependent: Boolean get() = !isSelf

/** The device's locale; the cached site settings carry none. */
val Flow<SiteSettingsResult>.locale: String get() = Locale.getDefault().toLanguageTag()
