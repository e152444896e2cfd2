/*
 * Shows one row per calendar group found in recent calendar events, each with a switch that hides
 * or shows that group. The adapter queries events ending within the last six months, reduces them
 * to a sorted list of distinct group names, and pairs each name with its saved visibility from
 * App.settings.calendarGroups, treating unsaved groups as shown. Flipping a switch goes through
 * updateCourseGroup, which writes the setting locally and queues the same change for the backend.
 * The row's item is then replaced and onChangeListener is called.
 */
package com.selnera.studo.home.settings.calendar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.extensions.addMonths
import com.selnera.studo.util.mb.extensions.observe
import com.selnera.studo.util.mb.extensions.toIsoString
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.runAsync
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date

class CalendarGroupAdapter(val fragment: MbFragment, val recyclerView: RecyclerView) :
        MbAdapter<CalendarGroupAdapter.Item>() {
    private val items = ArrayList<Item>()
    /**
     * endDate is compared as an eight-digit year-month-day number, so integer order matches date
     * order; only events ending six months ago or later count. The lambda given to observe
     * rebuilds items through refresh.
     */
    private val events = fragment.realm
            .where(CalendarEvent::class.java)
            .greaterThanOrEqualTo("endDate", Date().addMonths(-6).toString("yyyyMMdd").toInt())
            .findAll()
            .observe(fragment, this, recyclerView, false, { refresh() })
    /**
     * Called after each switch change, once the setting is saved and the row's item is replaced.
     */
    var onChangeListener: (() -> Unit)? = null

    init {
        refresh()
    }

    override fun getItemId(item: Item): String {
        // Group name plus item class name, so each group keeps one stable id across refreshes.
        return when (item) {
            is Item.Default -> item.groupName + item::class.java.name
        }
    }

    override fun getItems(): List<Item> = items

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only this ViewHolder is ever created and Default is the only Item subtype, so both casts
        // hold.
        holder as ViewHolder
        (items[position] as Item.Default).apply {
            holder.groupName.text = groupName
            holder.toggle.isChecked = show
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(fragment.context).inflate(
                R.layout.view_calendar_group,
                parent,
                false
        )
        return ViewHolder(itemView)
    }

    protected fun refresh() {
        items.clear()

        val calendarGroups = App.settings.calendarGroups
        // Example: group names B, A, B and the empty name become A then B. The empty name is
        // dropped, so no row is left without a title.
        events.map { it.groupName }.distinct().toMutableList().apply {
            remove("")
        }.sorted().forEach {
            items.add(
                    Item.Default(
                            groupName = it,
                            show = calendarGroups[it] ?: true
                    )
            )
        }
    }

    sealed class Item {
        class Default(val groupName: String, val show: Boolean) : Item()
    }

    companion object {
        fun updateCourseGroup(groupName: String, show: Boolean) {
            // Adding a pair to the map replaces any earlier value for the same group.
            App.settings.calendarGroups = App.settings.calendarGroups + Pair(groupName, show)

            // The request is built and enqueued off the calling thread, after the local setting
            // has already changed.
            runAsync {
                val update = JSONObject()
                        .put("groupName", groupName)
                        .put("show", show)
                        .put("date", Date().toIsoString())

                App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND + "/api/v1/settings/calendarGroups", update)
            }
        }
    }

    private inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var groupName: TextView = itemView.findViewById(R.id.groupName)
        var toggle: SwitchCompat = itemView.findViewById(R.id.toggle)

        init {
            // A tap anywhere on the row flips the switch through the switch's own click handler.
            itemView.setOnClickListener {
                toggle.performClick()
            }
            // By the time this runs the switch has already flipped, so isChecked is the new value.
            // Items are immutable, so the row's entry is replaced rather than changed.
            toggle.setOnClickListener {
                (items[layoutPosition] as Item.Default).apply {
                    updateCourseGroup(groupName, toggle.isChecked)
                    items[layoutPosition] = Item.Default(groupName, toggle.isChecked)
                }
                onChangeListener?.invoke()
            }
        }
    }
}
