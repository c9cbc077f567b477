/*
 * Serializable pairing of one metrics details record with its settings.
 */
package metrics

import kotlinx.serialization.Serializable

@Serializable
data class MetricsEntity(val details: MetricsDetailsEntity, val settings: MetricsSettings)
