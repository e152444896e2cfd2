/*
 * Chart marker for the MPAndroidChart library that shows the localized "today" text centred above
 * the highlighted point, lifted by a fixed padding of 24 dp.
 */
package com.selnera.studo.home.grades

import android.content.Context
import android.widget.TextView

import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.dpToPx

class TodayMarkerView(context: Context?) : MarkerView(context, R.layout.today_marker_view) {

    private val contentTextView: TextView = findViewById(R.id.markerText)
    private var mOffset: MPPointF? = null
    private val padding = 24.dpToPx()

    override fun getOffset(): MPPointF? {
        if (mOffset == null) {
            // Example: width 100 and height 40 give (-50, -40 - padding). Integer division happens
            // before the conversion to float, so width 101 also gives -50. The value is computed
            // on the first call and reused afterwards.
            mOffset = MPPointF(-(width / 2).toFloat(), -height.toFloat() - padding)
        }
        return mOffset
    }

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        // The text is set before super, which lays out the marker.
        contentTextView.text = context?.getString(R.string.today)
        super.refreshContent(e, highlight)
    }
}
