/*
 * Lets the user pick a color for each calendar category and applies it in three places: the color
 * field of matching CalendarEvent rows in Realm, the calendarColors map in App.settings, and a
 * request queued for the backend. CalendarColorAdapter lists the categories, and clicking one
 * opens a color dialog whose result runs setCalendarColorForEvents and then onColorSelection. The
 * reset action in the top bar repaints all events with default colors, clears the stored map and
 * resets feed colors. The adapter field is set in onViewLazilyCreated and cleared in
 * onDestroyView.
 */
package com.selnera.studo.home.settings.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.RecyclerViewBinding
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.CalendarFeed
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.font.Studo
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.toIsoString
import com.selnera.studo.util.mb.themeable.MbColorTheme
import io.realm.RealmResults
import org.json.JSONObject
import java.util.Date

class CalendarColorFragment : HomeFragment<RecyclerViewBinding>() {
    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> RecyclerViewBinding = RecyclerViewBinding::inflate

    override fun title(): String = getString(R.string.calendarColorSettings_title)

    override val analyticsScreenName: String get() = "Calendar Color Settings"

    override fun iconLeftAction() = { closeFragment() }

    /**
     * Order matters in the reset: the first call repaints every event with the primary color, and
     * each later, narrower query overwrites it, so an event matching several queries keeps the
     * color of the last one. For example, an exam from an imported feed first gets the exam color,
     * then the imported feed color, because its feedId is neither empty nor the holiday id.
     */
    override fun iconRight() = HomeFragment.IconAction(Studo.Icon.stu_navbar_reset, R.string.calendarColorSettings_resetColors, getColor(R.color.red), 20, {
        runOnUiThreadIfAttached {
            val dialog = MaterialDialog(it).apply {
                title(R.string.calendarColorSettings_resetColors_title)
                message(R.string.calendarColorSettings_resetColors_message)
                negativeButton(R.string.cancel)
                positiveButton(R.string.ok) {
                    // Assigns the cleared map back so the change goes through the property's
                    // setter instead of only mutating the returned map.
                    App.settings.calendarColors = App.settings.calendarColors.apply { clear() }
                    setCalendarColorForEvents(realm.where(CalendarEvent::class.java).findAll(), Integer.toHexString(MbColorTheme.primaryCalendarEventColor))
                    setCalendarColorForEvents(realm.where(CalendarEvent::class.java).equalTo("typeRaw", "EXAM").findAll(), Integer.toHexString(CalendarColorAdapter.defaultExamColor))  // Exams
                    setCalendarColorForEvents(realm.where(CalendarEvent::class.java).contains("eventDescription", "__OPEN_URL=").findAll(), Integer.toHexString(CalendarColorAdapter.defaultStudoEventColor))
                    setCalendarColorForEvents(realm.where(CalendarEvent::class.java).equalTo("feedId", CalendarEvent.HOLIDAY_ID).findAll(), Integer.toHexString(CalendarColorAdapter.defaultHolidaysColor))
                    App.settings.calendarHolidaysColor = Integer.toHexString(CalendarColorAdapter.defaultHolidaysColor)
                    setCalendarColorForEvents(realm.where(CalendarEvent::class.java).notEqualTo("feedId", "").and().notEqualTo("feedId", CalendarEvent.HOLIDAY_ID).findAll(), Integer.toHexString(CalendarColorAdapter.defaultImportedFeedColor))
                    // Feed rows hold their own color apart from their events, so they are reset
                    // too, within one transaction.
                    realm.executeTransaction {
                        for (calendarFeed in it.where(CalendarFeed::class.java).findAll()) {
                            calendarFeed.color = Integer.toHexString(CalendarColorAdapter.defaultImportedFeedColor)
                        }
                    }

                    // The backend is told of the reset with only a timestamp, and the request is
                    // queued rather than awaited.
                    val objectJson = JSONObject()
                        .put("date", Date().toIsoString())
                    App.networkDispatcher.enqueueRaw("${App.STUDO_BACKEND}/api/v1/settings/calendarColorsReset", objectJson)

                    // Rebinds the rows so the list shows the default colors.
                    adapter!!.notifyDataSetChanged()
                }
                applyMaterialDialogThemeColors()
            }
            dialog.show()
        }
    })

    private var adapter: CalendarColorAdapter? = null

    /**
     * Drops the adapter together with the view, so it does not outlive the RecyclerView it was
     * built for.
     */
    override fun onDestroyView() {
        adapter = null
        super.onDestroyView()
    }

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        adapter = CalendarColorAdapter(this, binding.recyclerView)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.applyBottomNavigationBarPadding()
        binding.refreshLayout.isEnabled = false

        // Both ways of choosing lead to the same steps. A preset from CalendarColorDialogAdapter
        // arrives as a hex string and dismisses the dialog. The picker callback gives an int that
        // is turned into hex; for example, 0xFF2196F3 becomes "ff2196f3", lowercase and without
        // '#'. Either way, events are repainted before the settings and the backend are updated.
        adapter!!.onClickListener = { item, currentColor ->
            val adapter = CalendarColorDialogAdapter(this, currentColor)
            adapter.onColorSelected = { colorAsHexString ->
                dialog?.dismiss()
                setCalendarColorForEvents(item.getEvents(realm), colorAsHexString)
                onColorSelection(item, colorAsHexString)
            }

            dialog = DialogManager.showSelectColorDialog(mbActivity!!, currentColor, adapter) { _, colorInt ->
                setCalendarColorForEvents(item.getEvents(realm), Integer.toHexString(colorInt))
                onColorSelection(item, Integer.toHexString(colorInt))
            }
        }
    }

    /**
     * All writes run in one transaction, so the matched events are repainted together.
     */
    private fun setCalendarColorForEvents(events: RealmResults<CalendarEvent>, color: String) {
        realm.executeTransaction {
            for (calendarEvent in events) {
                calendarEvent.color = color
            }
        }
    }

    /**
     * Stores the color under the item's key and mirrors it into the holiday setting or the feed
     * row when the item is one of those. It then queues the change for the backend, identified by
     * feed id for holidays and feeds, or by the key as courseName otherwise.
     */
    private fun onColorSelection(item: CalendarColorItem, color: String) {
        val calendarColorKey = CalendarColorAdapter.getCalendarColorKeyOf(item)
        if (item is CalendarColorItem.HolidaysItem) {
            App.settings.calendarHolidaysColor = color
        }
        App.settings.calendarColors = App.settings.calendarColors.apply { put(calendarColorKey, color) }
        if (item is CalendarColorItem.FeedImportItem) {
            realm.executeTransaction {
                realm.where(CalendarFeed::class.java).equalTo("id", item.calendarFeed.id)
                    .findFirst()?.color = color
            }
        }

        val objectJson = JSONObject()
            .put("color", color)
            .put("date", Date().toIsoString())
        if (item is CalendarColorItem.HolidaysItem) {
            objectJson.put("calendarFeedId", CalendarEvent.HOLIDAY_ID)
        } else if (item is CalendarColorItem.FeedImportItem) {
            objectJson.put("calendarFeedId", item.calendarFeed.id)
        } else {
            objectJson.put("courseName", calendarColorKey)
        }
        App.networkDispatcher.enqueueRaw("${App.STUDO_BACKEND}/api/v1/settings/calendarColors", objectJson)

        adapter!!.notifyDataSetChanged()
    }
}
