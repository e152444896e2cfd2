/*
 * Draws one dot per item in a horizontal row, with the dot at currentPosition in the theme's
 * primary color and the rest gray. Setting itemCount to two or more, or setting currentPosition,
 * rebuilds every dot from scratch; with fewer than two items the view hides itself.
 */
package com.selnera.studo.util.mb

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.setMargins
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme

class MbDotIndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    
    var itemCount = 0
        set(value) {
            field = value
            // With 0 or 1 items the view is hidden and its existing dots are left as they were.
            if (value < 2) {
                gone()
            } else {
                visible()
                updateIndicators()
            }
        }
    
    var currentPosition = 0
        set(value) {
            field = value
            // The position itself is not range-checked; a value outside 0 until itemCount
            // highlights no dot.
            if (itemCount < 1) throw IllegalStateException("Invalid item count!")
            updateIndicators()
        }
    
    private fun createIndicator(color: Int): View = View(context).apply {
        layoutParams = LinearLayout.LayoutParams(12.dpToPx(), 12.dpToPx())
        background = AppCompatResources.getDrawable(context, R.drawable.mb_dot_indicator)
        background.setTint(color)
        setMargins(left = 4.dpToPx(), right = 4.dpToPx())
    }
    
    private fun updateIndicators() {
        // Clearing first keeps the child count equal to itemCount; for example, 3 items give 3
        // dots of 12 dp, each with 4 dp on both sides.
        removeAllViews()
        repeat(itemCount) { position ->
            addView(createIndicator(if (position == currentPosition) MbColorTheme.primaryColor else R.color.mb_gray.getColor()))
        }
    }
}
