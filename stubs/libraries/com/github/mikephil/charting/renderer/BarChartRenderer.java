// Stand-in for the MPAndroidChart library, which is not served here: draws each data set of a bar chart as
// rectangles from the zero line, with its values above the bars.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Unlike the library's renderer, this stub draws each set in its one colour with no shadows,
 * borders or stacked segments, and sizes its buffers inside drawData rather than in initBuffers.
 */
public class BarChartRenderer extends DataRenderer {
    protected BarDataProvider mChart;
    protected BarBuffer[] mBarBuffers = new BarBuffer[0];

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (mBarBuffers.length != data.getDataSetCount()) {
            mBarBuffers = new BarBuffer[data.getDataSetCount()];
            for (int i = 0; i < mBarBuffers.length; i++) mBarBuffers[i] = new BarBuffer();
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawDataSet(c, data.getDataSetByIndex(i), i);
        }
    }

    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(mAnimator.getPhaseX(), mAnimator.getPhaseY());
        buffer.setDataSet(index);
        buffer.setBarWidth(mChart.getBarData().getBarWidth());
        buffer.feed(dataSet);
        trans.pointValuesToPixel(buffer.buffer);

        mRenderPaint.setColor(dataSet.getColor());
        for (int j = 0; j < buffer.size(); j += 4) {
            if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2])) continue;
            if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j])) break;
            c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2], buffer.buffer[j + 3], mRenderPaint);
        }
    }

    /** Draws each bar's value centred above it, from the pixels drawDataSet left in the buffers. */
    @Override
    public void drawValues(Canvas c) {
        BarData data = mChart.getBarData();
        float offset = Utils.convertDpToPixel(4.5f);
        // The library also skips all values when isDrawingValuesAllowed reports too many visible
        // entries; this stub draws them whenever a set enables values.
        for (int i = 0; i < data.getDataSetCount() && i < mBarBuffers.length; i++) {
            IBarDataSet dataSet = data.getDataSetByIndex(i);
            if (!dataSet.isDrawValuesEnabled()) continue;
            mValuePaint.setColor(dataSet.getValueTextColor());
            mValuePaint.setTextSize(dataSet.getValueTextSize());
            mValuePaint.setTypeface(dataSet.getValueTypeface());
            ValueFormatter formatter = dataSet.getValueFormatter();
            float[] buffer = mBarBuffers[i].buffer;
            for (int j = 0; j + 3 < buffer.length; j += 4) {
                float x = (buffer[j] + buffer[j + 2]) / 2f;
                if (!mViewPortHandler.isInBoundsLeft(x) || !mViewPortHandler.isInBoundsRight(x)) continue;
                float value = dataSet.getEntryForIndex(j / 4).getY();
                float y = value >= 0 ? buffer[j + 1] - offset : buffer[j + 3] + offset + mValuePaint.getTextSize();
                c.drawText(formatter.getFormattedValue(value), x, y, mValuePaint);
            }
        }
    }
}
