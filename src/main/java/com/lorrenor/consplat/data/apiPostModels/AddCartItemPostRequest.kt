/*
 * Holds the request bodies for adding a cart item: a service booking, a class instance spot or a
 * purchase option. Each subclass is serializable on its own, and the sealed parent lets callers
 * handle all three kinds in one exhaustive when.
 */
package com.lorrenor.consplat.data.apiPostModels

import kotlinx.serialization.Serializable

sealed class AddCartItemPostRequest {

    /**
     * addons and notes may be null, and startDateTime is passed as plain text with no format check
     * here.
     */
    @Serializable
    data class AddServiceRequest(
        val appointmentServiceId: String,
        val staffSpecificationId: String,
        val staffRequested: Boolean,
        val startDateTime: String,
        val addons: Array<String>?,
        val notes: String?,
    ) : AddCartItemPostRequest()

    @Serializable
    data class AddClassInstanceRequest(
        val classInstanceId: String,
        val spotNumber: Int?,
        val waitlist: Boolean,
    ) : AddCartItemPostRequest()

    @Serializable
    data class AddPurchaseOptionRequest(
        val pricingOptionId: String,
        val quantity: Int,
    ) : AddCartItemPostRequest()
}
