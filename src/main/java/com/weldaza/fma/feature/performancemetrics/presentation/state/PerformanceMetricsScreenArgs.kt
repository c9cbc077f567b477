package com.weldaza.fma.feature.performancemetrics.presentation.state

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import metrics.ActivityEntity

/** What the performance metrics screen shows of one visit. */
@Parcelize
data class PerformanceMetricsScreenArgs(
    val visitId: Long,
    val visitMetricId: Long,
    val name: String,
    val description: String,
    val location: String,
    val category: String,
    val instructor: String,
    val activity: ActivityEntity?,
) : Parcelable
