/*
 * Lists what the user has hidden from the calendar and lets them show it again. A live Realm query
 * of events whose end date falls within the last six months feeds refresh. Refresh rebuilds the
 * flat items list as an optional hidden-groups summary row, then hidden course names, then single
 * hidden events, and the query's change callback reruns it. Each item's type doubles as the
 * RecyclerView view type, which picks either a groups row that opens CalendarGroupFragment or a
 * two-line cell. Tapping a cell asks for confirmation, clears the hidden flag in Realm, updates
 * the hidden-course setting where needed, queues a backend request and rebuilds the list.
 */
package com.selnera.studo.home.settings.calendar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.util.Date
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.extensions.addMonths
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.toIsoString
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.extensions.visible
import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.where
import org.json.JSONObject
import java.util.Date

class CalendarHiddenEventsAdapter(
    val fragment: MbFragment,
    val recyclerView: RecyclerView,
    val emptyView: TextView
) : MbAdapter<CalendarHiddenEventsAdapter.HiddenEventsItem>() {
    /**
     * endDate is compared as an Int built from a yyyyMMdd string, so the digit order (year, month,
     * day) makes numeric order match calendar order. Results come newest start date first, then by
     * start minute, end minute and summary ascending within a day. The onChange callback reruns
     * refresh whenever the result set changes.
     */
    private val allEvents = fragment.realm.where<CalendarEvent>()
        .greaterThanOrEqualTo("endDate", Date().addMonths(-6).toString("yyyyMMdd").toInt())
        .sort(arrayOf("startDate", "startMinute", "endMinute", "summary"), arrayOf(
            Sort.DESCENDING, Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING
        ))
        .findAll()
        .observe(fragment, this, recyclerView, onChange = { _, _ -> refresh() })
    /**
     * Backing list for getItems and every position lookup; refresh clears and refills this same
     * instance.
     */
    private val items = ArrayList<HiddenEventsItem>()

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block must
     * stay below allEvents and items, or refresh would run before they are initialized.
     */
    init {
        refresh()
    }

    /**
     * type is what getItemViewType returns and onCreateViewHolder matches on, so each subclass
     * passes one of the constants below.
     */
    sealed class HiddenEventsItem(val type: Int) {
        class HiddenGroups(val count: Int) : HiddenEventsItem(HIDDEN_GROUPS_INT)
        class HiddenEvent(val summary: String, val date: Date, val id: String) : HiddenEventsItem(HIDDEN_EVENT_INT)
        class HiddenCourse(val summary: String) : HiddenEventsItem(HIDDEN_COURSE_INT)
        companion object {
            const val HIDDEN_GROUPS_INT = 1
            const val HIDDEN_EVENT_INT = 2
            const val HIDDEN_COURSE_INT = 3
        }
    }

    override fun getItems(): List<HiddenEventsItem> {
        return items
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HiddenGroupsInfoViewHolder) {
            val item = items[position]

            if (item is HiddenEventsItem.HiddenGroups) {
                // A count of 1 picks the singular string; any other count fills the plural
                // string's argument, e.g. 3 gives the plural text with 3.
                holder.setLabel(
                    when {
                        item.count == 1 -> fragment.getString(R.string.cal_filter_hidden_groups_singular)
                        else -> fragment.getString(R.string.cal_filter_hidden_groups_plural, item.count)
                    }
                )
            } else {
                throw IllegalStateException("Unexpected item doesn't fit HiddenGroupsInfoViewHolder. item: $item")
            }
        } else if (holder is CellViewHolder) {
            val item = items[position]

            when (item) {
                is HiddenEventsItem.HiddenCourse -> {
                    holder.title.text = item.summary
                    holder.subtitle.text = fragment.getString(R.string.cal_filter_course_hidden_subtitle)
                }
                is HiddenEventsItem.HiddenEvent -> {
                    holder.title.text = item.summary
                    holder.subtitle.text = item.date.toString("dd.MM.yyyy HH:mm")
                }
                else -> {
                    throw IllegalStateException("Unexpected item doesn't fit CellViewHolder. item: $item")
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HiddenEventsItem.HIDDEN_GROUPS_INT -> {
                val view = LayoutInflater.from(fragment.context).inflate(R.layout.cell_hidden_calendar_groups, parent, false)
                HiddenGroupsInfoViewHolder(view)
            }
            // Events and courses share the two-line layout; onBindViewHolder tells them apart by
            // the item's subclass.
            HiddenEventsItem.HIDDEN_EVENT_INT, HiddenEventsItem.HIDDEN_COURSE_INT -> {
                val view = LayoutInflater.from(fragment.context).inflate(R.layout.cell_text_two_line, parent, false)
                CellViewHolder(view)
            }
            else -> throw IllegalStateException("Unknown viewType: $viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * The base id is fixed text for the groups row, the Realm event id for an event and the
     * summary for a course.
     */
    override fun getItemId(item: HiddenEventsItem): String {
        return when (item) {
            is HiddenEventsItem.HiddenGroups -> "hidden-groups-info-item"
            is HiddenEventsItem.HiddenEvent -> item.id
            is HiddenEventsItem.HiddenCourse -> item.summary
            // Appending the item type keeps ids of different item types apart
        } + item.javaClass.name
    }

    var onChangeListener: (() -> Unit)? = null
    fun refresh() {
        items.clear()

        val hiddenGroups = App.settings.calendarGroups
        // The six-month bound in yyyyMMdd form, compared strictly, so events ending exactly on
        // that day don't count toward hidden groups.
        val threeMonthsAgo = Date().addMonths(-6).toString("yyyyMMdd").toInt()
        val allEventsList = allEvents.filter { it.endDate > threeMonthsAgo }

        // Counts distinct non-empty group names whose calendarGroups entry is explicitly false; a
        // name missing from the map yields null and is not counted. E.g. groups A, A, B, C with
        // A=false, B=true and C absent gives 1.
        val countHiddenGroups = allEventsList
            .map { it.groupName }
            .distinct()
            .count { it.isNotEmpty() && hiddenGroups[it] == false }
        if (countHiddenGroups > 0) {
            items.add(HiddenEventsItem.HiddenGroups(countHiddenGroups))
        }

        val hiddenCourseSummaries = App.settings.hiddenCourseSummaries
        // Courses are listed alphabetically, after the groups row and ahead of single events.
        hiddenCourseSummaries.sorted().forEach { summary ->
            items.add(HiddenEventsItem.HiddenCourse(summary))
        }

        // Uses the full query result rather than allEventsList, so single events keep the query's
        // order, newest first.
        allEvents
            .filter { it.hidden }
            .forEach { event ->
                // Don't add hidden events to hiddenEvents list to show to user
                // if they are already in hiddenCourses list
                if (!hiddenCourseSummaries.contains(event.summary)) {
                    items.add(HiddenEventsItem.HiddenEvent(event.summary, Date(event.startDate, event.startMinute), event.id))
                }
            }

        // The empty view appears only when there is no row at all, not even a groups summary.
        if (items.isEmpty()) {
            emptyView.visible()
            emptyView.text = fragment.getString(R.string.cal_filter_hidden_empty)
        } else {
            emptyView.gone()
        }
    }

    private inner class HiddenGroupsInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both listeners are set once per holder while label is initialized. A tap or a long press
         * replaces the current fragment with CalendarGroupFragment on the back stack, and the long
         * press returns true to consume the event.
         */
        private val label = itemView.findViewById<TextView>(R.id.label).apply {
            itemView.setOnLongClickListener {
                val mbActivity = fragment.activity as MbActivity
                mbActivity.addFragment(CalendarGroupFragment(), addToBackStack = true, transactionMethod = MbActivity.FragmentTransactionMethod.Replace)
                true
            }

            itemView.setOnClickListener {
                val mbActivity = fragment.activity as MbActivity
                mbActivity.addFragment(CalendarGroupFragment(), addToBackStack = true, transactionMethod = MbActivity.FragmentTransactionMethod.Replace)
            }
        }

        fun setLabel(text: String) {
            label.text = text
        }
    }

    private inner class CellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title : TextView = itemView.findViewById(R.id.title)
        var subtitle : TextView = itemView.findViewById(R.id.subtitle)

        init {
            // A long press just performs a click, so both gestures open the same dialog.
            itemView.setOnLongClickListener { itemView.performClick() }
            itemView.setOnClickListener {
                // layoutPosition reads the item at the holder's position at tap time, which is the
                // one currently shown.
                val item = items[layoutPosition]

                val msg = when(item) {
                    is HiddenEventsItem.HiddenEvent -> {
                        fragment.getString(R.string.cal_filter_event_show_selected, "${item.summary}, ${item.date.toString("dd.MM.yyyy HH:mm")}")
                    }
                    is HiddenEventsItem.HiddenCourse -> {
                        fragment.getString(R.string.cal_filter_course_show_selected, item.summary)
                    }
                    else -> {
                        throw IllegalStateException("Item type not supported for CellViewHolder. Only supports Item.Event and Item.Course")
                    }
                }

                // The dialog is stored on fragment.dialog; the positive button unhides the item
                // and the negative one only closes the dialog.
                MaterialDialog(fragment.requireContext()).show {
                    message(text = msg)
                    positiveButton(R.string.show) { dialog -> unhideItemFromDialog(item, this@CalendarHiddenEventsAdapter, dialog) }
                    negativeButton(R.string.cancel)
                    applyMaterialDialogThemeColors()
                }.also { fragment.dialog = it }
            }
        }

        private fun unhideItemFromDialog(
            item: HiddenEventsItem,
            adapter: CalendarHiddenEventsAdapter,
            dialog: MaterialDialog
        ) {
            // findFirst()!! requires an event with this id to still exist in Realm.
            if (item is HiddenEventsItem.HiddenEvent) {
                val event = adapter.fragment.realm.where<CalendarEvent>()
                    .equalTo("id", item.id)
                    .findFirst()!!

                // The flag is cleared inside a write transaction before the JSON is built, so the
                // payload reads the updated event, and hidden is also sent explicitly as false.
                fragment.realm.executeTransaction { unhideEvent(event, it) }

                val eventJson = JSONObject()
                    .put("clientCalendarId", event.id)
                    .put("title", event.summary)
                    .put("note", event.note)
                    .put("fromDate", Date(event.startDate, event.startMinute).toIsoString())
                    .put("toDate", Date(event.endDate, event.endMinute).toIsoString())
                    .put("color", event.color)
                    .put("attachedUniId", event.uniId)
                    .put("groupName", event.groupName)
                    .put("hidden", false)
                    .put("feedId", event.feedId)

                // The request is only queued on the network dispatcher; the local change is
                // already committed at this point.
                App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND + "/api/v1/event/set", eventJson)
            } else if (item is HiddenEventsItem.HiddenCourse) {
                // Every stored event with exactly this summary is made visible, including ones
                // older than the six-month window.
                fragment.realm.executeTransaction { unhideCourseEvents(adapter, item, it) }
                // remove drops only the first matching entry from a copy, which is then written
                // back to the setting.
                App.settings.hiddenCourseSummaries = App.settings.hiddenCourseSummaries.toMutableList().apply {
                    remove(item.summary)
                }

                val coursesJson = JSONObject()
                    .put("courseName", item.summary)
                    .put("hidden", false)
                App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND + "/api/v1/settings/calendarHidden", coursesJson)
            }
            // Runs for both branches, so the unhidden row leaves the list and the groups count is
            // recomputed.
            adapter.refresh()
        }

        private fun unhideEvent(event: CalendarEvent, realm: Realm) {
            event.hidden = false
        }

        private fun unhideCourseEvents(adapter: CalendarHiddenEventsAdapter, item: HiddenEventsItem, realm: Realm) {
            // Runs inside the caller's transaction on the same fragment realm; the cast holds
            // because only the HiddenCourse branch calls this.
            adapter.fragment.realm.where<CalendarEvent>()
                .equalTo("summary", (item as HiddenEventsItem.HiddenCourse).summary)
                .findAll()
                .forEach { event -> event.hidden = false }
        }
    }
}
