/*
 * Builds the list of color choices shown in the calendar color dialog and renders each as a swatch
 * with a name, marking the one whose value equals the selected color. The list is assembled once,
 * when the adapter is created: predefined colors first, then recent event colors and the selected
 * color prepended above them. Tapping a row reports that row's color as a lowercase hex string
 * through onColorSelected, which must be set before taps to have any effect.
 */
package com.selnera.studo.home.settings.calendar

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.util.mb.MbAdapter
import com.selnera.studo.util.mb.MbFragment
import com.selnera.studo.util.mb.extensions.addMonths
import com.selnera.studo.util.mb.extensions.darkenForDarkMode
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.setIsForceDarkAllowed
import com.selnera.studo.util.mb.extensions.toValiDate
import com.selnera.studo.util.mb.extensions.truncate
import com.selnera.studo.util.mb.extensions.visible

import io.realm.Sort

import java.util.Date
import java.util.LinkedList

class CalendarColorDialogAdapter(
    val fragment: MbFragment,
    val selectedColor: Int
) : MbAdapter<CalendarColorDialogAdapter.ColorItem>() {

    class ColorItem(val name: String, val value: Int)

    /**
     * Receives the tapped color in Integer.toHexString form, e.g. 0xFFFF0000 becomes "ffff0000",
     * with alpha and without "#"; stays silent while null.
     */
    var onColorSelected: ((String) -> Unit)? = null

    /**
     * One shared drawable is reused by every row's checkmark, white at 24dp.
     */
    private val checkmarkIcon = IconicsDrawable(fragment.requireContext(), GoogleMaterial.Icon.gmd_check)
        .apply {
            colorRes = R.color.white
            sizeDp = 24
        }

    private val colors: LinkedList<ColorItem> = LinkedList<ColorItem>().apply {
        // Add predefined event colors from CalendarColorAdapter
        val colors = CalendarColorAdapter.colorMap.values.map { Integer.toHexString(Color.parseColor(it)) }.toSet()
        // Lowercased so it can be compared with event.color strings in the same eight-digit form
        // as the predefined set above.
        val selectedColorHex = Integer.toHexString(selectedColor).lowercase()

        CalendarColorAdapter.colorMap.forEach { (name, hexColor) ->
            val colorValue = Color.parseColor(hexColor)
            add(ColorItem(name, colorValue))
        }

        // Add colors of events from the last month to the top of the list, unless predefined or selected
        fragment.realm.where(CalendarEvent::class.java)
            .equalTo("feedId", "")
            .greaterThan("startDate", Date().addMonths(-1).toValiDate())
            .sort("startDate", Sort.DESCENDING)
            .distinct("color")
            .findAll()
            .forEach { event ->
                if (!colors.contains(event.color) && event.color != selectedColorHex) {
                    // Inserting at index 0 reverses the query's newest-first order, so among these
                    // event colors the oldest ends up on top. The summary is cut to 30 characters
                    // to serve as the label.
                    add(0, ColorItem(event.summary.truncate(30), Color.parseColor("#${event.color}")))
                }
            }

        // Add the currently selected color to the top of the list if it isn't in the list yet
        val selectedColorExists = find { it.value == selectedColor } != null
        // Matches by int value, so a selected color that equals a predefined or event color gets
        // no extra row. Otherwise a row labelled with the default-color title is placed first.
        if (!selectedColorExists) {
            add(0, ColorItem(App.instance.getString(R.string.title_color_default), selectedColor))
        }
    }

    override fun getItems() = colors

    /**
     * Row identity is the label, not the color value, so two rows with the same name share an id.
     */
    override fun getItemId(item: ColorItem) = item.name

    private inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var colorView: View = itemView.findViewById<View>(R.id.colorView)!!
        var colorViewOverlay: View = itemView.findViewById<View>(R.id.colorViewOverlay)!!
        var colorName: TextView = itemView.findViewById<TextView>(R.id.colorName)!!
        var checkmark: ImageView = itemView.findViewById<ImageView>(R.id.selectedIcon)!!

        init {
            // Keeps the system's forced dark mode from recoloring the swatch; dark mode is instead
            // applied by darkenForDarkMode when binding.
            colorView.setIsForceDarkAllowed(false)
            itemView.setOnClickListener {
                // Return the hex color string without the "#" prefix
                val hexColor = Integer.toHexString(colors[layoutPosition].value)
                // Uses layoutPosition, so the color comes from the row as currently laid out.
                onColorSelected?.invoke(hexColor)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(fragment.context)
                .inflate(R.layout.layout_color_item, parent, false)
        ).apply {
            // Set once per holder because every row shows the same icon; binding only toggles its
            // visibility.
            checkmark.setImageDrawable(checkmarkIcon)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = with(holder as ViewHolder) {
        val color = colors[position]
        colorName.text = color.name
        (colorView.background as GradientDrawable).setColor(color.value.darkenForDarkMode())
        // Every row whose value equals selectedColor gets the checkmark and loses the overlay. All
        // other rows keep the overlay and hide the checkmark.
        if (color.value == selectedColor) {
            colorViewOverlay.gone()
            checkmark.visible()
        } else {
            colorViewOverlay.visible()
            checkmark.gone()
        }
    }
}
