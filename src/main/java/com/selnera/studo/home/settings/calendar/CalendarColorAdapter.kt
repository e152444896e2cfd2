/*
 * Builds the rows of a calendar-color picker and shows each row with the color it currently uses.
 * A Realm query for recent non-exam events is observed, and each change calls refresh, which
 * rebuilds the shared items list in a fixed order: events, exams, holidays when enabled, one row
 * per imported feed, then one row per distinct event summary. Binding and clicks both index into
 * that list and resolve a color from the category default, the stored holidays or feed color, or a
 * user-chosen hex string in App.settings.calendarColors. The companion object holds the key
 * function that links rows to that map, a palette of named colors and the default colors.
 */
package com.selnera.studo.home.settings.calendar

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.CalendarFeed
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.extensions.addDays
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.themeable.MbColorTheme

import io.realm.kotlin.where

import java.math.BigInteger
import java.util.Date

import okhttp3.internal.toHexString

class CalendarColorAdapter (
    val fragment: MbFragment,
    val recyclerView: RecyclerView
) : MbAdapter<CalendarColorItem>() {

    /**
     * Receives the clicked row and its resolved color as an ARGB int.
     */
    var onClickListener: ((CalendarColorItem, color: Int) -> Unit)? = null

    // Non-exam events that ended at most 14 days ago
    private val events = fragment.realm.where<CalendarEvent>()
        .greaterThanOrEqualTo(
            CalendarEvent::endDate.name,
            Date().addDays(-14).toString("yyyyMMdd").toInt())
        .notEqualTo("typeRaw", "EXAM").findAll()
        .observe(fragment, this, recyclerView) {
            // Runs when the query results change and rebuilds items from them. The cutoff is the
            // date 14 days back written as yyyyMMdd digits, so comparing it as an integer with
            // endDate follows calendar order.
            refresh()
        }
    /**
     * Owned by the adapter and rebuilt in place by refresh; onBindViewHolder and the click handler
     * both read it by position.
     */
    private val items = ArrayList<CalendarColorItem>()

    /**
     * Titles for the three fixed category rows, read once when the adapter is built.
     */
    private val stringEvents = fragment.getString(2131953114)
    private val stringExams = fragment.getString(2131953115)
    private val stringHolidays = fragment.getString(2131953116)

    /**
     * Fills items before the first bind, so the list is not empty until the query first changes.
     */
    init {
        refresh()
    }

    private inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var eventName: TextView
        var colorView: View

        init {
            eventName = itemView.findViewById(R.id.title)
            colorView = itemView.findViewById(R.id.color_view)

            // layoutPosition indexes items, so the clicked row must still match the current list.
            itemView.setOnClickListener {
                val item = items[layoutPosition]
                val key = getCalendarColorKeyOf(item)
                val color = if (App.settings.calendarColors.containsKey(key)
                    && !App.settings.calendarColors[key].isNullOrEmpty()) {
                    // BigInteger parsing accepts eight-digit ARGB hex that is too large for Int,
                    // and toInt keeps the low 32 bits. For example, "FF2196F3" becomes the signed
                    // int with bits 0xFF2196F3.
                    BigInteger(App.settings.calendarColors[key]!!, 16).toInt()
                } else {
                    // Without a stored color, events and exams use the companion defaults,
                    // holidays and feeds use their own saved hex with "#" added, and single events
                    // use the theme color.
                    when (item) {
                        is CalendarColorItem.EventItem -> defaultStudoEventColor
                        is CalendarColorItem.ExamItem -> defaultExamColor
                        is CalendarColorItem.HolidaysItem -> Color.parseColor("#" + App.settings.calendarHolidaysColor)
                        is CalendarColorItem.FeedImportItem -> Color.parseColor("#" + item.calendarFeed.color)
                        is CalendarColorItem.CalendarEventItem -> MbColorTheme.primaryCalendarEventColor
                    }
                }
                onClickListener?.invoke(item, color)
            }
        }
    }

    override fun getItems(): List<CalendarColorItem> = items

    /**
     * Adds the class name to the key so that rows of different kinds sharing a key string get
     * distinct ids. Single-event rows use the event id rather than the summary.
     */
    override fun getItemId(item: CalendarColorItem) = when (item) {
        is CalendarColorItem.EventItem -> getCalendarColorKeyOf(item) + item::class.java.name
        is CalendarColorItem.ExamItem -> getCalendarColorKeyOf(item) + item::class.java.name
        is CalendarColorItem.HolidaysItem -> getCalendarColorKeyOf(item) + item::class.java.name
        is CalendarColorItem.FeedImportItem -> getCalendarColorKeyOf(item) + item::class.java.name
        is CalendarColorItem.CalendarEventItem -> item.event.id + item::class.java.name
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        val item = items[position]

        val key = getCalendarColorKeyOf(item)
        // The three fixed rows use the preloaded strings; feed and event rows show their own name
        // or summary.
        val title = when (item) {
            is CalendarColorItem.EventItem -> stringEvents
            is CalendarColorItem.ExamItem -> stringExams
            is CalendarColorItem.HolidaysItem -> stringHolidays
            is CalendarColorItem.FeedImportItem -> item.calendarFeed.name
            is CalendarColorItem.CalendarEventItem -> item.event.summary
        }
        // Starting color for each kind, used when none of the overrides below applies.
        var color = when (item) {
            is CalendarColorItem.EventItem -> defaultStudoEventColor
            is CalendarColorItem.ExamItem -> defaultExamColor
            is CalendarColorItem.HolidaysItem -> defaultHolidaysColor
            is CalendarColorItem.FeedImportItem -> defaultImportedFeedColor
            is CalendarColorItem.CalendarEventItem -> MbColorTheme.primaryCalendarEventColor
        }

        val calendarColors = App.settings.calendarColors
        // Holidays and feed rows always take their saved hex color. Only the other kinds look at
        // the calendarColors map, and only when the entry for their key is non-empty.
        if (item is CalendarColorItem.HolidaysItem) {
            color = Color.parseColor("#" + App.settings.calendarHolidaysColor)
        } else if (item is CalendarColorItem.FeedImportItem) {
            color = Color.parseColor("#" + item.calendarFeed.color)
        } else if (calendarColors.containsKey(key)
            && !calendarColors[key].isNullOrEmpty()
        ) {
            color = BigInteger(calendarColors[key]!!, 16).toInt()
        }
        (holder.colorView.background as GradientDrawable).setColor(color)

        holder.eventName.text = title
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with the parent and attachToRoot false gives correct layout params and leaves
        // attaching to RecyclerView.
        val view = LayoutInflater.from(fragment.context).inflate(R.layout.dialog_color_select_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Row order is fixed: events, exams, optional holidays, feeds, then single events sorted by
     * summary.
     */
    protected fun refresh() {
        items.clear()
        items += CalendarColorItem.EventItem()
        items += CalendarColorItem.ExamItem()
        if (App.settings.calendarHolidaysEnabled) {
            items += CalendarColorItem.HolidaysItem()
        }
        // Keeps one event per feed id, leaving out events with no feed and the holiday feed. For
        // feed ids "a", "a" and "b" this looks up two feeds. Feeds that Realm cannot find add no
        // row.
        val importedEvents = events
            .filter { ev -> ev.feedId.isNotEmpty() && ev.feedId != CalendarEvent.HOLIDAY_ID }
            .distinctBy { it.feedId }
        for (element in importedEvents) {
            val importedFeed = fragment.realm.where<CalendarFeed>().equalTo("id", element.feedId).findFirst()
            if (importedFeed != null) {
                items += CalendarColorItem.FeedImportItem(importedFeed)
            }
        }
        // Keeps events that are not Studo, not custom and not from a feed, then keeps the first
        // event per summary. For summaries "Math", "Art" and "Math" this gives two rows, Art then
        // Math.
        val calendarEvents = events.filter { !it.isStudoEvent() }
            .filter { !it.customEvent }
            .filter { it.feedId.isEmpty() }
            .groupBy { it.summary }.map { it.value.first() }
            .sortedBy { it.summary }
            .map { CalendarColorItem.CalendarEventItem(it) }
        items.addAll(calendarEvents)
    }

    companion object {
        /**
         * This key is both the lookup in calendarColors and part of the row id. Single events are
         * keyed by summary, so all events with the same summary share one chosen color.
         */
        fun getCalendarColorKeyOf(item: CalendarColorItem) = when (item) {
            is CalendarColorItem.EventItem -> "events"
            is CalendarColorItem.ExamItem -> "exams"
            is CalendarColorItem.HolidaysItem -> "holidays"
            is CalendarColorItem.FeedImportItem -> item.calendarFeed.id
            is CalendarColorItem.CalendarEventItem -> item.event.summary
        }

        /**
         * Maps localized color names to "#"-prefixed hex strings. The first entry pairs the theme
         * name with the theme's own calendar event color.
         */
        val colorMap = mapOf(
            MbColorTheme.themeName to "#${MbColorTheme.primaryCalendarEventColor.toHexString()}",
            App.instance.getString(R.string.calendarColor_tomato) to "#D50000",
            App.instance.getString(R.string.calendarColor_orange) to "#FF5722",
            App.instance.getString(R.string.calendarColor_yellow) to "#FF9800",
            App.instance.getString(R.string.calendarColor_sean) to "#FFC107",
            App.instance.getString(R.string.calendarColor_forrest) to "#C0CA33",
            App.instance.getString(R.string.calendarColor_grass) to "#7CB342",
            App.instance.getString(R.string.calendarColor_fern) to "#0B8043",
            App.instance.getString(R.string.calendarColor_teal) to "#009688",
            App.instance.getString(R.string.calendarColor_cyan) to "#00ACC1",
            App.instance.getString(R.string.calendarColor_sleet) to "#039BE5",
            App.instance.getString(R.string.calendarColor_ice) to "#3F51B5",
            App.instance.getString(R.string.calendarColor_grape) to "#7986CB",
            App.instance.getString(R.string.calendarColor_lavender) to "#B39DDB",
            App.instance.getString(R.string.calendarColor_violet) to "#7E57C2",
            App.instance.getString(R.string.calendarColor_raspberry) to "#AD1457",
            App.instance.getString(R.string.calendarColor_pink) to "#E91E63",
            App.instance.getString(R.string.calendarColor_light_brown) to "#A1887F",
            App.instance.getString(R.string.calendarColor_brown) to "#795548",
            App.instance.getString(R.string.calendarColor_light_grey) to "#9E9E9E",
            App.instance.getString(R.string.calendarColor_grey) to "#424242",
        )

        /**
         * The defaults are resolved once, when the companion object is first used.
         */
        val defaultStudoEventColor = R.color.md_blue_A700.getColor()
        val defaultExamColor = R.color.md_red_A400.getColor()
        val defaultHolidaysColor = R.color.md_amber_A400.getColor()
        val defaultImportedFeedColor = R.color.md_grey_500.getColor()
    }
}
