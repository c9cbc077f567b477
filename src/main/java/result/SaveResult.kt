/*
 * Uploaded is one shared object with no data; Failed keeps the Throwable.
 */
package result

/** The outcome of saving something the user made: sent to the backend, or failed with the reason. */
sealed class SaveResult {
    object Uploaded : SaveResult()
    data class Failed(val error: Throwable) : SaveResult()
}
