package app.data

/**
 * Contract to access feature flag information.
 */
interface FeatureFlagRepository {
    /**
     * Checks if the feature is enabled
     * @return true if the feature is enabled, false otherwise
     */
    suspend fun isFeatureEnabled(): Boolean
}
