/*
 * A ReplacementSpan takes over both measuring and drawing of its text range. getSize reserves the
 * text width plus padding on both sides, and draw fills exactly that width before drawing the text
 * inset by the padding.
 */
package com.selnera.studo.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/** Draws its text on a rounded rectangle of [color], in [textColor]. */
class RoundedBackgroundSpan(
    private val color: Int,
    private val textColor: Int,
    private val cornerRadius: Float = 8f,
    private val padding: Float = 8f,
) : ReplacementSpan() {

    /**
     * fm is left alone, so the line keeps the height of the surrounding text. For example, text
     * 40px wide with padding 8 reserves 56px.
     */
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        (paint.measureText(text, start, end) + 2 * padding).roundToInt()

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val width = paint.measureText(text, start, end)
        // The paint is shared with the rest of the text, so its color is restored afterwards.
        val oldColor = paint.color
        paint.color = color
        canvas.drawRoundRect(RectF(x, top.toFloat(), x + width + 2 * padding, bottom.toFloat()), cornerRadius, cornerRadius, paint)
        paint.color = textColor
        canvas.drawText(text, start, end, x + padding, y.toFloat(), paint)
        paint.color = oldColor
    }
}
