package com.lorrenor.consplat.data

import kotlinx.serialization.Serializable

// No caller reads a member yet; unknown keys are ignored when decoding.
@Serializable
class PaymentIntent
