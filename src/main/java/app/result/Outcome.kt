/*
 * Success is one shared object; Failure carries the caught error.
 */
package app.result

/** Whether a write or refresh worked, reported instead of thrown. */
sealed class Outcome {
    object Success : Outcome()
    data class Failure(val error: Throwable) : Outcome()
}
