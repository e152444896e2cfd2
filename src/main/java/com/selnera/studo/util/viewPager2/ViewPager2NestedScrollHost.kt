/*
 * Hosts a single scrollable child inside a ViewPager2 page, so that drags along the pager's axis
 * reach the child while it can still scroll that way. On each intercepted event it looks up the
 * nearest ViewPager2 ancestor and that pager's current page view. It then toggles
 * requestDisallowInterceptTouchEvent on the page view, and Android passes that request up through
 * the page view's parents. The DOWN event stores the start point that later MOVE events measure
 * from. The host itself never consumes an event.
 */
package com.selnera.studo.util.viewPager2

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.selnera.studo.util.mb.MbLog

class ViewPager2NestedScrollHost : FrameLayout {
    private var initialX = 0f
    private var initialY = 0f
    /**
     * Minimum travel in pixels before a move counts as a drag, taken from the system configuration
     * for this context.
     */
    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * delta is a finger movement, and the content scrolls the opposite way: a finger moving right
     * (delta > 0) asks whether the child can scroll left (-1). Orientation 0 and 1 match
     * ViewPager2's horizontal and vertical constants. Without a child the answer is false.
     */
    private fun canChildScroll(orientation: Int, delta: Float): Boolean {
        val direction = -Math.signum(delta).toInt()
        return when (orientation) {
            0 -> getChild()?.canScrollHorizontally(direction) ?: false
            1 -> getChild()?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    private fun getChild(): View? {
        return if (childCount > 0) getChildAt(0) else null
    }

    private fun getCurrentPageRootView(pager: ViewPager2): ViewGroup? {
        val recyclerView = pager.getChildAt(0) as? RecyclerView
        // Takes the view at adapter position currentItem from ViewPager2's first child, its
        // internal RecyclerView.
        return recyclerView?.layoutManager?.findViewByPosition(pager.currentItem) as? ViewGroup
    }

    /**
     * Walks up the parent chain and returns null when no ViewPager2 lies above this host.
     */
    private fun getParentViewPager(): ViewPager2? {
        var view = parent as? View
        while (view != null && view !is ViewPager2) {
            view = view.parent as? View
        }
        return view as? ViewPager2
    }

    private fun handleInterceptTouchEvent(event: MotionEvent) {
        val pager = getParentViewPager() ?: return
        val orientation = pager.orientation

        // only intervene if the child can scroll in the pager's orientation
        if (!canChildScroll(orientation, -1f) && !canChildScroll(orientation, 1f)) {
            return
        }

        val currentPageRootView = getCurrentPageRootView(pager)
        if (currentPageRootView == null) {
            MbLog.error("Couldn't get current page root view! Nested scrolling might not work.")
            return
        }

        if (event.action == MotionEvent.ACTION_DOWN) {
            initialX = event.x
            initialY = event.y
            currentPageRootView.requestDisallowInterceptTouchEvent(true)
        } else if (event.action == MotionEvent.ACTION_MOVE) {
            val dx = event.x - initialX
            val dy = event.y - initialY

            val isHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

            // calculate the dominant scroll direction
            val scaledDx = Math.abs(dx) * (if (isHorizontal) .5f else 1f)
            val scaledDy = Math.abs(dy) * (if (isHorizontal) 1f else .5f)

            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                if (isHorizontal == (scaledDy > scaledDx)) {
                    // parent handles the event
                    currentPageRootView.requestDisallowInterceptTouchEvent(false)
                } else {
                    // child handles the event
                    if (canChildScroll(orientation, if (isHorizontal) dx else dy)) {
                        currentPageRootView.requestDisallowInterceptTouchEvent(true)
                    } else {
                        currentPageRootView.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        handleInterceptTouchEvent(e)
        return super.onInterceptTouchEvent(e)
    }
}
