package com.selnera.studo.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.DefaultValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.selnera.studo.R
import com.selnera.studo.db.ExamResult
import com.selnera.studo.home.grades.TodayMarkerView
import com.selnera.studo.util.mb.extensions.addMonths
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.themeable.MbColorTheme
import java.util.ArrayList
import java.util.Date

/**
 * Utility object for creating the ects sum chart.
 */
object EctsSumChartUtil {

    /**
     * Calculates the data for the ects sum chart.
     * @param passedGrades List of grades that have been passed.
     * @param extendBorders If true, the chart ends two months after the last grade, otherwise at the current time.
     * @return List of entries for the line chart or null if no valid data is available.
     */
    fun calculateEctsSumChartData(
        passedGrades: List<ExamResult>,
        extendBorders: Boolean
    ): List<Entry>? {
        // Returns null unless at least one grade has a date, because the first data point is
        // derived from the earliest date and needs one to exist.
        if (passedGrades.isEmpty() || passedGrades.none { it.dateOrNull != null }) return null

        val lineEntries = ArrayList<Entry>()

        // Kotlin sorts null keys first, so undated grades come before all dated ones in the loop
        // below.
        val sortedGrades = passedGrades.sortedBy { it.dateOrNull }

        var totalEcts = 0f

        // Baseline at 0 ECTS three months before the earliest dated grade, so the line visibly
        // rises from zero.
        lineEntries.add(
            Entry(
                Date(sortedGrades.mapNotNull { it.dateOrNull }.first()).addMonths(
                    -3
                ).time.toFloat(), totalEcts
            )
        )
        for (grade in sortedGrades) {
            // A grade without ECTS adds 0 but still gets a point if it has a date.
            totalEcts += grade.ectsOrNull?.toFloat() ?: 0f

            // Undated grades add their ECTS without a point of their own. Because they sort first,
            // their ECTS are already included in the first dated point.
            if (grade.dateOrNull != null) {
                // Millisecond timestamps lose precision as Float. Near 1.7e12 ms the spacing
                // between representable values is 2^17 = 131072 ms (about 2 minutes), which is
                // fine at month scale.
                lineEntries.add(
                    Entry(
                        grade.dateOrNull!!.toFloat(),
                        totalEcts
                    )
                )
            }
        }
        // Closes the line with a flat segment at the final total.
        if (extendBorders) {
            lineEntries.add(
                Entry(
                    Date(sortedGrades.mapNotNull { it.dateOrNull }
                            .last()).addMonths(
                        2
                    ).time.toFloat(), totalEcts
                )
            )
        } else {
            lineEntries.add(
                Entry(
                    System.currentTimeMillis().toFloat(),
                    totalEcts
                )
            )
        }
        return lineEntries
    }

