/*
 * Holds the measured results of one workout session for a profile: averages and maxima, breakdown
 * lists kept as strings, and per-zone calories and times for zones 0 to 4, with zone 5 carrying
 * only a PTP time.
 */
package metrics

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys. No property has a default value, so with default
 * settings decoding needs every key present. Zone times differ in type: Double, Long for RPM times
 * and Int for PTP times.
 */
@Serializable
data class MetricsDetailsEntity(
    val averagePower: Double,
    val averageSpeed: Double,
    val averageWATTS: Double,
    val averageHeartRate: Int,
    val deviceId: Int,
    val distance: Double,
    val heartRateBreakdown: List<String>,
    val interval: Int,
    val maxHeartRate: Int,
    val maxPower: Double,
    val maxSpeed: Double,
    val maxWATTS: Double,
    val minHeartRate: Int,
    val modifiedDateTimeUTC: String?,
    val participants: Int,
    val points: Int,
    val profileAppointMentId: Int,
    val profileId: Int,
    val pTP: Int,
    val rank: Int,
    val rpmBreakdown: List<String>,
    val speedBreakdown: List<String>,
    val totalCalories: Int,
    val wattsBreakdown: List<String>,
    val zone0Calories: Int,
    val zone0PTPTime: Int,
    val zone0RpmCalories: Int,
    val zone0RpmTime: Long,
    val zone0Time: Double,
    val zone1Calories: Int,
    val zone1PtpTime: Int,
    val zone1RpmCalories: Int,
    val zone1RpmTime: Long,
    val zone1Time: Double,
    val zone2Calories: Int,
    val zone2PtpTime: Int,
    val zone2RpmCalories: Int,
    val zone2RpmTime: Long,
    val zone2Time: Double,
    val zone3Calories: Int,
    val zone3PtpTime: Int,
    val zone3RpmCalories: Int,
    val zone3RpmTime: Long,
    val zone3Time: Double,
    val zone4Calories: Int,
    val zone4PtpTime: Int,
    val zone4RpmCalories: Int,
    val zone4RpmTime: Long,
    val zone4Time: Double,
    val zone5PtpTime: Int
)
