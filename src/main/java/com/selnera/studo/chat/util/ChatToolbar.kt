/*
 * Builds a chat screen toolbar on top of MbToolbar: it looks up a left icon, two right icon slots,
 * a title, a search view and a divider from the toolbar layout, then configures them through
 * chainable methods that each return the same instance. The left slot starts with zero width and
 * only takes up space once withIconLeft sets it to 56dp. The second right slot is shared by
 * withIconRight2, withNotificationToggle, withShareButton and setNotificationsEnabled, so
 * whichever runs last decides its image or click handler. notificationEnabled is the state that
 * the toggle flips and the bell icon reflects.
 */
package com.selnera.studo.chat.util

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.IIcon
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.paddingDp
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.util.KeyboardUtil
import com.selnera.studo.util.NotificationManager
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbSearchView
import com.selnera.studo.util.mb.MbSearchableActivity
import com.selnera.studo.util.mb.MbToolbar
import com.selnera.studo.util.mb.onQueryChange
import com.selnera.studo.util.mb.onQuerySubmit
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.tint
import com.selnera.studo.util.mb.extensions.visible

class ChatToolbar(activity: MbActivity, view: View? = null) : MbToolbar(activity, view) {
    private val iconLeft: ImageView
    private val iconRight1: ImageView
    private val iconRight2: ImageView
    val searchView: MbSearchView

    private val text: TextView

    private val toolbarDivider: View
    /**
     * Flipped by the notification toggle's click handler and set directly by
     * setNotificationsEnabled; the icon only changes in setNotificationsEnabled.
     */
    private var notificationEnabled: Boolean = false

    init {
        iconLeft = toolbar.findViewById(R.id.iconLeft)
        // Zero width keeps the empty left slot from taking space until withIconLeft widens it.
        iconLeft.layoutParams.width = 0.dpToPx(activity)
        text = toolbar.findViewById(R.id.text)

        iconRight1 = toolbar.findViewById(R.id.iconRight1)
        iconRight2 = toolbar.findViewById(R.id.iconRight2)

        searchView = toolbar.findViewById(R.id.searchBar)

        toolbarDivider = toolbar.findViewById(R.id.toolbarDivider)
    }

    override fun withIconLeft(
        icon: IIcon,
        descriptionRes: Int,
        color: Int,
        padding: Int,
        onClick: (() -> Unit)?,
    ): ChatToolbar {
        iconLeft.setImageDrawable(IconicsDrawable(activity, icon).apply {
            colorInt = color
            sizeDp = 56
            paddingDp = padding
        })
        // Widens the slot to match the 56dp drawable so the icon is no longer collapsed to the
        // zero width set in init.
        iconLeft.layoutParams.width = 56.dpToPx(activity)
        iconLeft.contentDescription = iconLeft.context.getString(descriptionRes)
        iconLeft.setOnClickListener {
            onClick?.invoke()
        }
        return this
    }

    /**
     * The generic right icon of MbToolbar is routed to the second right slot, not the first.
     */
    override fun withIconRight(
        icon: IIcon,
        descriptionRes: Int,
        color: Int,
        padding: Int,
        onClick: (() -> Unit)?,
    ) = this.withIconRight2(icon, descriptionRes, color, padding, onClick)

    fun clearSearchView(): Boolean{
        // Returns false when the search view is neither focused nor expanded, so the caller can
        // tell that there was nothing to clear; true means it was cleared and collapsed.
        if(!this.searchView.isFocused && this.searchView.isIconified) return false
        // Empties the query before collapsing so the next expansion starts blank.
        this.searchView.setQuery("", true)
        this.searchView.isIconified = true
        this.searchView.clearFocus()
        return true
    }

    fun hideSearchView() {
        searchView.visibility = View.GONE
    }

    fun searchable(activity: MbActivity): ChatToolbar{
        // Throws IllegalStateException with this message otherwise, which is what makes the casts
        // in the listeners below succeed.
        check(activity is MbSearchableActivity){
            "Activity must implement MbSearchableActivity interface!"
        }

        // The close button replaces its default behaviour with clearSearchView, so closing also
        // collapses the view and drops focus.
        val closeButton = searchView.findViewById<ImageView>(R.id.search_close_btn)
        closeButton.tint(R.color.iconIconic)
        closeButton.setOnClickListener {
            this.clearSearchView()
        }

        searchView.findViewById<ImageView>(R.id.search_button)
            .tint(R.color.iconIconic)

        searchView.setOnQueryTextFocusChangeListener { _, focused ->
            (activity as MbSearchableActivity).onSearchViewFocusChanged(focused)
        }

        searchView.onQuerySubmit {
            (activity as MbSearchableActivity).onQuerySubmit(it)
        }

        searchView.onQueryChange {
            (activity as MbSearchableActivity).onQueryChange(it)
        }

        // Only hides the keyboard; the search view itself is not collapsed here.
        searchView.onBackPressed {
            KeyboardUtil.hideKeyboard(activity)
        }
        return this
    }