    /**
     * Applies the style to the ects sum chart.
     * @param context Context instance used for accessing resources.
     * @param chart LineChart instance that will be styled.
     * @param dataSet LineDataSet instance that will be styled.
     */
    fun styleEctsSumChart(
        context: Context,
        chart: LineChart,
        dataSet: LineDataSet,
        showChartPadding: Boolean,
    ) {
        val x = chart.xAxis
        x.setDrawLabels(true)
        x.setDrawAxisLine(true)
        x.setDrawGridLines(false)
        x.position = XAxis.XAxisPosition.BOTTOM
        x.setAxisLineWidth(1.5f)
        x.setTextSize(12f)
        x.textColor = R.color.semantic_contentTertiary_color.getColor()
        x.axisLineColor = R.color.semantic_divider_color.getColor()
        x.typeface = ResourcesCompat.getFont(context, R.font.inter_niramit_variable_font)

        // Requires at least one entry. The first and last x are captured now, so later changes to
        // the data set do not change how labels are chosen.
        val firstEntry = dataSet.getEntryForIndex(0)
        val lastEntry = dataSet.getEntryForIndex(dataSet.entryCount - 1)

        x.valueFormatter = object : ValueFormatter() {

            /**
             * Determines whether the time span displayed on the x-axis is smaller than one year.
             * If the time span is smaller than one year, the x-axis labels will show months.
             * If the time span is greater than one year, the x-axis labels will show years.
             */
            private fun isTimeSpanSmallerThanAYear() =
                Date(firstEntry.x.toLong()).addMonths(
                    12
                ).after(
                    Date(lastEntry.x.toLong())
                )

            // Example: a span of 10 months gives month abbreviations, and a span of 14 months
            // gives years.
            override fun getFormattedValue(value: Float): String {
                return if (isTimeSpanSmallerThanAYear()) Date(value.toLong()).toString("MMM") else Date(
                    value.toLong()
                ).toString("yyyy")
            }
        }

        val y = chart.axisLeft
        y.setDrawGridLines(false)
        y.setDrawZeroLine(false)
        y.setDrawLabels(true)
        y.axisLineColor = R.color.semantic_divider_color.getColor()
        y.typeface = ResourcesCompat.getFont(context, R.font.inter_niramit_variable_font)
        y.setAxisLineWidth(1.5f)
        // The series starts at 0 ECTS, so this keeps the baseline on the x-axis line.
        y.axisMinimum = 0f
        y.setTextSize(12f)
        y.textColor = R.color.semantic_contentTertiary_color.getColor()
        // Zero decimal places, so labels show whole ECTS values.
        y.valueFormatter = DefaultValueFormatter(0)

        val y2 = chart.axisRight
        y2.setDrawGridLines(false)
        y2.setDrawLabels(false)
        y2.setDrawZeroLine(false)
        y2.setDrawAxisLine(false)
        y2.axisMinimum = 0f

        chart.extraBottomOffset = 8f

        chart.isDoubleTapToZoomEnabled = false

        // Disable description and legend
        chart.description.isEnabled = false
        chart.legend.isEnabled = false

        // Disable highlighting
        chart.isHighlightPerTapEnabled = false
        chart.isHighlightPerDragEnabled = false

        // Disable drag, scale, and zoom
        chart.setScaleEnabled(false)
        chart.setPinchZoom(false)

        chart.offsetTopAndBottom(0)
        chart.offsetLeftAndRight(0)

        // Draws an arrow head at the right end of the x-axis line
        fun LineChart.drawArrowOnXAxis(context: Context, axis: XAxis) {
            setXAxisRenderer(object : XAxisRenderer(
                viewPortHandler,
                axis,
                getTransformer(YAxis.AxisDependency.LEFT)
            ) {
                private val arrowRightIcon: Drawable? =
                    ContextCompat.getDrawable(context, R.drawable.ic_chart_arrow_right)
                // The drawable must resolve, or the renderer throws when it is created.
                private val arrowWidth = arrowRightIcon!!.intrinsicWidth
                private val arrowHeight = arrowRightIcon!!.intrinsicHeight

                override fun renderAxisLine(c: Canvas) {
                    super.renderAxisLine(c)
                    // Centres the icon on the right end of the axis line. A 24 px icon spans 12 px
                    // on each side of contentRight.
                    val rect = Rect(
                        mViewPortHandler.contentRight().toInt() - arrowWidth / 2,
                        mViewPortHandler.contentBottom().toInt() - arrowHeight / 2,
                        mViewPortHandler.contentRight().toInt() + arrowWidth / 2,
                        mViewPortHandler.contentBottom().toInt() + arrowHeight / 2
                    )
                    // Shifts the icon 2 px left of centre.
                    rect.offset(-2, 0)
                    arrowRightIcon!!.bounds = rect
                    // The tint is read at draw time, so it follows the axis line colour set
                    // earlier.
                    arrowRightIcon.setTint(mXAxis.axisLineColor)
                    arrowRightIcon.draw(c)
                }
            })
        }

        // Draws an arrow head at the top end of the left y-axis line
        fun LineChart.drawArrowOnYAxis(context: Context, axis: YAxis) {
            setRendererLeftYAxis(object : YAxisRenderer(
                viewPortHandler,
                axis,
                getTransformer(YAxis.AxisDependency.LEFT)
            ) {
                private val arrowUpIcon: Drawable? =
                    ContextCompat.getDrawable(context, R.drawable.ic_chart_arrow_up)
                private val arrowWidth = arrowUpIcon!!.intrinsicWidth
                private val arrowHeight = arrowUpIcon!!.intrinsicHeight

                override fun renderAxisLine(c: Canvas) {
                    super.renderAxisLine(c)
                    // Centres the icon on the top end of the left axis line.
                    val rect = Rect(
                        mViewPortHandler.contentLeft().toInt() - arrowWidth / 2,
                        mViewPortHandler.contentTop().toInt() - arrowHeight / 2,
                        mViewPortHandler.contentLeft().toInt() + arrowWidth / 2,
                        mViewPortHandler.contentTop().toInt() + arrowHeight / 2
                    )
                    rect.offset(0, 2)
                    arrowUpIcon!!.bounds = rect
                    arrowUpIcon.setTint(mYAxis.axisLineColor)
                    arrowUpIcon.draw(c)
                }
            })
        }

        chart.drawArrowOnXAxis(context, x)
        chart.drawArrowOnYAxis(context, y)

        // Tap and drag highlighting are off, so this marker only appears for highlights set from
        // code.
        chart.marker = TodayMarkerView(context)
        chart.setDrawMarkers(true)


        // Dataset
        dataSet.setDrawCircles(false)
        dataSet.setDrawValues(false)

        dataSet.color = MbColorTheme.primaryColor
        dataSet.lineWidth = 1.75f
        dataSet.setDrawFilled(true)
        val fillColor = MbColorTheme.primaryColor
        // Alpha 10 of 255 is about 4% opacity for the area under the line.
        dataSet.fillDrawable = ColorDrawable(
            ColorUtils.setAlphaComponent(
                fillColor,
                10
            )
        )
    }

    /**
     * Applies a styling for the fake dataset able to draw the current day label.
     * @param dataSet LineDataSet instance that will be styled.
     */
    fun styleTodayIndicator(dataSet: LineDataSet) {
        dataSet.setDrawValues(false)
        dataSet.highLightColor = MbColorTheme.primaryColor
        dataSet.highlightLineWidth = 0.75f
        // Dashes are 10 long with gaps of 4, starting at phase 0.
        dataSet.enableDashedHighlightLine(10f, 4f, 0f)
        // Only the vertical highlight line is drawn.
        dataSet.setDrawHorizontalHighlightIndicator(false)
        dataSet.valueTextSize = 14f

        dataSet.setDrawCircles(false)
        dataSet.color = MbColorTheme.primaryColor
    }
}
