package metrics

import kotlinx.serialization.Serializable

/** How a visit's metrics are shown: with the class's leaderboard (rank and points) or without. */
@Serializable
data class MetricsSettings(val showLeaderboard: Boolean)
