// Stand-in for an outside library not served here (MPAndroidChart's BarChart): draws its data set as plain bars.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.data.BarData

class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var data: BarData? = null
        set(value) {
            field = value
            invalidate()
        }

    /** One bar per entry, side by side, scaled to the largest value; each data set in its colour. */
    override fun onDraw(canvas: Canvas) {
        val sets = data?.dataSets.orEmpty()
        val count = sets.sumOf { it.entryCount }
        val max = sets.flatMap { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).y } }.maxOrNull() ?: return
        // This stub draws nothing for empty data, where the library's chart shows its no-data
        // text.
        if (count == 0 || max <= 0f) return
        val slot = width.toFloat() / count
        var index = 0
        sets.forEach { set ->
            paint.color = set.color
            for (i in 0 until set.entryCount) {
                val top = height * (1f - set.getEntryForIndex(i).y / max)
                canvas.drawRect(index * slot + slot * 0.15f, top, (index + 1) * slot - slot * 0.15f, height.toFloat(), paint)
                index++
            }
        }
    }
}
