/*
 * Draws each bar of a data set as a filled path with rounded top corners and square bottom
 * corners, using the radius given at construction in canvas pixels.
 */
package com.selnera.studo.util

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF

import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

class RoundedBarsRenderer(
    provider: BarDataProvider,
    animator: ChartAnimator,
    handler: ViewPortHandler,
    val radius: Float
) : BarChartRenderer(provider, animator, handler) {

    override fun drawDataSet(canvas: Canvas, dataSet: IBarDataSet, index: Int) {
        val trans = mChart.getTransformer(dataSet.axisDependency)
        // The buffer holds four floats per bar (left, top, right, bottom), converted from chart
        // values to pixels below.
        val buffer = mBarBuffers[index]
        buffer.setPhases(mAnimator.phaseX, mAnimator.phaseY)
        buffer.setDataSet(index)
        buffer.setBarWidth(mChart.barData.barWidth)
        buffer.feed(dataSet)
        trans.pointValuesToPixel(buffer.buffer)

        mRenderPaint.color = dataSet.color

        var j = 0
        while (j < buffer.size()) {
            // A bar lying wholly left of the viewport is skipped, and the first bar whose left
            // edge is past the right bound ends the loop.
            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) {
                j += 4
                continue
            }
            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) break

            //For individual rounding top
            val bounds = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)

            // The radii array holds x and y pairs for top-left, top-right, bottom-right and
            // bottom-left, so only the two top corners are rounded.
            val rect = RectF(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3])
            val path = Path()
            path.addRoundRect(rect, bounds, Path.Direction.CW)
            canvas.drawPath(path, mRenderPaint)

            j += 4
        }
    }
}