    /**
     * Updates only the flag, the bell image and its accessibility text; no toggle callback is
     * invoked.
     */
    fun setNotificationsEnabled(enabled: Boolean): ChatToolbar {
        notificationEnabled = enabled
        if (enabled) {
            iconRight2.setImageResource(R.drawable.ic_notifications_24)
            iconRight2.contentDescription = App.instance.getString(R.string.notificationsEnabledContentDescription)
        } else {
            iconRight2.setImageResource(R.drawable.ic_notifications_none_24)
            iconRight2.contentDescription = App.instance.getString(R.string.notificationsDisabledContentDescription)
        }
        return this
    }

    fun setTitle(text: String): ChatToolbar {
        this.text.text = text
        return this
    }

    fun showSearchView() {
        searchView.visibility = View.VISIBLE
    }

    fun withBackNavigation(onClick: (() -> Unit)? = null): ChatToolbar {
        return withIconLeft(
            GoogleMaterial.Icon.gmd_arrow_back,
            R.string.toolbarBackArrowContentDescription,
            getColor(R.color.iconIconic),
            20
        ) {
            // A non-null onClick yields Unit, so the elvis branch runs only when onClick is null,
            // falling back to the activity's back handling.
            onClick?.invoke() ?: run { activity.onBackPressed() }
        }
    }

    fun withCloseNavigation(onClick: (() -> Unit)? = null): ChatToolbar {
        return withIconLeft(
            GoogleMaterial.Icon.gmd_close,
            R.string.toolbarCloseContentDescription,
            getColor(R.color.iconIconic),
            20
        ) {
            onClick?.invoke() ?: run { activity.onBackPressed() }
        }
    }

    /**
     * Unlike withIconRight2, the callback receives the clicked ImageView.
     */
    fun withIconRight1(
        icon: IIcon,
        descriptionRes: Int,
        color: Int,
        padding: Int,
        onClick: ((View) -> Unit)? = null,
    ): ChatToolbar {
        iconRight1.setImageDrawable(IconicsDrawable(activity, icon).apply {
            colorInt = color
            sizeDp = 56
            paddingDp = padding
        })
        iconRight1.layoutParams.width = 56.dpToPx(activity)
        iconRight1.contentDescription = iconRight1.context.getString(descriptionRes)
        iconRight1.setOnClickListener {
            onClick?.invoke(iconRight1)
        }
        iconRight1.visible()
        return this
    }

    fun withIconRight2(
        icon: IIcon,
        descriptionRes: Int,
        color: Int,
        padding: Int,
        onClick: (() -> Unit)? = null,
    ): ChatToolbar {
        iconRight2.setImageDrawable(IconicsDrawable(activity, icon).apply {
            colorInt = color
            sizeDp = 56
            paddingDp = padding
        })
        iconRight2.layoutParams.width = 56.dpToPx(activity)
        iconRight2.contentDescription = iconRight2.context.getString(descriptionRes)
        iconRight2.setOnClickListener {
            onClick?.invoke()
        }
        iconRight2.visible()
        return this
    }

    /**
     * Makes the second right slot visible and wires a click handler; its image comes from
     * setNotificationsEnabled or an earlier call.
     */
    fun withNotificationToggle(onNotificationToggle: (Boolean) -> Unit): ChatToolbar {
        iconRight2.visible()

        iconRight2.setOnClickListener {
            // True when a dialog asking to enable notifications for the MISC channel is needed.
            val requestNotificationPermission = NotificationManager.showEnableNotificationsDialogIfNeeded(
                activity, listOf(
                    NotificationManager.Channel.MISC,
                )
            )

            // Don't switch notifications on while the permission dialog is being shown
            if (!notificationEnabled && requestNotificationPermission) return@setOnClickListener

            // Example: flag false and dialog needed, the handler returns early and nothing
            // changes; flag false and no dialog, the flag becomes true and the callback gets true;
            // flag true, the flag always becomes false whatever the dialog check returns.
            notificationEnabled = !notificationEnabled
            onNotificationToggle(notificationEnabled)
        }

        return this
    }

    fun withSearchAndNotificationToggle(onNotificationToggle: (Boolean) -> Unit, onSearchClick: ((View) -> Unit)? = null) : ChatToolbar{
        // The toggle uses the second right slot and the search button the first, so the two calls
        // do not overwrite each other.
        withNotificationToggle(onNotificationToggle)
        withSearchButton(onSearchClick)
        return this
    }

    fun withSearchButton(onClick: ((View) -> Unit)? = null): ChatToolbar {
        iconRight1.visible()
        withIconRight1(
            GoogleMaterial.Icon.gmd_search,
            R.string.toolbarSearchContentDescription,
            getColor(R.color.iconIconic), 0,
            onClick = onClick
        )
        return this
    }

    /**
     * Unlike withIconRight2, the drawable gets no color, size or padding and the slot width is
     * left as it is.
     */
    fun withShareButton(context: Context, onClick: (() -> Unit)? = null): ChatToolbar {

        iconRight2.visible()

        iconRight2.setOnClickListener{
            onClick?.invoke()
        }

        iconRight2.setImageDrawable(
            IconicsDrawable(context, GoogleMaterial.Icon.gmd_share)
        )
        iconRight2.contentDescription = App.instance.getString(R.string.share)
        return this
    }

    fun withoutRight1Icon(): ChatToolbar {
        // Gone removes the slot from layout, so it takes no space.
        iconRight1.gone()
        return this
    }

    fun withoutRight2Icon(): ChatToolbar {
        iconRight2.gone()
        return this
    }
}
