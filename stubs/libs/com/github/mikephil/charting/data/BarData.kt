// Stand-in for an outside library not served here (MPAndroidChart's bar data): entries, a coloured set, the chart's sets.
package com.github.mikephil.charting.data

import android.graphics.Color

open class BarEntry(val x: Float, val y: Float)

open class BarDataSet(private val values: List<BarEntry>, val label: String?) {
    var color: Int = Color.rgb(140, 234, 255)

    val entryCount: Int get() = values.size

    fun getEntryForIndex(index: Int): BarEntry = values[index]
}

open class BarData(vararg dataSets: BarDataSet) {
    val dataSets: List<BarDataSet> = dataSets.toList()

    val entryCount: Int get() = dataSets.sumOf { it.entryCount }
}
