/*
 * Loading, Success, Reauth and Restart are single objects; only Error carries data, which is the
 * failure's cause.
 */
package locationpicker

/** The outcome of choosing a location, or of loading the locations. */
sealed class Resource {
    object Loading : Resource()
    object Success : Resource()
    object Reauth : Resource()
    object Restart : Resource()
    data class Error(val cause: Throwable) : Resource()
}
