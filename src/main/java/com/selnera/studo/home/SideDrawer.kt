/*
 * Builds and maintains the home screen's navigation drawer from Realm data. The drawer has a
 * header with the user's name, a subheader and a tinted background image, an optional sticky
 * footer image, and a list of navigation entries. Construction runs buildSideDrawer, which
 * attaches a change listener to the unread mail count and renders whatever items exist. setItems
 * later supplies the item results and rebuilds the whole list, while count changes only rewrite
 * the mail entry's label, located by a fixed identifier. invalidateNotificationHandler detaches
 * the listeners and closes the Realm that every query here uses, so it belongs at the end of this
 * object's use.
 */
package com.selnera.studo.home

import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.drawerlayout.widget.DrawerLayout
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem
import com.mikepenz.materialdrawer.model.AbstractDrawerItem
import com.mikepenz.materialdrawer.model.ContainerDrawerItem
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.SectionDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.iconDrawable
import com.mikepenz.materialdrawer.model.interfaces.nameText
import com.mikepenz.materialdrawer.util.addStickyFooterItem
import com.mikepenz.materialdrawer.util.getDrawerItem
import com.mikepenz.materialdrawer.util.removeAllStickyFooterItems
import com.mikepenz.materialdrawer.util.updateItem
import com.mikepenz.materialdrawer.widget.AccountHeaderView
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.db.RealmSetting
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.home.mail.MailOverviewFragment
import com.selnera.studo.home.mail.MailOverviewOption
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.font.MbIcon
import com.selnera.studo.util.mb.MbRealm
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarMargin
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.dpToPx
import com.selnera.studo.util.mb.extensions.removeAllFragments
import com.selnera.studo.util.mb.extensions.withOnDrawerItemClick
import com.selnera.studo.util.mb.themeable.MbColorTheme
import com.squareup.picasso.Picasso
import io.realm.RealmResults
import java.io.IOException

