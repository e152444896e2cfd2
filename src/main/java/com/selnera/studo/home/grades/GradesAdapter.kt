/*
 * Turns stored ExamResult records into the rows of the grades screen: an optional row of active
 * filter chips, additional-info cards, an ECTS sum line chart, a grade distribution bar chart and
 * then the grade entries. refresh is the single rebuild path. It queries Realm with the current
 * section filters, rebuilds the items list in that fixed order, diffs it against the previous rows
 * and saves the filters. The map selectedSectionNamesToSectionValues is state shared by the query,
 * the chip row, the filter dialog and the chart holders, and each change to it here is followed by
 * refresh. A Realm observer on all ExamResults also calls refresh, so the list can follow changes
 * made from the click dialogs.
 */
package com.selnera.studo.home.grades

import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.utils.EntryXComparator
import com.github.mikephil.charting.utils.Utils
import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.BarChartConfig
import com.selnera.studo.databinding.HomeGradesItemAdditionalInfoBinding
import com.selnera.studo.db.ExamResult
import com.selnera.studo.db.FilterSection
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.grades.gradesAdd.GradesModel
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.EctsSumChartUtil
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.GradeDistributionChartUtil
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.toast
import com.selnera.studo.util.extensions.DiffableAdapterItem
import com.selnera.studo.util.extensions.update
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbChipView
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.copyFromRealm
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.htmlToSpanned
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.toMax2DigitString
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.themeable.MbColorTheme
import io.realm.Sort
import kotlin.reflect.typeOf
import kotlinx.serialization.SerializationException

/**
 * getItemViewType, onBindViewHolder and getItems all index into the single items list, which is
 * rebuilt only inside refresh.
 */
