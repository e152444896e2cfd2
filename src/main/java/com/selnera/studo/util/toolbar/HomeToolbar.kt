/*
 * Home-screen toolbar on top of MbToolbar. The constructor looks up its child views, collapses
 * both side icon slots to zero width, hides the search view, and then shows either the default
 * logo with the uni-systems text or a white-label logo from the first stored UniDescriptor. The
 * with* methods return the toolbar so calls can be chained, and the icon setters widen a slot to
 * 56dp before attaching a tinted Iconics drawable and its click handler. searchable wires the
 * search view to an MbSearchableActivity and gates it behind the pro setting, while
 * clearSearchView resets the search and reports whether there was anything to clear.
 */
package com.selnera.studo.util.toolbar

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.font.MbIcon
import com.selnera.studo.util.font.Studo
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbSearchView
import com.selnera.studo.util.mb.MbSearchableActivity
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.MbToolbar
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.mb.onQueryChange
import com.selnera.studo.util.mb.onQuerySubmit
import com.squareup.picasso.Picasso

class HomeToolbar(activity: MbActivity, view: View? = null) : MbToolbar(activity, view) {

    /**
     * Unlike the other lookups this one has no !!, so a missing view would only fail later when
     * logo is used.
     */
    private val logo = toolbar.findViewById<ImageView>(R.id.toolbar_logo)
    private val uniSystems: TextView = toolbar.findViewById<TextView>(R.id.toolbar_uni_systems)!!
    private val whiteLabelLogo: ImageView = toolbar.findViewById<ImageView>(R.id.toolbar_logo_whitelabel)!!

    private val iconLeft: ImageView = toolbar.findViewById<ImageView>(R.id.toolbar_icon_left)!!
    private val iconRight: ImageView = toolbar.findViewById<ImageView>(R.id.toolbar_icon_right)!!
    val searchView: MbSearchView = toolbar.findViewById<MbSearchView>(R.id.searchView)!!

    init {
        // A zero width keeps the empty icon slots from taking space until withIconLeft or
        // withIconRight sets them to 56dp.
        iconLeft.layoutParams.width = 0.dpToPx(activity)
        iconRight.layoutParams.width = 0.dpToPx(activity)
        searchView.visibility = View.GONE

        // The dark-mode drawable is set before updateLogo, which may still hide this view if a
        // white-label logo exists.
        if (MbSysinfo.isAppDarkModeEnabled) logo.setImageResource(
            R.drawable.studo_dhbw
        )

        updateLogo()
    }

    fun withMenuIcon(onClick: (() -> Unit)? = null): HomeToolbar {
        // A null onClick still installs a listener, but tapping the icon then does nothing.
        withIconLeft(Studo.Icon.stu_navbar_menu, R.string.menu, getColor(R.color.onPrimary), 18) {
            onClick?.invoke()
        }
        return this
    }

    override fun withIconLeft(
        icon: IIcon,
        @StringRes contentDescription: Int,
        color: Int,
        padding: Int,
        onClick: (() -> Unit)?
    ): HomeToolbar {
        // The drawable is 56dp to match the slot width set below, and padding insets the glyph
        // inside it.
        val drawable = IconicsDrawable(activity, icon)
        drawable.colorInt = color
        drawable.sizeDp = 56
        drawable.paddingDp = padding
        iconLeft.layoutParams.width = 56.dpToPx(activity)
        iconLeft.setImageDrawable(drawable)
        // The content description is resolved from the string resource so screen readers can
        // announce the icon.
        iconLeft.contentDescription = iconLeft.context.getString(contentDescription)
        iconLeft.setOnClickListener {
            onClick?.invoke()
        }
        return this
    }

    fun withSupportIcon(onClick: (() -> Unit)? = null): HomeToolbar {
        // Mirrors withMenuIcon on the right slot, using the support icon with the same color and
        // padding.
        withIconRight(MbIcon.support.icon, R.string.support, getColor(R.color.onPrimary), 18) {
            onClick?.invoke()
        }
        return this
    }

