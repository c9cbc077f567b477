/*
 * Failure is typed Result<Nothing>, so through covariance it fits any Result<T>.
 */
package result

/** The outcome of a one-shot load: its value, or the error that stopped it. */
sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>()
    data class Failure(val error: Throwable) : Result<Nothing>()
}
