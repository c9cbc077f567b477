package com.weldaza.fma.feature.checkout

import com.weldaza.fma.core.flags.DevelopmentFlags

/** Whether a new payment replaces every payment on the cart (bar the account) rather than joining them. */
fun isMultiPaymentsEnabled(): Boolean = DevelopmentFlags.MULTI_PAYMENTS.isEnabled()
