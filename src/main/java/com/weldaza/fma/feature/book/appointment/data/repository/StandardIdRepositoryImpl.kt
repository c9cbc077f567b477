/*
 * Turns a site's own id into a standard id by asking the cart service client. Each call builds a
 * new client from the current tokens and maps the request's source key to the matching request
 * kind. It then converts the network result into a StandardIdDataModel, and any error yields a
 * default model.
 */
package com.weldaza.fma.feature.book.appointment.data.repository

import app.data.StandardIdRepository
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.lorrenor.consplat.networking.ConsPlatClient
import com.lorrenor.consplat.networking.createHttpClient
import com.lorrenor.consplat.networking.util.NetworkResult
import com.mindbodyonline.data.services.MbAuth
import com.weldaza.fma.core.domain.common.StandardIdDataModel
import com.weldaza.fma.core.domain.interactor.StandardIdRequest

/** Encodes a site's id to a standard id through the cart service; an id it does not know gives an empty model. */
class StandardIdRepositoryImpl(private val mbAuth: MbAuth) : StandardIdRepository {
    override suspend fun getStandardId(standardIdRequest: StandardIdRequest): StandardIdDataModel {
        // A new client per call picks up whichever tokens mbAuth holds at that moment. getToken is
        // read once for each of the two tokens.
        val client = ConsPlatClient(
            createHttpClient(mbAuth.getToken()?.accessToken ?: "", mbAuth.getToken()?.refreshToken ?: ""),
            "8.0.1",
            ConsPlatClient.ConsplatEnvironment.PRODUCTION,
        )
        val id = standardIdRequest.sourceId
        // The when covers every key. LOCATION and UNKNOWN both become a location request, so an
        // unknown key is encoded as if it were a location id.
        val request = when (standardIdRequest.sourceKey) {
            StandardIdSourceKeys.APPOINTMENT_TYPE -> standardid.StandardIdRequest.AppointmentId(id)
            StandardIdSourceKeys.STAFF -> standardid.StandardIdRequest.StaffId(id)
            StandardIdSourceKeys.STUDIO -> standardid.StandardIdRequest.Studio(id)
            StandardIdSourceKeys.CLASS_INSTANCE -> standardid.StandardIdRequest.ClassInstance(id)
            StandardIdSourceKeys.PRICING_OPTION -> standardid.StandardIdRequest.CatalogItemId(id)
            StandardIdSourceKeys.LOCATION, StandardIdSourceKeys.UNKNOWN -> standardid.StandardIdRequest.Location(id)
        }
        // On success the business id comes from the request's siteId, while the source model and
        // source id come from the answer. On error the caller gets StandardIdDataModel() with its
        // defaults and no detail about the failure.
        return when (val result = client.encodeToStandardId(standardIdRequest.siteId, request)) {
            is NetworkResult.Success -> StandardIdDataModel(
                standardId = result.value.standardId,
                businessId = standardIdRequest.siteId,
                sourceModel = result.value.sourceKey,
                sourceId = result.value.sourceId,
            )
            is NetworkResult.Error -> StandardIdDataModel()
        }
    }
}
