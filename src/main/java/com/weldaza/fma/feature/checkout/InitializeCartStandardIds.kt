/*
 * Converts one cart-related value into a standard ID for the cart's business by calling the
 * ConsPlat client's encodeToStandardId. The request variant is chosen by the value's runtime type:
 * a String, CatalogItem, Appointment or Staff each maps to its own StandardIdRequest. A successful
 * result is also appended to the caller's fetchedStandardIds list.
 */
package com.weldaza.fma.feature.checkout

import checkoutmodel.CartInitialization
import com.lorrenor.consplat.networking.ApiResult
import com.lorrenor.consplat.networking.toApiResult
import com.lorrenor.consplat.networking.util.NetworkError
import com.weldaza.fma.model.Appointment
import com.weldaza.fma.model.Staff
import com.lorrenor.consplat.data.StandardIdData
import com.mindbodyonline.android.api.sales.model.pos.catalog.CatalogItem
import logging.AppLogger
import standardid.StandardIdRequest

@Suppress("LongMethod")
private suspend fun ConsPlatCartServiceImpl.convertToStandardId(
    value: Any,
    initializeCartValues: CartInitialization.Initialize,
    fetchedStandardIds: MutableList<StandardIdData>,
): ApiResult<StandardIdData, NetworkError>? {
    val standardIdResult =
        when (value) {
            is String -> {
                getConsPlatClient().encodeToStandardId(
                    initializeCartValues.businessId,
                    StandardIdRequest.StringId(
                        value,
                    ),
                )
            }
            is CatalogItem -> {
                getConsPlatClient().encodeToStandardId(
                    initializeCartValues.businessId,
                    StandardIdRequest.CatalogItemId(value.id.toString()),
                )
            }
            is Appointment -> {
                // An appointment with a null appointmentID sends no request and returns null, like
                // an unsupported type but without logging.
                val appointmentId = value.appointmentID?.toLong() ?: return null
                getConsPlatClient().encodeToStandardId(
                    initializeCartValues.businessId,
                    StandardIdRequest.AppointmentId(
                        appointmentId.toString(),
                    ),
                )
            }
            is Staff -> {
                getConsPlatClient().encodeToStandardId(
                    initializeCartValues.businessId,
                    StandardIdRequest.StaffId(
                        value.id.toString(),
                    ),
                )
            }
            else -> {
                // Any other type is logged and gives null, so callers must treat null as "not
                // converted" apart from an ApiResult.Error.
                AppLogger.tag("ConsPlatCartService")
                    .log("Unknown type for standardId conversion: ${Any::class.java.name}")
                return null
            }
        }
    // Only successes are appended, in call order; an error is returned unchanged and leaves the
    // list untouched.
    return when (val standardIdResult = standardIdResult.toApiResult()) {
        is ApiResult.Success -> {
            fetchedStandardIds.add(standardIdResult.value)
            standardIdResult
        }
        is ApiResult.Error -> {
            standardIdResult
        }
    }
}
