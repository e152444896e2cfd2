/*
 * Builds a toolbar for web screens on top of MbToolbar, with optional left and right icons and a
 * one-line title. Both icon slots start at zero width and take space only once withIconLeft or
 * withIconRight widens them to 56dp. Every builder returns this, so calls chain, for example
 * withClose().basic(title).
 */
package com.selnera.studo.util.toolbar

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbToolbar
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible

class WebToolbar(activity: MbActivity, view: View? = null) : MbToolbar(activity, view) {

    private val iconLeft: ImageView = toolbar.findViewById(R.id.iconLeft)
    private val iconRight: ImageView = toolbar.findViewById(R.id.iconRight)
    private val basicLayout: LinearLayout = toolbar.findViewById(R.id.basicLayout)
    private val titleBasic: TextView = toolbar.findViewById(R.id.titleBasic)
    private val detailLayout: LinearLayout = toolbar.findViewById(R.id.detailLayout)
    private val titleDetail: TextView = toolbar.findViewById(R.id.titleDetail)
    private val subtitleDetail: TextView = toolbar.findViewById(R.id.subtitleDetail)

    /**
     * Zero width hides the icon slots without touching visibility, so the title gets the whole row
     * until an icon is set.
     */
    init {
        iconLeft.layoutParams.width = 0.dpToPx(activity)
        iconRight.layoutParams.width = 0.dpToPx(activity)
    }

    /**
     * Returning WebToolbar instead of the base type keeps basic() and withClose() reachable in a
     * chain. A null onClickAction still installs a listener, and that listener does nothing.
     */
    override fun withIconLeft(icon: IIcon, contentDescriptionRes: Int, colorInt: Int, paddingDp: Int, onClickAction: (() -> Unit)?): WebToolbar {
        val drawable = IconicsDrawable(activity, icon).apply {
            this.colorInt = colorInt
            sizeDp = 56
            this.paddingDp = paddingDp
        }
        iconLeft.layoutParams.width = 56.dpToPx(activity)
        iconLeft.setImageDrawable(drawable)
        iconLeft.contentDescription = iconLeft.context.getString(contentDescriptionRes)
        iconLeft.setOnClickListener { onClickAction?.invoke() }
        return this
    }

    override fun withIconRight(icon: IIcon, contentDescriptionRes: Int, colorInt: Int, paddingDp: Int, onClickAction: (() -> Unit)?): WebToolbar {
        val drawable = IconicsDrawable(activity, icon).apply {
            this.colorInt = colorInt
            sizeDp = 56
            this.paddingDp = paddingDp
        }
        iconRight.layoutParams.width = 56.dpToPx(activity)
        iconRight.setImageDrawable(drawable)
        iconRight.contentDescription = iconRight.context.getString(contentDescriptionRes)
        iconRight.setOnClickListener { onClickAction?.invoke() }
        return this
    }

    /**
     * Keeps only the last 30 characters and adds "..." in front when anything was cut. A
     * 35-character string becomes "..." plus its final 30 characters (33 in total), while a string
     * of 30 or fewer comes back unchanged.
     */
    private fun fakeEllipsizeStart(text: String): String {
        val text30Chars = text.takeLast(30)
        return if (text30Chars.length < text.length) "..." + text30Chars else text
    }

    /**
     * Shows the one-line layout and hides the title-and-subtitle layout, so only one of the two is
     * visible after this call.
     */
    fun basic(text: String): WebToolbar {
        titleBasic.text = fakeEllipsizeStart(text)
        basicLayout.visible()
        detailLayout.gone()
        return this
    }

    /**
     * Puts a grey_900 close icon with 20dp padding in the left slot. With no action given, a click
     * calls the activity's onBackPressed.
     */
    fun withClose(onClickAction: (() -> Unit)? = null): WebToolbar {
        withIconLeft(GoogleMaterial.Icon.gmd_close, R.string.close, R.color.grey_900.getColor(), 20, onClickAction ?: { activity.onBackPressed() })
        return this
    }
}
