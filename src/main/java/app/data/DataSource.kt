package app.data

/**
 * Identifies the source of data request.
 */
sealed class DataSource {

    /**
     * Data should be requested from the cache.
     */
    object CacheSource : DataSource()

    /**
     * Data should be requested from the network.
     */
    object NetworkSource : DataSource()

    /**
     * Data should be requested from the network and result cached.
     */
    open class CachingSource(val skipCaching: Boolean = false) : DataSource()

    /**
     * Data should be requested from cache if available.
     */
    object CachedSource : CachingSource(skipCaching = false)
}
