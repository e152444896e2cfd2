// Stand-in for the MPAndroidChart library, which is not served here: draws each data set of a line chart as a
// line through its entries, with the area below it filled, circles and values if asked for.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends DataRenderer {
    protected LineChart mChart;

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    /** The entries' pixels, x and y in turn. */
    private float[] pixels(LineDataSet dataSet) {
        int count = (int) Math.ceil(dataSet.getEntryCount() * mAnimator.getPhaseX());
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry e = dataSet.getEntryForIndex(i);
            pts[i * 2] = e.getX();
            pts[i * 2 + 1] = e.getY() * mAnimator.getPhaseY();
        }
        mChart.getTransformer(dataSet.getAxisDependency()).pointValuesToPixel(pts);
        return pts;
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet dataSet = data.getDataSetByIndex(i);
            float[] pts = pixels(dataSet);
            if (pts.length == 0) continue;
            // The segments are always straight from one entry to the next, whatever the data set's
            // mode, unlike MPAndroidChart, which also draws stepped and cubic or horizontal Bezier
            // lines.
            Path line = new Path();
            line.moveTo(pts[0], pts[1]);
            for (int j = 2; j < pts.length; j += 2) line.lineTo(pts[j], pts[j + 1]);

            if (dataSet.isDrawFilledEnabled() && pts.length >= 4) {
                // The fill goes down to the axis minimum here, while MPAndroidChart takes the
                // baseline from the data set's fill formatter.
                float[] base = {0f, mChart.getAxis(dataSet.getAxisDependency()).mAxisMinimum};
                mChart.getTransformer(dataSet.getAxisDependency()).pointValuesToPixel(base);
                Path fill = new Path(line);
                fill.lineTo(pts[pts.length - 2], base[1]);
                fill.lineTo(pts[0], base[1]);
                fill.close();
                Drawable drawable = dataSet.getFillDrawable();
                if (drawable != null) {
                    int saveId = c.save();
                    c.clipPath(fill);
                    drawable.setBounds((int) mViewPortHandler.contentLeft(), (int) mViewPortHandler.contentTop(),
                            (int) mViewPortHandler.contentRight(), (int) mViewPortHandler.contentBottom());
                    drawable.draw(c);
                    c.restoreToCount(saveId);
                } else {
                    mRenderPaint.setStyle(Paint.Style.FILL);
                    // The plain fill uses the line colour with alpha 0x55, while MPAndroidChart
                    // uses the data set's fill colour and fill alpha.
                    mRenderPaint.setColor((dataSet.getColor() & 0x00ffffff) | 0x55000000);
                    c.drawPath(fill, mRenderPaint);
                }
            }

            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(dataSet.getLineWidth());
            mRenderPaint.setColor(dataSet.getColor());
            c.drawPath(line, mRenderPaint);

            // Every circle is filled in the line colour with no hole, unlike MPAndroidChart, which
            // uses the circle colours and draws a hole by default.
            if (dataSet.isDrawCirclesEnabled()) {
                mRenderPaint.setStyle(Paint.Style.FILL);
                for (int j = 0; j < pts.length; j += 2) c.drawCircle(pts[j], pts[j + 1], dataSet.getCircleRadius(), mRenderPaint);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        LineData data = mChart.getData();
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet dataSet = data.getDataSetByIndex(i);
            if (!dataSet.isDrawValuesEnabled()) continue;
            mValuePaint.setColor(dataSet.getValueTextColor());
            mValuePaint.setTextSize(dataSet.getValueTextSize());
            mValuePaint.setTypeface(dataSet.getValueTypeface());
            float lift = Utils.convertDpToPixel(5f) + (dataSet.isDrawCirclesEnabled() ? dataSet.getCircleRadius() : 0f);
            float[] pts = pixels(dataSet);
            for (int j = 0; j < pts.length; j += 2) {
                if (!mViewPortHandler.isInBoundsLeft(pts[j]) || !mViewPortHandler.isInBoundsRight(pts[j])) continue;
                c.drawText(dataSet.getValueFormatter().getFormattedValue(dataSet.getEntryForIndex(j / 2).getY()),
                        pts[j], pts[j + 1] - lift, mValuePaint);
            }
        }
    }

    /** Draws the highlight lines through the entry closest to the highlighted x. */
    @Override
    public void drawHighlighted(Canvas c, Highlight highlight) {
        LineData data = mChart.getData();
        // This stub takes one highlight instead of an array, skips the data set's
        // highlight-enabled check and always draws the vertical line, which MPAndroidChart draws
        // only when its vertical indicator is enabled.
        if (highlight.getDataSetIndex() < 0 || highlight.getDataSetIndex() >= data.getDataSetCount()) return;
        LineDataSet dataSet = data.getDataSetByIndex(highlight.getDataSetIndex());
        Entry e = dataSet.getEntryForXValue(highlight.getX());
        if (e == null) return;
        float[] pt = {e.getX(), e.getY() * mAnimator.getPhaseY()};
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        trans.pointValuesToPixel(pt);
        highlight.setDraw(pt[0], pt[1]);

        mHighlightPaint.setColor(dataSet.getHighLightColor());
        mHighlightPaint.setStrokeWidth(dataSet.getHighlightLineWidth());
        mHighlightPaint.setPathEffect(dataSet.getDashPathEffectHighlight());
        Path path = new Path();
        path.moveTo(pt[0], mViewPortHandler.contentTop());
        path.lineTo(pt[0], mViewPortHandler.contentBottom());
        if (dataSet.isHorizontalHighlightIndicatorEnabled()) {
            path.moveTo(mViewPortHandler.contentLeft(), pt[1]);
            path.lineTo(mViewPortHandler.contentRight(), pt[1]);
        }
        c.drawPath(path, mHighlightPaint);
    }
}
