/*
 * Displays a banner ad for one position inside a frame that has the bg_rect background. loadAd
 * makes the frame visible, asks MbAd for the position's ad, and swaps in the loaded layout when it
 * arrives.
 */
package com.selnera.studo.util.mb.ad

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.selnera.studo.R
import com.selnera.studo.db.AdPosition
import com.selnera.studo.util.mb.extensions.visible

class MbBannerAdView : FrameLayout {
    /**
     * Every constructor sets the same background, so the frame looks the same whether built in
     * code or inflated from XML.
     */
    constructor(context: Context) : super(context) {
        background = ContextCompat.getDrawable(context, R.drawable.bg_rect)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        background = ContextCompat.getDrawable(context, R.drawable.bg_rect)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        background = ContextCompat.getDrawable(context, R.drawable.bg_rect)
    }

    fun loadAd(activity: Activity, adPositionId: AdPosition.PositionId) {
        // The view becomes visible before any ad loads, so it stays visible with only its
        // background if no ad arrives.
        visible()
        MbAd.showAd(activity, adPositionId, null) { relativeLayout ->
            removeAllViews()
            addView(relativeLayout)
        }
    }
}
