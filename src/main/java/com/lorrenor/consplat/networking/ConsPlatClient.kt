/*
 * Sends every cart-service request through one private send function. That function prefixes the
 * environment path, adds the Api-Version header, runs an optional body block, and turns the
 * response or a caught I/O error into a NetworkResult. Public calls only choose the method, path
 * and body; sendJson adds a body, and addItem posts any add-item request to the cart's items path.
 * The class-location and appointment lookups convert the result into other types afterwards.
 */
package com.lorrenor.consplat.networking

import com.lorrenor.consplat.data.AppointmentAddOn
import com.lorrenor.consplat.data.BusinessLocation
import com.lorrenor.consplat.data.CartV2
import com.lorrenor.consplat.data.PricingOption
import consplatresult.toConsPlatResult
import com.lorrenor.consplat.data.ClassLocationsData
import com.lorrenor.consplat.data.StandardIdData
import com.lorrenor.consplat.data.apiPostModels.AddCartItemPostRequest
import com.lorrenor.consplat.data.apiPostModels.AddGiftCardPostRequest
import com.lorrenor.consplat.networking.util.ErrorBody
import com.lorrenor.consplat.networking.util.NetworkError
import com.lorrenor.consplat.networking.util.NetworkResult
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.serialization.Serializable
import standardid.StandardIdRequest
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** The cart API: every call answers with the cart as it stands after the call, or a [NetworkError]. */
class ConsPlatClient(
    private val httpClient: HttpClient,
    private val apiVersion: String,
    private val environment: ConsplatEnvironment,
) {
    /**
     * Its path prefixes every request path; for example, getCart("c1") requests consplat/carts/c1.
     */
    enum class ConsplatEnvironment(val path: String) {
        PRODUCTION("consplat/")
    }

    @Serializable
    private data class StandardIdBody(val sourceKey: String, val sourceId: String)

    @Serializable
    private data class CreateCartBody(val locationId: String)

    @Serializable
    private data class BookWithBody(val pricingOptionCartItemId: String)

    @Serializable
    private data class CodeBody(val code: String)

    @Serializable
    private data class PaymentMethodBody(val paymentMethodId: String)

    @Serializable
    private data class CheckoutBody(val paymentToken: String, val clientCartId: String)

    /**
     * Posts the source key and id, and decodes the StandardIdData in the answer.
     */
    suspend fun encodeToStandardId(businessId: String, request: StandardIdRequest): NetworkResult<StandardIdData, NetworkError> =
        sendJson(HttpMethod.Post, "businesses/$businessId/standard-ids", StandardIdBody(request.sourceKey, request.sourceId))

    suspend fun createCart(locationId: String): NetworkResult<CartV2, NetworkError> =
        sendJson(HttpMethod.Post, "carts", CreateCartBody(locationId))

    suspend fun getCart(cartId: String): NetworkResult<CartV2, NetworkError> = send(HttpMethod.Get, "carts/$cartId")

    /**
     * Get and delete send no body, but deleteCart still expects a CartV2 in the response body.
     */
    suspend fun deleteCart(cartId: String): NetworkResult<CartV2, NetworkError> = send(HttpMethod.Delete, "carts/$cartId")

    /**
     * Every add goes through addItem to the same items path; only the request type differs.
     */
    suspend fun addClassInstanceToCart(cartId: String, classInstanceId: String, spotNumber: Int?, waitlist: Boolean) =
        addItem(cartId, AddCartItemPostRequest.AddClassInstanceRequest(classInstanceId, spotNumber, waitlist))

    /**
     * Adding always sends null notes; only updateAppointmentService can set them.
     */
    suspend fun addAppointmentService(
        cartId: String,
        serviceId: String,
        staffId: String,
        staffRequested: Boolean,
        startDateTime: String,
        addons: Array<String>? = null,
    ) = addItem(cartId, AddCartItemPostRequest.AddServiceRequest(serviceId, staffId, staffRequested, startDateTime, addons, null))

    /**
     * Uses PUT on the line's own path, carrying the same request shape as an add plus notes.
     */
    suspend fun updateAppointmentService(
        cartId: String,
        cartItemId: String,
        serviceId: String,
        staffId: String,
        staffRequested: Boolean,
        startDateTime: String,
        addons: Array<String>?,
        notes: String?,
    ): NetworkResult<CartV2, NetworkError> = sendJson(
        HttpMethod.Put, "carts/$cartId/items/$cartItemId",
        AddCartItemPostRequest.AddServiceRequest(serviceId, staffId, staffRequested, startDateTime, addons, notes),
    )

    suspend fun addCartItem(cartId: String, pricingOptionId: String, quantity: Int = 1) =
        addItem(cartId, AddCartItemPostRequest.AddPurchaseOptionRequest(pricingOptionId, quantity))

    /**
     * Posts the pricing-option line's id to the service line's book-with path, pairing the two
     * lines.
     */
    suspend fun bookWith(cartId: String, serviceCartItemId: String, pricingOptionCartItemId: String): NetworkResult<CartV2, NetworkError> =
        sendJson(HttpMethod.Post, "carts/$cartId/items/$serviceCartItemId/book-with", BookWithBody(pricingOptionCartItemId))

    suspend fun removeCartItem(cartId: String, cartItemId: String): NetworkResult<CartV2, NetworkError> =
        send(HttpMethod.Delete, "carts/$cartId/items/$cartItemId")

    /**
     * Discounts are added and removed by code. Gift cards are added by code but removed by id.
     * Payment methods are added by method id but removed by selection id.
     */
    suspend fun addDiscount(cartId: String, code: String): NetworkResult<CartV2, NetworkError> =
        sendJson(HttpMethod.Post, "carts/$cartId/discounts", CodeBody(code))

    suspend fun removeDiscount(cartId: String, code: String): NetworkResult<CartV2, NetworkError> =
        send(HttpMethod.Delete, "carts/$cartId/discounts/$code")

    suspend fun addGiftCard(cartId: String, code: String): NetworkResult<CartV2, NetworkError> =
        sendJson(HttpMethod.Post, "carts/$cartId/gift-cards", AddGiftCardPostRequest(code))

    suspend fun removeGiftCard(cartId: String, giftCardId: String): NetworkResult<CartV2, NetworkError> =
        send(HttpMethod.Delete, "carts/$cartId/gift-cards/$giftCardId")

    suspend fun addPaymentMethod(cartId: String, paymentMethodId: String): NetworkResult<CartV2, NetworkError> =
        sendJson(HttpMethod.Post, "carts/$cartId/payment-methods", PaymentMethodBody(paymentMethodId))

    suspend fun removePaymentMethod(cartId: String, selectionId: String): NetworkResult<CartV2, NetworkError> =
        send(HttpMethod.Delete, "carts/$cartId/payment-methods/$selectionId")

    /**
     * Posts the payment token and the client's own cart id as the checkout body.
     */
    suspend fun checkoutCart(cartId: String, paymentToken: String, clientCartId: String): NetworkResult<CartV2, NetworkError> =
        sendJson(HttpMethod.Post, "carts/$cartId/checkout", CheckoutBody(paymentToken, clientCartId))

    suspend fun resumeCheckout(cartId: String): NetworkResult<CartV2, NetworkError> =
        send(HttpMethod.Post, "carts/$cartId/checkout/resume")

    /** Reads the cart's checkout status (the whole cart) while a checkout is being processed. */
    suspend fun updateCheckoutStatus(cartId: String): NetworkResult<CartV2, NetworkError> =
        send(HttpMethod.Get, "carts/$cartId/checkout/status")

    /**
     * Converts with toApiResult, so callers get an ApiResult rather than a NetworkResult.
     */
    suspend fun getClassLocations(businessId: String): ApiResult<ClassLocationsData, NetworkError> =
        send<ClassLocationsData>(HttpMethod.Get, "businesses/$businessId/class-locations").toApiResult()

    /**
     * These three convert with toConsPlatResult and decode lists rather than a cart.
     */
    suspend fun getAppointmentServicePricingOptions(appointmentTypeId: String) =
        send<List<PricingOption>>(HttpMethod.Get, "appointment-types/$appointmentTypeId/pricing-options").toConsPlatResult()

    suspend fun getAppointmentAddOns(locationId: String, appointmentTypeId: String) =
        send<List<AppointmentAddOn>>(HttpMethod.Get, "appointment-types/$appointmentTypeId/locations/$locationId/add-ons").toConsPlatResult()

    suspend fun getAppointmentLocations(studioId: String) =
        send<List<BusinessLocation>>(HttpMethod.Get, "studios/$studioId/locations").toConsPlatResult()

    /**
     * Because T is reified, sendJson and setBody serialize the request as that concrete subtype.
     */
    private suspend inline fun <reified T : AddCartItemPostRequest> addItem(cartId: String, request: T): NetworkResult<CartV2, NetworkError> =
        sendJson(HttpMethod.Post, "carts/$cartId/items", request)

    /**
     * B is reified so setBody gets the body's full type; T passes through as the decoded response
     * type.
     */
    private suspend inline fun <reified T, reified B> sendJson(method: HttpMethod, path: String, body: B): NetworkResult<T, NetworkError> =
        send(method, path) { setBody(body) }

    /**
     * T must be reified for response.body<T>() to decode the right type. block is crossinline
     * because it runs inside the request lambda, and the default block sends no body.
     */
    private suspend inline fun <reified T> send(
        method: HttpMethod,
        path: String,
        crossinline block: HttpRequestBuilder.() -> Unit = {},
    ): NetworkResult<T, NetworkError> =
        try {
            val response = httpClient.request(environment.path + path) {
                this.method = method
                // Every request carries the configured Api-Version header, which is set before
                // block runs.
                header("Api-Version", apiVersion)
                block()
            }
            when {
                // Any 2xx status decodes the body as T; a failed decode is not among the caught
                // exceptions and reaches the caller.
                response.status.isSuccess() -> NetworkResult.Success(response.body<T>())
                // A 400 body must decode as ErrorBody to become BadRequest.
                response.status == HttpStatusCode.BadRequest -> NetworkResult.Error(NetworkError.BadRequest(response.body<ErrorBody>()))
                // Both map to Auth with the status description. Any other status, such as 404 or
                // 500, becomes Server with its code and raw body text.
                response.status == HttpStatusCode.Unauthorized || response.status == HttpStatusCode.Forbidden ->
                    NetworkResult.Error(NetworkError.Auth(response.status.description))
                else -> NetworkResult.Error(NetworkError.Server(response.status.value, response.bodyAsText()))
            }
        } catch (e: HttpRequestTimeoutException) {
            // ConnectException, UnknownHostException and SocketTimeoutException subclass
            // IOException, so these catches must stay above the IOException one; otherwise it
            // would report them as Network. Timeouts from either source become Timeout, carrying
            // the message or an empty string.
            NetworkResult.Error(NetworkError.Timeout(e.message.orEmpty()))
        } catch (e: SocketTimeoutException) {
            NetworkResult.Error(NetworkError.Timeout(e.message.orEmpty()))
        } catch (e: ConnectException) {
            NetworkResult.Error(NetworkError.NoConnection(e.message.orEmpty()))
        } catch (e: UnknownHostException) {
            NetworkResult.Error(NetworkError.NoConnection(e.message.orEmpty()))
        } catch (e: IOException) {
            // Only these I/O failures are caught, so coroutine cancellation still propagates.
            NetworkResult.Error(NetworkError.Network(e.message.orEmpty()))
        }
}
