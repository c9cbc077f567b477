/*
 * Holds everything the checkout screen shows as one immutable snapshot, plus ready-made example
 * states in the companion. The constructor defaults describe a screen that is still loading and
 * has empty sections. sampleState fills every section with example values and sets loading to
 * false. errorState and blankState are built from sampleState with copy. They keep its header,
 * services and profile, and reset the payment, discount and total sections.
 */
package com.weldaza.fma.views.checkout

import androidx.compose.ui.text.AnnotatedString
import checkoutdata.CartUiModels.CartDiscountUi
import checkoutdata.CartUiModels.CartLineItemsUi
import checkoutdata.CartUiModels.CartLineItemsUi.CartLineItemUi
import checkoutdata.CartUiModels.CartSummaryUi
import checkoutdata.CartUiModels.CartPaymentDetailsUi
import checkoutdata.CartUiModels.CartPaymentMethodUi
import checkoutdata.CartUiModels.CartTotalsUi
import checkoutdata.CartUiModels.CheckoutContract
import checkoutdata.CartUiModels.CheckoutCta
import checkoutdata.CartUiModels.CheckoutHeaderDetails
import checkoutdata.CartUiModels.CheckoutLocation
import checkoutdata.CartUiModels.CheckoutProfileInfo
import checkoutdata.CartUiModels.CheckoutPromoCode
import com.weldaza.fma.R

/**
 * Every field has a default, so CheckoutScreenState() gives an empty state with loading set to
 * true. The default header uses Studio with empty strings and a null fourth argument. As a data
 * class, equality compares all twelve fields, and copy replaces only the fields it names.
 */
data class CheckoutScreenState(
    val header: CheckoutHeaderDetails = CheckoutHeaderDetails(CheckoutLocation.Studio, "", "", null, ""),
    val paymentMethod: CartPaymentMethodUi = CartPaymentMethodUi(),
    val accountCredit: CartDiscountUi = CartDiscountUi(),
    val giftCard: CartPaymentDetailsUi = CartPaymentDetailsUi(),
    val promoCode: CheckoutPromoCode = CheckoutPromoCode(),
    val orderTotal: CartTotalsUi = CartTotalsUi(),
    val cta: CheckoutCta = CheckoutCta(),
    val contract: CheckoutContract = CheckoutContract(),
    val services: CartLineItemsUi = CartLineItemsUi(emptyList()),
    val profileInfo: CheckoutProfileInfo = CheckoutProfileInfo(),
    val purchaseMessageViewData: CartSummaryUi = CartSummaryUi.Default(),
    val loading: Boolean = true,
) {
    companion object {
        /**
         * applied is set inside apply after each object is built, so the promo code, gift card and
         * account credit all start out applied. cta, contract and purchaseMessageViewData are not
         * passed and keep their defaults. loading is set to false.
         */
        val sampleState =
            CheckoutScreenState(
                header = CheckoutHeaderDetails(
                    checkoutLocation = CheckoutLocation.Studio,
                    date = "Mon Sep 30",
                    time = "6:00 AM - 6:10 AM PDT",
                    location = "Baseball Academy - TB Demo",
                    studio = "Alex Sample",
                ),
                services = CartLineItemsUi(
                    items = listOf(
                        CartLineItemUi(
                            name = "Early Bird Test",
                            id = "",
                            description = "Test PO",
                            quantity = 1,
                            price = "$20.00",
                            false,
                        ),
                    ),
                ),
                paymentMethod = CartPaymentMethodUi(
                    icon = R.drawable.ic_card_visa,
                    paymentMethodLabel = "Visa",
                    finalFour = "1111",
                ),
                promoCode = CheckoutPromoCode(
                    id = "123",
                    couponCode = "TestingPromo",
                    discountAmount = "$10.00",
                    false,
                ).apply { applied = true },
                giftCard = CartPaymentDetailsUi(
                    cardNumber = "123",
                    errorToDisplay = "$100.00",
                    isRefreshing = false,
                ).apply { applied = true },
                accountCredit = CartDiscountUi(
                    code = "$10 credit",
                    amount = "($10.00)",
                    isEnabled = false,
                ).apply { applied = true },
                orderTotal = CartTotalsUi(
                    total = "$120.00",
                    fees = "$5.00",
                    tax = "$1.40",
                    subtotal = "16.40",
                    credits = "0.00",
                    giftCards = "$100.00",
                ),
                profileInfo = CheckoutProfileInfo(
                    null,
                    fullName = "John Doe",
                ),

                loading = false,
            )

        /**
         * copy is shallow, so errorState shares the same header, services and profileInfo
         * instances with sampleState. The payment method is marked requiresClearing, and the three
         * discounts go back to defaults. orderTotal sets only total, tax and subtotal; the other
         * totals fields use their defaults.
         */
        val errorState =
            sampleState.copy(
                paymentMethod = CartPaymentMethodUi(
                    requiresClearing = true,
                ),
                promoCode = CheckoutPromoCode(),
                giftCard = CartPaymentDetailsUi(),
                accountCredit = CartDiscountUi(),
                orderTotal = CartTotalsUi(
                    total = "$15.00",
                    tax = "$1.40",
                    subtotal = "16.40",
                ),
            )

        /**
         * This state differs from errorState in two ways: paymentMethod only sets isLoading to
         * false, and orderTotal is fully default. loading stays false, inherited from sampleState.
         */
        val blankState =
            sampleState.copy(
                paymentMethod = CartPaymentMethodUi(isLoading = false),
                promoCode = CheckoutPromoCode(),
                giftCard = CartPaymentDetailsUi(),
                accountCredit = CartDiscountUi(),
                orderTotal = CartTotalsUi(),
            )

        /**
         * This is private, so only this class can reach it. It enables the button with the
         * buy_button label, turns the error flag off and sets a fixed fine-print line.
         */
        private val defaultCta =
            CtaState(
                finePrint = AnnotatedString("Your card will be charged when you tap Buy"),
                isError = false,
                buttonLabel = R.string.buy_button,
                ctaEnabled = true,
            )
    }
}
