/*
 * Wraps a networking result in the app's own sealed type, so callers depend on ConsPlatResult
 * rather than NetworkResult.
 */
package consplatresult

import com.lorrenor.consplat.networking.util.NetworkError
import com.lorrenor.consplat.networking.util.NetworkResult

/** A catalogue call's answer, or its error. */
sealed class ConsPlatResult<out T> {
    data class Success<T>(val value: T) : ConsPlatResult<T>()
    data class Failure(val error: NetworkError) : ConsPlatResult<Nothing>()
}

/**
 * The when has no else branch, so a new NetworkResult subtype stops this from compiling.
 */
fun <T> NetworkResult<T, NetworkError>.toConsPlatResult(): ConsPlatResult<T> = when (this) {
    is NetworkResult.Success -> ConsPlatResult.Success(value)
    is NetworkResult.Error -> ConsPlatResult.Failure(error)
}