class GradesAdapter(
        val fragment: GradesFragment,
        val recyclerView: RecyclerView,
) : MbAdapter<GradesAdapter.GradeAdapterItem>() {

    /**
     * Maps a filter section name to the section values picked for it. setFilter and chip removal
     * drop a section once its set becomes empty, so a non-empty map is what areFiltersActive
     * treats as active filtering.
     */
    private var selectedSectionNamesToSectionValues: MutableMap<String, Set<String>> = mutableMapOf()

    /**
     * Current rows in display order. refresh rebuilds it in place after copying the old rows so
     * update can diff old against new.
     */
    private var items: MutableList<GradeAdapterItem> = mutableListOf()
    private val gradesModel = GradesModel(realm = fragment.realm)
    /**
     * Computed once when the adapter is created: uni id to short name, handed to each grade row
     * when it is bound.
     */
    private val uniIdToUniName = App.syncManager.getUniDescriptors(fragment.realm).associate { it.uniId to it.shortName }

    // Observe results to refresh adapter on change
    private val examResultsObserver = fragment.realm.where(ExamResult::class.java).findAll().observe(fragment, this, recyclerView, onChange = { _, _ -> refresh() })

    /**
     * Common type for every row. Each implementation supplies a diffIdentifier and a contents
     * check that are used when diffing.
     */
    interface GradeAdapterItem : DiffableAdapterItem<GradeAdapterItem>

    /**
     * The property initializers above run first, so items, the model and the observer exist before
     * the saved filters are loaded and the first refresh builds the list.
     */
    init {
        selectedSectionNamesToSectionValues = App.settings.selectedSectionNamesToSectionValues.toMutableMap()
        refresh()
    }

    /**
     * Stable id for diffing. Appending the class name keeps rows apart that share an underlying
     * id: a result with id "42" yields "42" plus the ExamResult class name, while an
     * AdditionalInfoItem wrapping it yields "42" plus the AdditionalInfoItem class name. Chart
     * rows use the id of the result that configures them.
     */
    override fun getItemId(item: GradeAdapterItem): String {
        val id = when (item) {
            is ExamResult -> item.id
            is EctsSumChartItem -> item.gradeChartItem.id
            is GradeDistributionChartItem -> item.gradeChartItem.id
            is AdditionalInfoItem -> item.item.id
            is FilterItem -> "filter-item" // We only have one filter item
            else -> throw IllegalStateException("Unknown item type for item: $item")
        }
        return id + item::class.java.name
    }

    /**
     * Collects every distinct value of one section across the GRADE results in Realm and sorts
     * them. The values come from all stored grades, not only the currently filtered ones. Example:
     * values "WS", "SS", "WS" for that section name yield ["SS", "WS"].
     */
    private fun getFilterItemsFromSectionName(sectionName: String): List<String> {
        val results = runRealm {
            where(ExamResult::class.java).findAll()
                    .filter { it.type == ExamResult.Type.GRADE.name }
        }
        val filterSections = mutableListOf<FilterSection>().apply {
            results.forEach { addAll(it.filterSections) }
        }
        return filterSections.filter { it.sectionName == sectionName }.map { it.sectionValue }.distinct().sorted()
    }

    /**
     * Query behind refresh: known types only, not hidden, sorted by sortScore descending, then
     * passed through copyFromRealm before being returned.
     */
    private fun getFilteredExamResults(): List<ExamResult> {
        val query = fragment.realm.where(ExamResult::class.java)
        // Limits type to the ExamResult.Type names, so a record with any other type string never
        // reaches the Type.valueOf calls in refresh.
        query.`in`("type", ExamResult.Type.entries.map { it.name }.toTypedArray())

        // Shape of the condition: filterSections empty OR (for each selected section with values,
        // some filter-section value lies in that set). Consecutive in conditions inside a Realm
        // group combine with AND. Example: {semester: {WS}, kind: {Exam}} keeps untagged grades
        // plus grades carrying both a WS value and an Exam value.
        if (selectedSectionNamesToSectionValues.isNotEmpty()) {
            // Ensure Grades are shown that do not have any filter sections set
            query.beginGroup()
            query.isEmpty("filterSections")
            query.or()
            query.beginGroup()
            selectedSectionNamesToSectionValues.values.forEach {
                if (it.isNotEmpty()) {
                    query.`in`("filterSections.sectionValue", it.toTypedArray())
                }
            }
            query.endGroup()
            query.endGroup()
        }

        // Results whose hidden field is true are left out before sorting.
        val results = query.equalTo("hidden", false).sort(ExamResult::sortScore.name, Sort.DESCENDING).findAll()
        return results.copyFromRealm()
    }

    /**
     * Marker row for the chip strip. The chips themselves are built from the adapter's live map in
     * FilterItemViewHolder, not from selectedFilters.
     */
    class FilterItem(private val selectedFilters: Map<String, Set<String>>) : GradeAdapterItem {
        override val diffIdentifier = "FilterItem"

        override fun areContentsTheSame(other: DiffableAdapterItem<GradeAdapterItem>): Boolean {
            return selectedFilters == other
        }
    }

    /**
     * Wraps an ADDITIONAL_INFO result so it gets its own view type and its own id, separate from
     * grade rows.
     */
    class AdditionalInfoItem(val item: ExamResult) : GradeAdapterItem {
        override val diffIdentifier = "AdditionalInfoItem"

        override fun areContentsTheSame(other: DiffableAdapterItem<GradeAdapterItem>): Boolean {
            return item == other
        }
    }

    /**
     * Chooses the dialog by uniId. An empty uniId marks a custom grade, which is offered edit and
     * delete. Any other result gets its info links plus a hide option.
     */
    private fun onGradeClicked(result: ExamResult) {
        if (result.uniId.isEmpty()) {
            // Custom Grade -> show Dialog
            MaterialDialog(fragment.requireContext()).apply {
                title(text = result.name)
                val deleteString = context.getString(R.string.delete)
                val editString = context.getString(R.string.edit)
                val listItems = listOf(editString, deleteString)
                // The chosen entry is matched by its label text against the edit and delete
                // strings.
                this.listItems(items = listItems) { _, _, text ->
                    when (text) {
                        editString -> {
                            // Editing runs in FragmentHostActivity, with the grade id passed as
                            // EditGrade params under MbActivity.PARAMS.
                            val fragmentHostActivity = fragment.requireActivity()
                            val params = FragmentHostActivity.Params.EditGrade(result.id)
                            fragmentHostActivity.startActivity(Intent(fragmentHostActivity, FragmentHostActivity::class.java).apply {
                                putExtra(MbActivity.PARAMS, params)
                            }, null)
                        }
                        deleteString -> {
                            // No refresh is called here. Rebuilding the list is left to the
                            // onChange of the ExamResult observer.
                            gradesModel.deleteCustomGrade(result.id)
                            toast(fragment, context.getString(R.string.grades_delete_custom_grade_toast))
                        }
                    }
                }
                applyMaterialDialogThemeColors()
                show()
            }
        } else {
            // UniGrade -> show Dialog
            val hideGradeText = fragment.getString(R.string.grades_hide_grade)
            // Extract text and url from infoActions
            val linksTextToUrl = result.infoActions.map { it.text to it.url }
            // The hide entry is appended last, so indices from 0 until linksTextToUrl.size line up
            // with linksTextToUrl. Example: two actions give [A, B, hide], and tapping index 1
            // opens B's url.
            val listItems = linksTextToUrl.map { it.first } + hideGradeText
            MaterialDialog(fragment.requireContext()).apply {
                title(text = result.name)
                this.listItems(items = listItems.toList()) { _, index, text ->
                    if (text == hideGradeText) {
                        // Passes true for this result's id. The toast text is filled with
                        // MbSysinfo.appName.
                        gradesModel.setGradeVisibility(result.id, true)
                        toast(fragment, fragment.getString(R.string.grades_hide_grade_toast, MbSysinfo.appName))
                    } else {
                        val url = linksTextToUrl[index].second
                        WebFragment.open(fragment.requireContext(), url, inTabs = true)
                    }
                }
                applyMaterialDialogThemeColors()
                show()
            }
        }
    }

    /**
     * Stores the whole map in App.settings. It is called at the end of each refresh, so every
     * filter change is written out.
     */
    private fun saveFiltersToSharedPreferences() {
        App.settings.selectedSectionNamesToSectionValues = selectedSectionNamesToSectionValues
    }

    /**
     * An empty selection removes the section, so areFiltersActive turns false once no section has
     * values left.
     */
    private fun setFilter(sectionName: String, selectedSectionValues: MutableSet<String>) {
        // Update map
        if (selectedSectionValues.isEmpty()) {
            // Remove section name from map if no section values are selected
            selectedSectionNamesToSectionValues.remove(sectionName)
        } else {
            selectedSectionNamesToSectionValues[sectionName] = selectedSectionValues
        }
        // Refresh adapter
        refresh()
    }

    /**
     * Turns the selected values of a section into their indices in sectionValues for the dialog's
     * checkboxes. Example: values [A, B, C] with {C, A} selected give [0, 2]. A section with no
     * entry gives an empty array, and saved values that are no longer offered are dropped.
     */
    private fun getInitialSelection(sectionName: String, sectionValues: List<String>): IntArray {
        // Set currently selected checkboxes
        val initialSelection = mutableListOf<Int>()
        val selectedIndices = selectedSectionNamesToSectionValues[sectionName] ?: return intArrayOf()
        sectionValues.forEachIndexed { index, s ->
            if (selectedIndices.contains(s)) {
                initialSelection.add(index)
            }
        }
        return initialSelection.toIntArray()
    }

    /**
     * Used both from outside and by tapping a chip. The values chosen in the dialog replace the
     * section's previous selection through setFilter.
     */
    fun showGradeFilterDialog(sectionName: String) {
        val sectionValues = getFilterItemsFromSectionName(sectionName)
        DialogManager.showGradeFilterDialog(
                context = fragment.requireContext(),
                filterSection = sectionName,
                items = sectionValues,
                initialSelection = getInitialSelection(sectionName, sectionValues),
                onSelection = { sectionName, selectedSectionValues, _ ->
                    // Update map and refresh adapter
                    setFilter(sectionName, selectedSectionValues.toMutableSet())
                })
    }

    /**
     * True when at least one section has an entry. The grade list and the ECTS chart change their
     * behaviour on this.
     */
    fun areFiltersActive() = selectedSectionNamesToSectionValues.isNotEmpty()

    /**
     * With every section removed, refresh drops the chip row and the date restriction on grades,
     * and the empty map is saved.
     */
    fun clearFilters() {
        selectedSectionNamesToSectionValues.clear()
        refresh()
    }

    /**
     * View type ids. getItemViewType and onCreateViewHolder have to agree on them.
     */
    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_FILTER_ITEM = 1
        private const val TYPE_ECTS_SUM_CHART = 2
        private const val TYPE_GRADE_DISTRIBUTION_CHART = 3
        private const val TYPE_ADDITIONAL_INFO = 4
    }

    /**
     * Only GRADE results are added to items as bare ExamResults, so every TYPE_ITEM row is a
     * grade.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is ExamResult -> {
                return TYPE_ITEM
            }
            is EctsSumChartItem -> TYPE_ECTS_SUM_CHART
            is GradeDistributionChartItem -> TYPE_GRADE_DISTRIBUTION_CHART
            is AdditionalInfoItem -> TYPE_ADDITIONAL_INFO
            is FilterItem -> TYPE_FILTER_ITEM
            else -> throw IllegalStateException("Unknown item type for item: $item")
        }
    }

    override fun getItems(): List<GradeAdapterItem> = items

    // Checks whether a GradeDistributionChartItem is among the items
    fun isGradeDistributionChartAvailable(): Boolean {
        if (items.isEmpty()) return false
        return items.any { it is GradeDistributionChartItem }
    }

    /**
     * Each holder class is paired with the item class that getItemViewType mapped for its view
     * type, which is why the casts on items[position] hold.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GradeViewHolder) {
            val item = items[position] as ExamResult
            holder.bind(item, uniIdToUniName) { onGradeClicked(item) }
        } else if (holder is AdditionalInfoViewHolder) {
            val item = items[position] as AdditionalInfoItem
            holder.bind(item)
        } else if (holder is EctsSumChartViewHolder) {
            val item = items[position] as EctsSumChartItem
            holder.bind(item.grades, item.gradeChartItem)
        } else if (holder is GradeDistributionChartViewHolder) {
            val item = items[position] as GradeDistributionChartItem
            holder.bind(item.grades, item.gradeChartItem)
        } else if (holder is FilterItemViewHolder) {
            holder.bind()
        } else {
            throw IllegalStateException("Unknown View holder: $holder")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ITEM -> {
                val view = LayoutInflater.from(fragment.context).inflate(R.layout.home_grades_item_entry, parent, false)
                GradeViewHolder(view)
            }
            TYPE_FILTER_ITEM -> {
                val view = LayoutInflater.from(fragment.context).inflate(R.layout.home_grades_item_filter, parent, false)
                FilterItemViewHolder(view)
            }
            TYPE_ECTS_SUM_CHART -> {
                val view = LayoutInflater.from(fragment.context).inflate(R.layout.home_grades_item_ects_sum_chart, parent, false)
                EctsSumChartViewHolder(view)
            }
            TYPE_GRADE_DISTRIBUTION_CHART -> {
                val view = LayoutInflater.from(fragment.context).inflate(R.layout.home_grades_item_grade_distribution_chart, parent, false)
                GradeDistributionChartViewHolder(view)
            }
            TYPE_ADDITIONAL_INFO -> {
                val view: View = LayoutInflater.from(fragment.context).inflate(R.layout.home_grades_item_additional_info, parent, false)
                // The additional-info layout uses data binding. MbColorTheme is set on the binding
                // before the holder wraps the view.
                val binding = DataBindingUtil.bind<HomeGradesItemAdditionalInfoBinding>(view)
                binding?.colorTheme = MbColorTheme
                AdditionalInfoViewHolder(view)
            }
            else -> throw IllegalStateException("Unknown viewType: $viewType")
        }
    }

    // Rebuilds the items: filter chips, additional infos, charts and finally the grades
    fun refresh() {
        // The copy is taken before clear, because items is mutated in place and update needs the
        // previous rows.
        val oldItems = items.toList()
        items.clear()
        val filteredExamResults = getFilteredExamResults()

        if (selectedSectionNamesToSectionValues.isNotEmpty()) {
            items.add(FilterItem(selectedSectionNamesToSectionValues))
        }

        // Additional-info cards keep the query order and come before the charts.
        items.addAll(filteredExamResults
                .filter { ExamResult.Type.valueOf(it.type) == ExamResult.Type.ADDITIONAL_INFO }
                .map { AdditionalInfoItem(it) })

        // A chart row appears only if a result of that chart type passed the query. The row
        // carries the whole filtered list, so the chart holder computes over all filtered results,
        // not just the chart result.
        if (filteredExamResults.any { ExamResult.Type.valueOf(it.type) == ExamResult.Type.ECTS_SUM_CHART }) {
            items.add(EctsSumChartItem(filteredExamResults))
        }

        if (filteredExamResults.any { ExamResult.Type.valueOf(it.type) == ExamResult.Type.GRADE_DISTRIBUTION_CHART }) {
            items.add(GradeDistributionChartItem(filteredExamResults))
        }

        // With filters active, a grade needs a dateOrNull earlier than System.currentTimeMillis().
        // A grade with no date is dropped in that case but shown when no filter is set.
        val grades = if (areFiltersActive()) {
            // With active filters only past grades are shown
            filteredExamResults.filter {
                ExamResult.Type.valueOf(it.type) == ExamResult.Type.GRADE &&
                        it.dateOrNull != null && it.dateOrNull!! < System.currentTimeMillis()
            }
        } else {
            filteredExamResults.filter { ExamResult.Type.valueOf(it.type) == ExamResult.Type.GRADE }
        }
        items.addAll(grades)

        // update gets the old and new rows to apply the changes. Saving afterwards means each
        // rebuild path, including clearFilters and chip removal, stores the current selection.
        update(oldItems, items)
        saveFiltersToSharedPreferences()
    }

    /**
     * Shows one removable chip per selected value, across all sections, inside a horizontal scroll
     * view.
     */
    private inner class FilterItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val scrollView: HorizontalScrollView = itemView.findViewById(R.id.grades_filter_items)

        private fun createFilterChipsView(): View {
            val rootLinearLayout = LinearLayout(itemView.context)
            rootLinearLayout.orientation = LinearLayout.HORIZONTAL

            // Example: {semester: {WS, SS}} builds two chips. Each chip remembers its section
            // name, so removing or tapping it targets that section.
            for (filterSection in selectedSectionNamesToSectionValues.keys) {
                selectedSectionNamesToSectionValues[filterSection]?.forEach { filterItem ->
                    val item = MbChipView(itemView.context).apply {
                        setText(filterItem)
                        setBackgroundColor(getColor(R.color.opacityMedium))
                        setOnRemoveButtonClicked {
                            // Works on a copy and then stores a read-only set. If the last value
                            // is gone, or the entry is missing (hence != false), the section is
                            // removed so that filters count as inactive.
                            val selectedFiltersCopy: MutableSet<String> = selectedSectionNamesToSectionValues[filterSection]?.toMutableSet()
                                    ?: mutableSetOf()
                            selectedFiltersCopy.remove(filterItem)
                            selectedSectionNamesToSectionValues[filterSection] = selectedFiltersCopy.toSet()
                            if (selectedSectionNamesToSectionValues[filterSection]?.isEmpty() != false) {
                                selectedSectionNamesToSectionValues.remove(filterSection)
                            }
                            refresh()
                        }
                        // Set maximal chipItem length to 150dp
                        label.maxWidth = Utils.convertDpToPixel(150f).toInt()
                        setOnClickListener { showGradeFilterDialog(filterSection) }
                    }
                    rootLinearLayout.addView(item)
                }
            }
            return rootLinearLayout
        }

        fun bind() {
            // Holders are reused, so old chips are removed before the current selection is added.
            scrollView.removeAllViews()
            scrollView.addView(createFilterChipsView())
        }
    }

    /**
     * Shows the passed ECTS as a total and as a cumulative line chart. A today marker is added
     * when no filter is active.
     */
    private inner class EctsSumChartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.home_grades_chart_title)
        val totalEcts: TextView = itemView.findViewById(R.id.ects_total)
        val chart: LineChart = itemView.findViewById(R.id.ects_chart)
        val xAxisTitle: TextView = itemView.findViewById(R.id.ects_chart_x_title)
        val yAxisTitle: TextView = itemView.findViewById(R.id.ects_chart_y_title)
        val chartContainer: RelativeLayout = itemView.findViewById(R.id.ects_chart_container)

        /**
         * Sums ectsOrNull over the given results and skips nulls. Example: 6.0, 4.5 and null give
         * 10.5.
         */
        private fun calculateTotalEcts(grades: List<ExamResult>): Float {
            return grades.mapNotNull { it.ectsOrNull }.sum().toFloat()
        }

        /**
         * Has to run after chart.data is set, because it casts chart.data to LineData and adds to
         * it. Future results are passed results with an empty uniId dated after now. Their ECTS
         * are already part of totalEcts, so the label becomes reached / total. Example: a total of
         * 30 with 5 future ECTS reads "25 / 30" followed by the ECTS string.
         */
        private fun showTodayIndicatorIfNeeded(grades: List<ExamResult>, totalEcts: Float) {
            // Kept as a Float because Entry takes Float coordinates, and the marker is placed at
            // this x.
            val currentTimestamp = System.currentTimeMillis().toFloat()
            val data = (chart.data as LineData)
            val nearestFutureEctsResult = grades
                    .filter { it.uniId.isEmpty() && it.dateOrNull != null && it.dateOrNull!! > currentTimestamp }
                    .mapNotNull { it.ectsOrNull }
            if (nearestFutureEctsResult.isNotEmpty()) {
                val futureEctsTotalCountToNearest = nearestFutureEctsResult.sum().toFloat()
                val xSecondParam = currentTimestamp
                val ySecondParam = totalEcts

                // Add additional data set for today marker
                val lastDataEntryLineDataSet = LineDataSet(listOf(Entry(xSecondParam, ySecondParam)), fragment.context?.getString(R.string.ects_chart_data_entry_name_today))
                EctsSumChartUtil.styleTodayIndicator(lastDataEntryLineDataSet)
                data.addDataSet(lastDataEntryLineDataSet)
                chart.highlightValue(lastDataEntryLineDataSet.getEntryForIndex(0).x, data.getIndexOfDataSet(lastDataEntryLineDataSet))

                // The parameter totalEcts shadows the TextView property, so this.totalEcts refers
                // to the view.
                this.totalEcts.text = String.format("%s / %s %s", (totalEcts - futureEctsTotalCountToNearest).toMax2DigitString(), (totalEcts).toMax2DigitString(), fragment.getString(R.string.ects))
            } else {
                // Dont draw marker if value won't change (any more)
                chart.setDrawMarkers(false)
            }
        }

        fun bind(allGrades: List<ExamResult>, lineChartItem: ExamResult) {
            // Only results with passed set count toward the total and the chart.
            val okGrades = allGrades.filter { it.passed }
            val totalEctsValue = calculateTotalEcts(okGrades)
            totalEcts.text = String.format("%s %s", totalEctsValue.toMax2DigitString(), fragment.getString(R.string.ects))

            title.text = lineChartItem.name
            xAxisTitle.text = fragment.getString(R.string.ects_chart_description)
            yAxisTitle.text = fragment.getString(R.string.ects)

            // Get data
            val chartData = EctsSumChartUtil.calculateEctsSumChartData(okGrades, selectedSectionNamesToSectionValues.isNotEmpty())

            // Make chart
            if (chartData != null) {
                // Reached only when calculateEctsSumChartData returned data. Otherwise the whole
                // container is hidden. Styling takes areFiltersActive into account, and the today
                // marker is added only without filters.
                val lineDataSet = LineDataSet(chartData, fragment.context?.getString(R.string.ects_chart_grades_data_entry_name))
                EctsSumChartUtil.styleEctsSumChart(itemView.context, chart, lineDataSet, areFiltersActive())
                chart.data = LineData(lineDataSet)

                if (!areFiltersActive()) {
                    showTodayIndicatorIfNeeded(okGrades, totalEctsValue)
                }

                chartContainer.visible()
            } else {
                chartContainer.gone()
            }

            // Redraws the chart with the new data or state.
            chart.invalidate()
        }
    }

    /**
     * The first GRADE_DISTRIBUTION_CHART result in the list supplies the chart's title and config.
     * refresh creates this item only when such a result exists, so first finds one.
     */
    class GradeDistributionChartItem(val grades: List<ExamResult>) : GradeAdapterItem {
        val gradeChartItem = grades.first { ExamResult.Type.valueOf(it.type) == ExamResult.Type.GRADE_DISTRIBUTION_CHART }
        override val diffIdentifier = "GradeDistributionChartItem"

        override fun areContentsTheSame(other: DiffableAdapterItem<GradeAdapterItem>): Boolean {
            return this == other
        }
    }

    /**
     * The first ECTS_SUM_CHART result supplies the title. refresh creates this item only when such
     * a result exists, so first finds one.
     */
    class EctsSumChartItem(val grades: List<ExamResult>) : GradeAdapterItem {
        val gradeChartItem = grades.first { ExamResult.Type.valueOf(it.type) == ExamResult.Type.ECTS_SUM_CHART }
        override val diffIdentifier = "EctsSumChartItem"

        override fun areContentsTheSame(other: DiffableAdapterItem<GradeAdapterItem>): Boolean {
            return this == other
        }
    }

    /**
     * Bar chart of the grade distribution with simple and ECTS-weighted averages, configured by
     * JSON in the chart result's config field.
     */
    private inner class GradeDistributionChartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val chart: BarChart = itemView.findViewById(R.id.ects_chart)
        val averageGrade: TextView = itemView.findViewById(R.id.average_grade)
        val averageGradeText: TextView = itemView.findViewById(R.id.average_grade_text)
        val weightedGrade: TextView = itemView.findViewById(R.id.weighted_grade)
        val weightedGradeText: TextView = itemView.findViewById(R.id.weighted_grade_text)
        val title: TextView = itemView.findViewById(R.id.home_grades_chart_title)
        val footerText: TextView = itemView.findViewById(R.id.grade_chart_footer_text_view)

        /**
         * Plain mean over the results that have a gradeChartUnweightedValueOrNull. If none have
         * one, the result is 0.0. Example: 1, 2 and 4 give 7 / 3, shown as 2.33.
         */
        private fun calculateAverageGrade(grades: List<ExamResult>): Double =
                grades.filter { it.gradeChartUnweightedValueOrNull != null }.let { validGrades ->
                    var averageGrade = 0.0
                    // Calculate the simple average of all grades
                    if (validGrades.isNotEmpty()) {
                        val sumOfGrades = validGrades.sumOf { it.gradeChartUnweightedValueOrNull!! }
                        averageGrade = sumOfGrades / validGrades.size.toDouble()
                    }
                    averageGrade
                }

        /**
         * Mean weighted by ECTS over the results that have both values. A result without ECTS
         * drops out here but still counts in the simple average. Example: 6 ECTS at 1 and 3 ECTS
         * at 4 give (6 + 12) / 9 = 2.00. A total of zero ECTS yields 0.0 instead of dividing.
         */
        private fun calculateWeightedAverageGrade(grades: List<ExamResult>): Double =
                grades
                        .filter { it.ectsOrNull != null && it.gradeChartUnweightedValueOrNull != null }
                        .let { validGrades ->
                            var totalECTS = 0.0
                            var weightedAverageGrade = 0.0
                            // Calculate the total ECTS
                            validGrades.forEach { totalECTS += it.ectsOrNull!! }
                            // Calculate the weighted average grade
                            if (totalECTS > 0) {
                                weightedAverageGrade = validGrades.sumOf { it.ectsOrNull!! * it.gradeChartUnweightedValueOrNull!! } / totalECTS
                            }
                            weightedAverageGrade
                        }

        /**
         * If the config is blank, "null" or fails to parse, none of the views below are set, and
         * they keep what they showed before.
         */
        fun bind(allGrades: List<ExamResult>, barChartItem: ExamResult) {
            val config = barChartItem.config
            val barChartConfig: BarChartConfig? = try {
                // The config may be blank or the literal string "null"
                if (config != "null" && config.isNotBlank()) {
                    // JsonHandler decodes into BarChartConfig. A SerializationException is logged
                    // together with the raw JSON and treated as no config.
                    JsonHandler.fromJson(config, typeOf<BarChartConfig>()) as BarChartConfig?
                } else {
                    null
                }
            } catch (e: SerializationException) {
                MbLog.info("Serialization for ${BarChartConfig::class.simpleName} failed. Json:\n$config")
                MbLog.error(e)
                null
            }

            if (barChartConfig != null) {
                // Get data
                val chartData = GradeDistributionChartUtil.calculateGradeDistributionChartData(allGrades, chart, barChartConfig)

                // Make chart
                if (chartData != null) {
                    // Entries are sorted by x with EntryXComparator before the data set is built,
                    // because MPAndroidChart data sets expect ascending x.
                    val lineDataSet = BarDataSet(chartData.sortedWith(EntryXComparator()), "data")
                    GradeDistributionChartUtil.styleGradeDistributionChart(itemView.context, chart, lineDataSet)
                    chart.data = BarData(lineDataSet)

                    chart.visible()
                } else {
                    chart.gone()
                }

                chart.invalidate()

                // Set titles and grades
                title.text = barChartItem.name

                // %.2f uses the default locale, so the decimal separator follows the device
                // settings.
                averageGrade.text = String.format("%.2f", calculateAverageGrade(allGrades))
                averageGradeText.text = fragment.getString(R.string.average_grade)

                weightedGrade.text = String.format("%.2f", calculateWeightedAverageGrade(allGrades))
                weightedGradeText.text = fragment.getString(R.string.weighted_grade)

                // Show or hide footerText
                if (barChartConfig.footerHtml.isNotBlank()) {
                    // The footer is HTML. LinkMovementMethod makes its links tappable, and
                    // setLinkTextColor gives them textColor.
                    footerText.visible()
                    footerText.movementMethod = LinkMovementMethod.getInstance()
                    footerText.setLinkTextColor(getColor(R.color.textColor))
                    footerText.text = barChartConfig.footerHtml.htmlToSpanned()
                } else {
                    footerText.gone()
                }
            }
        }
    }

    /**
     * Card for an ADDITIONAL_INFO result: its title, its highlight text and a click that leads to
     * its info links.
     */
    private inner class AdditionalInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.home_additional_info_title)
        val highlightText: TextView = itemView.findViewById(R.id.home_additional_info_highlight_text)

        fun bind(additionalInfoItem: AdditionalInfoItem) {
            title.text = additionalInfoItem.item.name
            highlightText.text = additionalInfoItem.item.highlightText
            itemView.setOnClickListener {
                val linksTextToUrl = additionalInfoItem.item.infoActions.map { it.text to it.url }
                // A single action opens its url directly. Any other count, including zero, shows a
                // dialog listing the action texts, and the tapped index maps back to its url.
                if (linksTextToUrl.size == 1) {
                    WebFragment.open(fragment.requireContext(), linksTextToUrl.first().second, inTabs = true)
                } else {
                    MaterialDialog(fragment.requireContext()).apply {
                        title(text = additionalInfoItem.item.name)
                        listItems(items = linksTextToUrl.map { it.first }) { _, index, text ->
                            val url = linksTextToUrl[index].second
                            WebFragment.open(fragment.requireContext(), url, inTabs = true)
                        }
                        applyMaterialDialogThemeColors()
                        show()
                    }
                }
            }
        }
    }

}
