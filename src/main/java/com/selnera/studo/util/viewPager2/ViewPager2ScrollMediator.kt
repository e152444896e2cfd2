/*
 * Switches user input on a ViewPager2 on or off from the angle between the DOWN point and the
 * current MOVE point. viewPager must be assigned before the first event reaches handleMotionEvent,
 * or it throws.
 */
package com.selnera.studo.util.viewPager2

import android.graphics.PointF
import android.view.MotionEvent
import androidx.viewpager2.widget.ViewPager2
import com.selnera.studo.util.mb.MbLog

/**
 * Enables user input on the ViewPager for mainly horizontal gestures and disables it for mainly
 * vertical gestures, so that horizontal swipes reach the ViewPager while vertical ones go elsewhere.
 */
class ViewPager2ScrollMediator {
    var viewPager: ViewPager2? = null
    private var initialTouchPoint: PointF? = null

    /**
     * Direction is always measured from the DOWN point, not from the previous MOVE. A MOVE with no
     * stored start point, or at the start point itself, changes nothing. Only DOWN and UP update
     * the start point.
     */
    fun handleMotionEvent(motionEvent: MotionEvent) {
        if (viewPager == null) {
            throw IllegalStateException("ViewPager has to be set!")
        }

        when (motionEvent.action) {
            MotionEvent.ACTION_MOVE -> {
                val currentTouchPoint = PointF(motionEvent.x, motionEvent.y)
                if (initialTouchPoint != null && initialTouchPoint != currentTouchPoint) {
                    val scrollDirection = calculateScrollDirectionOrNull(initialTouchPoint!!, currentTouchPoint)
                    when (scrollDirection) {
                        ScrollDirection.Horizontal -> setViewPagerScrollable(true)
                        ScrollDirection.Vertical -> setViewPagerScrollable(false)
                        null -> {}
                    }
                }
            }
            MotionEvent.ACTION_UP -> initialTouchPoint = null
            MotionEvent.ACTION_DOWN -> initialTouchPoint = PointF(motionEvent.x, motionEvent.y)
        }
    }

    private fun setViewPagerScrollable(scrollable: Boolean) {
        // only change while the pager is idle
        if (viewPager!!.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
            viewPager!!.isUserInputEnabled = scrollable
        }
    }

    /**
     * Gives the angle in [0, 360) degrees, counter-clockwise from the positive x axis as seen on
     * screen. Values below zero from atan2 get 360 added.
     */
    private fun calculateAngleOrNull(point1: PointF, point2: PointF): Double? {
        // deltaY is negated due to flipping y axis
        val deltaY = -(point2.y - point1.y)

        val deltaX = point2.x - point1.x
        var result = Math.toDegrees(Math.atan2(deltaY.toDouble(), deltaX.toDouble()))
        result = if (result < 0) {
            360 + result
        } else result

        return if (!java.lang.Double.isNaN(result)) {
            result
        } else null
    }

    private fun calculateScrollDirectionOrNull(startPoint: PointF, endPoint: PointF): ScrollDirection? {
        val angle = calculateAngleOrNull(startPoint, endPoint) ?: return null

        // The bands are 90 degrees wide and centred on the axes, and a boundary such as 45.0 goes
        // to the first matching branch, Horizontal. For example, a move from (0,0) to (-3,10) on
        // screen gives atan2(-10,-3) ≈ -106.7°, which becomes 253.3° and so Vertical.
        return when (angle) {
            in 0.0..45.0, in 135.0..225.0, in 315.0..360.0 -> ScrollDirection.Horizontal
            in 45.0..135.0, in 225.0..315.0 -> ScrollDirection.Vertical
            else -> {
                MbLog.error("Invalid angle: $angle")
                null
            }
        }
    }

    private enum class ScrollDirection {
        Horizontal, Vertical
    }
}
