/*
 * Fills a container with views built from a visit's performance metrics: a title, a bar chart of
 * minutes per heart-rate zone with summary labels, and a heart-rate line chart when there are
 * enough samples. Each call clears the container and rebuilds it, so the function can be called
 * again whenever the metrics change.
 */
package com.weldaza.fma.feature.home.presentation.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import app.binding.PerformanceChartBinding
import app.binding.ReplaceableTextBinding
import app.binding.ViewPerformanceMetricsSummaryBarBinding
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.weldaza.fma.R
import metrics.MetricsDetailsEntity
import metrics.MetricsEntity

/** Minutes in heart-rate zones 0 to 4. */
private fun MetricsDetailsEntity.zoneMinutes() = listOf(zone0Time, zone1Time, zone2Time, zone3Time, zone4Time).map { it.toFloat() }

/**
 * Shows a visit's [metrics] in this container, or hides it when there are none: a heading, the zone bars with
 * calories and average heart rate (rank and points when the leaderboard is on), and the heart-rate line.
 */
internal fun ViewGroup.showPerformanceMetrics(metrics: MetricsEntity?, visitName: String) {
    // Clearing first keeps a repeated call from stacking a second set of views under the first.
    removeAllViews()
    isVisible = metrics != null
    // Visibility is set before this return, so null metrics leave the container empty and hidden.
    val details = metrics?.details ?: return
    val inflater = LayoutInflater.from(context)
    // Inflating with attachToRoot true appends each view to this container in call order.
    // executePendingBindings applies the title at once instead of on the next frame.
    DataBindingUtil.inflate<ReplaceableTextBinding>(inflater, R.layout.view_more_text_view, this, true).apply {
        setTitle(context.getString(R.string.metrics_subtitle, visitName))
        executePendingBindings()
    }
    DataBindingUtil.inflate<ViewPerformanceMetricsSummaryBarBinding>(inflater, R.layout.view_performance_metrics_summary_bar, this, true).metrics.apply {
        // A bar's x value is its zone index. Zone minutes of 5, 10, 20, 8 and 2 become the entries
        // (0, 5) through (4, 2).
        chart.data = BarData(
            BarDataSet(details.zoneMinutes().mapIndexed { zone, minutes -> BarEntry(zone.toFloat(), minutes) }, context.getString(R.string.metrics_zones)),
        )
        labelOne.text = context.getString(R.string.metrics_calories, details.totalCalories)
        labelTwo.text = context.getString(R.string.metrics_average_heart_rate, details.averageHeartRate)
        labelThree.text = context.getString(R.string.metrics_rank, details.rank, details.participants)
        labelFour.text = context.getString(R.string.metrics_points, details.points)
        secondaryGroup.isVisible = metrics.settings.showLeaderboard
    }
    // Samples that do not parse as numbers are dropped, so "80", "x", "95" keeps 80 and 95. With
    // fewer than two left, no line can be drawn and the chart is skipped.
    val heartRate = details.heartRateBreakdown.mapNotNull { it.toFloatOrNull() }
    if (heartRate.size < 2) return
    // The chart is inflated without a parent and then added, so it lands after the summary bar.
    PerformanceChartBinding.inflate(inflater).also { addView(it.root) }.apply {
        titleView.setText(R.string.metrics_heart_rate)
        subtitleView.text = context.getString(R.string.metrics_heart_rate_range, details.minHeartRate, details.maxHeartRate)
        verticalText.setText(R.string.metrics_bpm)
        chart.values = heartRate
        footerView.text = context.getString(R.string.metrics_interval, details.interval)
    }
}
