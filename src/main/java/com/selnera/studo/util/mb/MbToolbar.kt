/*
 * An abstract wrapper around the Toolbar with id toolbar, taken from a given view or from the
 * activity. Subclasses decide how left and right icons are placed, and those methods return an
 * MbToolbar so calls can be chained. The base class handles visibility and the top margin for the
 * status bar.
 */
package com.selnera.studo.util.mb

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.mikepenz.iconics.typeface.IIcon
import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.invisible
import com.selnera.studo.util.mb.extensions.isVisible
import com.selnera.studo.util.mb.extensions.setMargins
import com.selnera.studo.util.mb.extensions.visible

/** Normal toolbar */
abstract class MbToolbar(val activity: MbActivity, view: View? = null) {
    /**
     * The passed view is searched first. If it lacks the toolbar or is null, the activity is
     * searched, and the !! throws if neither contains it.
     */
    protected val toolbar: Toolbar = view?.findViewById<Toolbar>(R.id.toolbar) ?: activity.findViewById<Toolbar>(R.id.toolbar)!!

    companion object {
        const val ICON_SIZE = 56
    }


    /**
     * Should be called whenever the statusbar height may have changed (e.g. onApplyWindowInsets)
     */
    fun applyStatusbarInsets(statusbarHeight: Int) {
        this.toolbar.setMargins(top = statusbarHeight)
    }

    abstract fun withIconLeft(icon: IIcon, iconColor: Int, iconPadding: Int, iconSize: Int, onClick: (() -> Unit)? = null): MbToolbar
    abstract fun withIconRight(icon: IIcon, iconColor: Int, iconPadding: Int, iconSize: Int, onClick: (() -> Unit)? = null): MbToolbar

    /**
     * gone removes the toolbar from layout, while hide keeps its space and only makes it
     * invisible.
     */
    fun gone() {
        this.toolbar.gone()
    }

    fun hide() {
        this.toolbar.invisible()
    }

    val isVisible: Boolean get() = this.toolbar.isVisible()
    fun show() {
        this.toolbar.visible()
    }
}