    override fun withIconRight(
        icon: IIcon,
        @StringRes contentDescription: Int,
        color: Int,
        padding: Int,
        onClick: (() -> Unit)?
    ): HomeToolbar {
        val drawable = IconicsDrawable(activity, icon)
        drawable.colorInt = color
        drawable.sizeDp = 56
        drawable.paddingDp = padding
        iconRight.layoutParams.width = 56.dpToPx(activity)
        iconRight.setImageDrawable(drawable)
        iconRight.contentDescription = iconRight.context.getString(contentDescription)
        iconRight.setOnClickListener {
            onClick?.invoke()
        }
        return this
    }

    // =================
    // Text
    // =================
    fun withUniSystems(uniSystems: String): HomeToolbar {
        // The text is set even when updateLogo has hidden this view because a white-label logo is
        // shown.
        this.uniSystems.text = uniSystems
        return this
    }

    /**
     * Only visibility changes here, and the 56dp width set by withIconRight is kept for when the
     * icon is shown again.
     */
    fun hideRightIcon() {
        iconRight.visibility = View.GONE
    }

    fun showRightIcon() {
        iconRight.visibility = View.VISIBLE
    }

    fun showSearchView() {
        searchView.visibility = View.VISIBLE
    }

    fun hideSearchView() {
        searchView.visibility = View.GONE
    }

    fun clearSearchView(): Boolean {
        // Returns false when the search is neither focused nor expanded, so the caller knows
        // nothing was cleared.
        if (!searchView.isFocused && searchView.isIconified) {
            return false
        }

        // Submitting the empty query also reaches the submit handler wired in searchable, so the
        // activity receives "".
        searchView.setQuery("", true)
        searchView.isIconified = true
        searchView.clearFocus()
        return true
    }

    fun searchable(activity: MbActivity): HomeToolbar {
        // The activity parameter shadows the toolbar's own and is checked before any listener is
        // attached; after the check it is smart-cast for the query callbacks.
        if (activity !is MbSearchableActivity) throw IllegalStateException("Activity must implement MbSearchableActivity interface!")

        // Handling the search view
        (searchView.findViewById(R.id.search_close_btn) as ImageView).setOnClickListener {
            clearSearchView()
        }

        // When a user without pro focuses the field, the search is cleared and collapsed and the
        // upgrade dialog opens, so they never get to type.
        searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (hasFocus && !App.settings.isPro) {
                clearSearchView()
                DialogManager.showGoProDialog(activity, R.string.go_pro_feature_search)
            }
        }

        searchView.onQuerySubmit {
            activity.onQuerySubmit(it)
        }

        searchView.onQueryChange {
            activity.onQueryChange(it)
        }

        return this
    }

    /**
     * Load Whitelabel logo or revert to normal logo if no whitelabel logo is present
     */
    fun updateLogo(): HomeToolbar {
        // If there is no UniDescriptor or its URL is null, the result is "", which selects the
        // default logo branch.
        runRealm {
            // Check if there is a white label toolbar logo present
            val whitelabelLogo = if (MbSysinfo.isAppDarkModeEnabled) where(UniDescriptor::class.java).findFirst()?.whiteLabelToolbarImageDarkModeUrl ?: "" else where(UniDescriptor::class.java).findFirst()?.whiteLabelToolbarImageUrl ?: ""
            if (whitelabelLogo.isEmpty()) {
                // No white label toolbar logo
                logo.visible()
                uniSystems.visible()
                // The label points to the ImageView field, not the local string whose name differs
                // only in letter case.
                this@HomeToolbar.whiteLabelLogo.gone()
            } else {
                // Toolbar logo present
                logo.gone()
                uniSystems.gone()
                this@HomeToolbar.whiteLabelLogo.visible()
                // Picasso loads the image asynchronously, so the view is already visible before
                // the bitmap arrives.
                Picasso.get()
                    .load(whitelabelLogo)
                    .into(this@HomeToolbar.whiteLabelLogo)
            }
        }
        return this
    }

}
