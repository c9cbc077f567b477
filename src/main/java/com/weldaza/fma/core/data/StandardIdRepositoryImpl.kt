package com.weldaza.fma.core.data

import app.data.StandardIdRepository
import com.lorrenor.consplat.data.StandardIdSourceKeys
import com.lorrenor.consplat.networking.ConsPlatClient
import com.lorrenor.consplat.networking.createHttpClient
import com.lorrenor.consplat.networking.util.NetworkResult
import com.mindbodyonline.data.services.MbAuth
import com.weldaza.fma.core.domain.common.StandardIdDataModel
import com.weldaza.fma.core.domain.interactor.StandardIdRequest
import standardid.StandardIdRequest as CartIdRequest

/** Standard ids from the cart API's encoder, asked with the session's current token. */
class StandardIdRepositoryImpl(private val mbAuth: MbAuth) : StandardIdRepository {

    override suspend fun getStandardId(standardIdRequest: StandardIdRequest): StandardIdDataModel {
        val token = mbAuth.getToken()
        val client = ConsPlatClient(
            createHttpClient(token?.accessToken.orEmpty(), token?.refreshToken.orEmpty()),
            "8.0.1",
            ConsPlatClient.ConsplatEnvironment.PRODUCTION,
        )
        val id = standardIdRequest.sourceId
        val request = when (standardIdRequest.sourceKey) {
            StandardIdSourceKeys.LOCATION -> CartIdRequest.Location(id)
            StandardIdSourceKeys.CLASS_INSTANCE -> CartIdRequest.ClassInstance(id)
            StandardIdSourceKeys.PRICING_OPTION -> CartIdRequest.CatalogItemId(id)
            StandardIdSourceKeys.APPOINTMENT_TYPE -> CartIdRequest.AppointmentId(id)
            StandardIdSourceKeys.STAFF -> CartIdRequest.StaffId(id)
            StandardIdSourceKeys.STUDIO, StandardIdSourceKeys.UNKNOWN ->
                throw IllegalArgumentException("No standard id for ${standardIdRequest.sourceKey.key} ids")
        }
        return when (val result = client.encodeToStandardId(standardIdRequest.siteId, request)) {
            is NetworkResult.Success -> StandardIdDataModel(
                standardId = result.value.standardId,
                businessId = standardIdRequest.siteId,
                sourceModel = result.value.sourceKey,
                sourceId = result.value.sourceId,
            )
            is NetworkResult.Error -> throw IllegalStateException(result.error.message)
        }
    }
}
