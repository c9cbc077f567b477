package metrics

/**
 * Pairs one details record with its settings.
 */
data class MetricsEntity(val details: MetricsDetailsEntity, val settings: MetricsSettings)
