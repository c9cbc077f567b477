package com.lorrenor.consplat.networking.util

import com.lorrenor.consplat.data.CartV2
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** What a failed call carries. */
interface ResultError

sealed class NetworkResult<out T, out E : ResultError> {
    data class Success<T>(val value: T) : NetworkResult<T, Nothing>()
    data class Error<E : ResultError>(val error: E) : NetworkResult<Nothing, E>()
}

sealed class NetworkError(val message: String) : ResultError {
    class Network(message: String) : NetworkError(message)
    class Timeout(message: String) : NetworkError(message)
    class NoConnection(message: String) : NetworkError(message)
    class BadRequest(val body: ErrorBody) : NetworkError(body.errorCode ?: "Bad request")
    class Auth(message: String) : NetworkError(message)
    class Server(val status: Int, message: String) : NetworkError(message)
}

/** A rejected request's body: the error code and, where the server sends it, the cart as it stands. */
@Serializable
data class ErrorBody(
    @SerialName("error") val errorCode: String? = null,
    val cart: CartV2? = null,
)
