/*
 * Counts exam results per configured grade bar and styles an MPAndroidChart bar chart to show
 * those counts. calculateGradeDistributionChartData returns the entries and also sets the chart's
 * x-axis label count and formatter, so each label lines up with an entry at x position 0, 1, 2 and
 * so on. styleGradeDistributionChart sets granularity 1 on that axis, so labels fall only on those
 * integer positions. It also installs rounded bar drawing and integer value labels on the given
 * data set.
 */
package com.selnera.studo.util

import android.content.Context

import androidx.core.content.res.ResourcesCompat

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.selnera.studo.R
import com.selnera.studo.app.payloads.BarChartConfig
import com.selnera.studo.db.ExamResult
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.themeable.MbColorTheme

object GradeDistributionChartUtil {
    fun calculateGradeDistributionChartData(allGrades: List<ExamResult>, chart: BarChart, chartConfig: BarChartConfig): List<BarEntry>? {
        // An empty list returns null instead of a list of all-zero bars, and the chart is left
        // untouched in that case.
        if (allGrades.isEmpty()) {
            return null
        }

        // A linked map keeps insertion order, so the nth value is the count for the nth configured
        // bar name. Example: bars 1, 2, 3 and results 1, 1, 3 give entries (0, 2), (1, 0), (2, 1).
        val gradeBars = linkedMapOf<String, Float>()
        val barEntries = mutableListOf<BarEntry>()
        // First insert all bars with 0 grades
        chartConfig.barNames.forEach { name ->
            gradeBars[name.name] = 0f
        }
        // Insert grades
        allGrades.forEach { grade ->
            if (chartConfig.barNames.any { bar -> bar.name == grade.gradeChartBarName }) {
                // The key was seeded above, so the non-null assertion holds. A result whose bar
                // name is not configured is skipped by the check before this.
                gradeBars[grade.gradeChartBarName]!!.plus(1).let {
                    gradeBars[grade.gradeChartBarName] = it
                }
            }
        }

        val barNames = chartConfig.barNames.map { it.name }
        chart.xAxis.labelCount = barNames.size
        chart.xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // Maps an axis position back to its bar name; a position outside the list gets an
                // empty label.
                return barNames.getOrElse(value.toInt()) { "" }
            }
        }
        gradeBars.values.forEachIndexed { index, value ->
            barEntries.add(BarEntry(index.toFloat(), value))
        }

        return barEntries
    }

    fun styleGradeDistributionChart(context: Context, chart: BarChart, dataSet: BarDataSet) {
        chart.xAxis.apply {
            setDrawLabels(true)
            setDrawGridLines(false)
            position = XAxis.XAxisPosition.BOTTOM
            typeface = ResourcesCompat.getFont(context, R.font.metropolis_regular)
            setDrawAxisLine(false)
            granularity = 1f
            textSize = 12f
            textColor = R.color.colorSecondaryDarker.getColor()
            isGranularityEnabled = true
        }

        chart.axisLeft.apply {
            setDrawGridLines(false)
            setDrawZeroLine(false)
            setDrawLabels(false)
            setDrawAxisLine(false)
            axisMinimum = 0f
        }

        chart.axisRight.apply {
            setDrawGridLines(false)
            setDrawLabels(false)
            setDrawZeroLine(false)
            setDrawAxisLine(false)
            axisMinimum = 0f
        }

        chart.apply {
            offsetTopAndBottom(0)
            offsetLeftAndRight(0)
            setPinchZoom(false)
            setScaleEnabled(false)
            description.isEnabled = false
            legend.isEnabled = false
            extraBottomOffset = 4f
            isHighlightPerDragEnabled = false
            isHighlightPerTapEnabled = false
            setDoubleTapToZoomEnabled(false)
            renderer = RoundedBarsRenderer(chart, chart.animator, chart.viewPortHandler, 20f)
        }

        dataSet.apply {
            color = MbColorTheme.primaryColor
            setDrawValues(true)
            valueTextColor = MbColorTheme.primaryColor
            valueTextSize = 12f
            valueTypeface = ResourcesCompat.getFont(context, R.font.metropolis_regular)
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return value.toInt().toString()
                }
            }
        }
    }
}
