/*
 * Shows a single line of text with a sync icon before it. The view is padded 16 dp on the sides
 * and 8 dp at top and bottom. Callers change only the text, through setInfoText.
 */
package com.selnera.studo.util.mb

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.getColor

/** A one-line note above a list telling when its data was last synchronised. */
class MbSyncInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val infoText = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = 8.dpToPx(context)
        setPadding(2 * padding, padding, 2 * padding, padding)
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        // The same 8 dp also separates the icon from the text.
        infoText.compoundDrawablePadding = padding
        // In the layout editor, the resource color and the icon are skipped, so the preview shows
        // the text alone.
        if (!isInEditMode) {
            val color = R.color.grey_900.getColor()
            infoText.setTextColor(color)
            infoText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                IconicsDrawable(context, GoogleMaterial.Icon.gmd_sync).apply {
                    colorInt = color
                    sizeDp = 16
                }, null, null, null
            )
        }
        addView(infoText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setInfoText(text: String) {
        infoText.text = text
    }
}
