/*
 * Draws a line chart as a custom view; assigning values triggers a redraw.
 */
package com.weldaza.fma.feature.performancemetrics.presentation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/** A line through [values], left to right, scaled between their lowest and highest value. */
class CustomLineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
        color = 0xFFE53935.toInt()
    }

    var values: List<Float> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        if (values.size < 2) return
        val low = values.min()
        // A flat series would divide by zero, so its span falls back to 1 and the whole line sits
        // at the bottom edge.
        val span = (values.max() - low).takeIf { it > 0f } ?: 1f
        val step = width.toFloat() / (values.size - 1)
        val path = Path()
        values.forEachIndexed { i, v ->
            val y = height * (1f - (v - low) / span)
            if (i == 0) path.moveTo(0f, y) else path.lineTo(i * step, y)
        }
        canvas.drawPath(path, paint)
    }
}