class SideDrawer(
    val activity: HomeActivity,
    val savedInstanceState: Bundle?
) {
    /**
     * Realm shared by every query in this class; it is closed only in
     * invalidateNotificationHandler.
     */
    private val realm = MbRealm.instance()
    private val drawerLayout = activity.findViewById<DrawerLayout>(R.id.homeDrawerLayout)
    private val drawerSliderView = activity.findViewById<MaterialDrawerSliderView>(R.id.homeSideDrawer)
    /**
     * Live results for the unread mail setting; it is non-null exactly while its listener is
     * attached, which prepareNotificationHandler checks so the listener is not registered twice.
     */
    private var unreadMailCount: RealmResults<RealmSetting>? = null
    /**
     * Stays null until setItems is called; while null, a full update renders an empty list.
     */
    private var navigationItems: RealmResults<NavigationItem>? = null
    /**
     * Last unread count written into the mail label, so listener firings that leave the count
     * unchanged cause no redraw.
     */
    private var oldUnreadMailCount: Int? = null

    init {
        // Runs during construction, so the drawer is built before setItems provides any navigation
        // items.
        buildSideDrawer()

        // Disable item animations
        drawerSliderView.recyclerView.itemAnimator = null
    }

    /**
     * Also runs again on theme change, rebuilding the header, footer and list from current Realm
     * values; the null guard in prepareNotificationHandler keeps a single count listener.
     */
    private fun buildSideDrawer() {
        prepareNotificationHandler()

        val textProfileFirstLine = getFirstAndLastName()
        val textProfileSecondLine = realm.where(NavigationItem::class.java).equalTo("type", "sideDrawerProfileSubHeader").findFirst()?.localizedName
        // Dark mode reads a different footer entry type; a missing entry yields an empty url,
        // which skips the footer image below.
        val footerText = realm.where(NavigationItem::class.java).equalTo("type", if (MbSysinfo.isAppDarkModeEnabled) "sideDrawerStickyFooterDarkMode" else "sideDrawerStickyFooter").findFirst()?.url ?: ""
        val headerBackgroundUrl = realm.where(NavigationItem::class.java).equalTo("type", "sideDrawerHeaderBackgroundImage").findFirst()?.url ?: ""

        // create a header view for Material Drawer
        drawerSliderView.apply {
            val accountHeaderView = AccountHeaderView(activity)
            // The line count is the number of newline-separated parts, e.g. "A\nB" gives 2, and a
            // missing subheader gives 0.
            accountHeaderView.currentProfileEmail.setLines(textProfileSecondLine?.split("\n")?.size ?: 0) // Show all lines without ellipsizing
            accountHeaderView.selectionFirstLine = textProfileFirstLine
            accountHeaderView.selectionSecondLine = textProfileSecondLine ?: ""
            accountHeaderView.profileImagesVisible = false
            accountHeaderView.accountHeaderBackground.scaleType = ImageView.ScaleType.CENTER_CROP
            accountHeaderView.attachToSliderView(drawerSliderView)

            // The image is fetched off the main thread, so the header is assigned inside
            // runOnUiThread once the drawable arrives.
            loadHeaderBackgroundImageFromUrl(headerBackgroundUrl) {
                runOnUiThread {
                    // The primary theme color at alpha 170 of 255 is layered over the image to
                    // tint it.
                    accountHeaderView.headerBackground = (
                        ImageHolder(
                            LayerDrawable(
                                arrayOf(
                                    it,
                                    ColorDrawable(
                                        ColorUtils.setAlphaComponent(MbColorTheme.primaryColor, 170)
                                    )
                                )
                            )
                        )
                    )
                }
            }

            accountHeader = accountHeaderView
            // Restores slider state from the saved bundle after the header has been attached.
            setSavedInstance(savedInstanceState)

            // Add image to sticky footer if url is provided
            if (footerText.isNotEmpty()) {
                // Remove default sticky footer shadow
                stickyFooterShadow = false

                // Sticky Footer with image
                removeAllStickyFooterItems()
                // The footer item comes first, then a container that holds the footer image.
                addStickyFooterItem(SideDrawerStickyFooterItem())
                addStickyFooterItem(ContainerDrawerItem().apply {
                    divider = false
                    this.view = ImageView(activity).apply {
                        minimumHeight = 50.dpToPx()
                        // The margin keeps the image above the system navigation bar; without a
                        // footer, the list gets bottom padding instead.
                        applyBottomNavigationBarMargin()

                        Picasso.get()
                            .load(footerText)
                            .into(this)
                    }
                })
            } else {
                recyclerView.applyBottomNavigationBarPadding()
            }

            recyclerView.isVerticalScrollBarEnabled = false
        }

        // The item list is rendered last, after the header and footer are set up.
        updateItems()
    }

    /**
     * Returns the first and last name of the currently logged in user, empty string if no user is found.
     */
    private fun getFirstAndLastName(): String {
        // Without stored credentials the header's first line is empty; otherwise it shows the
        // first and last name separated by a space.
        val credentials = realm.where(UniCredentials::class.java).findFirst() ?: return ""
        return "${credentials.firstName} ${credentials.lastName}"
    }

    fun show() {
        drawerLayout.open()
    }

    fun lock() {
        drawerLayout.close()
        // Closes the drawer before locking it, so it ends up hidden and cannot be swiped open.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun unlock() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    fun onThemeChange() {
        buildSideDrawer()
    }

    fun prepareNotificationHandler() {
        // The guard ensures repeated builds attach only one listener, and that listener refreshes
        // only the mail label.
        if (unreadMailCount == null) {
            unreadMailCount = realm.where(RealmSetting::class.java).equalTo("id", "unreadMailCount").findAll()
            unreadMailCount!!.addChangeListener { _, _ ->
                updateItems(updateSingleItem = true)
            }
        }
    }

    fun invalidateNotificationHandler() {
        // Both results are cleared, so a later prepareNotificationHandler call queries again;
        // closing the Realm ends this instance's queries.
        unreadMailCount?.removeAllChangeListeners()
        unreadMailCount = null
        navigationItems?.removeAllChangeListeners()
        navigationItems = null
        realm.close()
    }

    /**
     * Replaces the item source and rebuilds every drawer entry from it.
     */
    fun setItems(navigationItems: RealmResults<NavigationItem>) {
        this.navigationItems = navigationItems
        updateItems()
    }

    private fun updateItems(updateSingleItem: Boolean = false) {
        // This is null while the setting row is absent, which makes the label show the loading
        // text.
        val unreadMailCount = unreadMailCount?.firstOrNull()?.intValue

        if (updateSingleItem) {
            // Example: a change that leaves the count at 3 does nothing, while 3 becoming 4
            // rewrites only the mail entry in place. A missing item list, mail entry or drawer
            // item quietly ends the update.
            if (oldUnreadMailCount != unreadMailCount) {
                oldUnreadMailCount = unreadMailCount
                val navigationItems = navigationItems ?: return
                val mailItem = navigationItems.find { it.type == "mail" } ?: return
                val drawerItemMail = drawerSliderView.getDrawerItem(mailItemIdentifier) as? PrimaryDrawerItem ?: return
                drawerItemMail.nameText = getMailItemText(mailItem, unreadMailCount)
                drawerSliderView.updateItem(drawerItemMail)
            }
            return
        }

        // Full rebuild, in which each navigation item maps to exactly one drawer entry according
        // to its type.
        val navItems = navigationItems ?: mutableListOf()
        val items = navItems.map {
            when (it.type) {
                "section" -> {
                    // A section without a name is shown as a plain divider.
                    if (it.localizedName.isEmpty()) {
                        DividerDrawerItem()
                    } else {
                        SectionDrawerItem().apply {
                            nameText = it.localizedName
                        }
                    }
                }
                "mail" -> {
                    // Recording the count here keeps the later single-item check consistent with
                    // the label this full build displays.
                    oldUnreadMailCount = unreadMailCount

                    getMailItem(it, unreadMailCount)
                }
                else -> {
                    // Any other type becomes a clickable entry routed through handleItemClick,
                    // with the side drawer as the source.
                    PrimaryDrawerItem().apply {
                        set(it.localizedName, it.iconRaw).withOnDrawerItemClick {
                            handleItemClick(
                                it,
                                activity,
                                NavigationSource.SideDrawer
                            )
                        }
                    }
                }
            }
        }

        // Replaces the adapter's entire contents in one step.
        drawerSliderView.itemAdapter.set(items)
    }

    private fun getMailItem(it: NavigationItem, unreadMailCount: Int?): AbstractDrawerItem<PrimaryDrawerItem, AbstractBadgeableDrawerItem.ViewHolder> {
        val mailItem = PrimaryDrawerItem().apply {
            // The fixed identifier lets updateItems find this entry again through getDrawerItem.
            this.identifier = mailItemIdentifier
            set(getMailItemText(it, unreadMailCount), it.iconRaw).withOnDrawerItemClick {
                val fragment = MailOverviewFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("params", MailOverviewOption.All())
                    }
                }
                // Clears the fragment stack before showing the mail overview for all mail.
                activity.removeAllFragments()
                activity.addFragment(fragment)
            }
        }
        return mailItem
    }

    private fun getMailItemText(it: NavigationItem, unreadMailCount: Int?): String {
        // For example, the name "Mail" with 5 unread gives "Mail (5)"; with no count, the loading
        // string appears inside the parentheses.
        return "${it.localizedName} (${unreadMailCount ?: activity.getString(R.string.loading)})"
    }

    /**
     * Shared setup for primary entries; it returns the receiver so a click handler can be chained
     * onto it.
     */
    fun PrimaryDrawerItem.set(name: String, iconRaw: String): PrimaryDrawerItem {
        nameText = name
        MbIcon.loadIcon(iconRaw) { drawable, async ->
            iconDrawable = drawable
            // When the callback reports an async load, the item is refreshed in the drawer so the
            // new icon shows.
            if (async) {
                drawerSliderView.updateItem(this@set)
            }
        }
        // Entries are not selectable, so a tap does not leave one highlighted.
        isSelectable = false
        typeface = ResourcesCompat.getFont(activity, R.font.merseburg)
        return this
    }

    /**
     * Picasso's blocking get runs inside runAsync; a blank url or an IOException both deliver the
     * fallback drawable to the callback.
     */
    private fun loadHeaderBackgroundImageFromUrl(url: String, onResourceReady: (Drawable) -> Unit) {
        runAsync {
            val drawable = try {
                if (url.isNotBlank()) {
                    BitmapDrawable(Resources.getSystem(), Picasso.get().load(url).get())
                } else {
                    fallbackDrawable
                }
            } catch (_: IOException) {
                fallbackDrawable
            }
            onResourceReady(drawable)
        }
    }

    /**
     * The dark-mode fallback header image; a new drawable is fetched on each access.
     */
    private val fallbackDrawable: Drawable
        get() = ContextCompat.getDrawable(App.instance, R.drawable.side_drawer_header_fallback_image_dark_mode)!!

    companion object {
        // Identifier of the mail drawer item
        private const val mailItemIdentifier: Long = -1833594519
    }
}
