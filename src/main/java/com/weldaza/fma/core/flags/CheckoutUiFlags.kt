/*
 * Reads checkout look switches from system properties and hands out fixed string resource ids for
 * the brand name and the payment button.
 */
package com.weldaza.fma.core.flags

import com.weldaza.fma.R

/** Looks of the checkout that the build's configuration chooses; each follows the system property fma.ui.NAME. */
private fun uiSwitch(name: String): Boolean = System.getProperty("fma.ui.$name").toBoolean()

/**
 * An unset property reads as null, and toBoolean gives false for it, so the switch is off. Only
 * "true", in any letter case, turns it on.
 */
fun isComposeThemeEnabled(): Boolean = uiSwitch("COMPOSE_THEME")

fun isUpdatedTypographyEnabled(): Boolean = uiSwitch("UPDATED_TYPOGRAPHY")

/** The app's brand, as the checkout names it. */
class BrandingConfig(private val nameRes: Int) {
    fun nameResId(): Int = nameRes
}

/**
 * Each call builds a new config around the app_name resource.
 */
fun brandingConfig(): BrandingConfig = BrandingConfig(R.string.app_name)

/** The payment set-up's text: the button that asks for payment details. */
class PaymentFlagsConfig(private val buttonText: Int) {
    fun getResourceId(): Int = buttonText
}

/**
 * The button text is the payment methods dialog header string.
 */
fun getPaymentFlagsConfig(): PaymentFlagsConfig = PaymentFlagsConfig(R.string.payment_methods_proceed_dialog_header)
