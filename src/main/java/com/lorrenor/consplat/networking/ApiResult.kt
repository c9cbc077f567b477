/*
 * Provides a two-case result whose unused side is Nothing, so Success and Error fit any ApiResult
 * type. It also converts a NetworkResult into this type.
 */
package com.lorrenor.consplat.networking

import com.lorrenor.consplat.networking.util.NetworkResult
import com.lorrenor.consplat.networking.util.ResultError

/** A call's answer, or its error, each under [value]. */
sealed class ApiResult<out T, out E> {
    data class Success<T>(val value: T) : ApiResult<T, Nothing>()
    data class Error<E>(val value: E) : ApiResult<Nothing, E>()
}

/**
 * Values pass through unchanged.
 */
fun <T, E : ResultError> NetworkResult<T, E>.toApiResult(): ApiResult<T, E> = when (this) {
    is NetworkResult.Success -> ApiResult.Success(value)
    is NetworkResult.Error -> ApiResult.Error(error)
}
