/*
 * Lists the user's bookmarks and lets them add, edit or delete one. Each bookmark is stored
 * locally as a web NavigationItem in Realm. After each local write, the same change is also sent
 * to the backend as a JSON request. The fragment only wires adapter callbacks to dialogs, while
 * the companion object holds the save and delete logic, so that logic can be called without a
 * fragment instance. Both the add button and the edit action end in onAddBookmarkPositive, which
 * decides between editing, creating, or first asking which uni the bookmark belongs to.
 */
package com.selnera.studo.home.settings.bookmarks

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.databinding.RecyclerViewBinding
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.Hashing
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.toast
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.applyBottomNavigationBarPadding
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import io.realm.Sort
import io.realm.kotlin.where
import org.json.JSONObject

class BookmarksOverviewFragment : HomeFragment<RecyclerViewBinding>() {

    override val binderInflater: (LayoutInflater, ViewGroup?, Boolean) -> RecyclerViewBinding =
        RecyclerViewBinding::inflate
    override fun iconLeftAction(): (() -> Unit)? {
        return { closeFragment() }
    }

    override fun title(): String = getString(R.string.Lesezeichen)

    override val analyticsScreenName: String? get() = null

    override fun onViewLazilyCreated(view: View, savedInstanceState: Bundle?) {
        binding.refreshLayout.isEnabled = false

        val adapter = BookmarksOverviewAdapter(this@BookmarksOverviewFragment, binding.recyclerView)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.applyBottomNavigationBarPadding()

        adapter.onButtonClicked {
            if (it.id == R.id.addBookmarkButton) {
                DialogManager.showAddBookmarkDialog(requireContext(), { name, url ->
                    onAddBookmarkPositive(name, url, null, requireContext())
                }, null, "https://")
            }
        }

        adapter.onBookmarkClicked { navItem ->
            showSelectItemDialog(navItem)
        }
    }

    private fun showSelectItemDialog(
        navItem: NavigationItem
    ) {
        val context = requireContext()
        // Every BookmarkClickAction is offered. EDIT reopens the add dialog prefilled with the
        // current name and url and passes the item's id, so onAddBookmarkPositive treats it as an
        // edit, not a new bookmark.
        DialogManager.showBookmarkOptionsDialog(
            context = context,
            dialogTitle = navItem.localizedName,
            actions = BookmarkClickAction.entries.toTypedArray()
        ) {
            when (it) {
                BookmarkClickAction.EDIT -> {
                    DialogManager.showAddBookmarkDialog(requireContext(), { name, url ->
                        onAddBookmarkPositive(name, url, navItem.id, requireContext())
                    }, navItem.localizedName, navItem.url)
                }

                BookmarkClickAction.DELETE -> deleteBookmark(navItem.id)
            }
        }
    }

    /**
     * actionText is a string resource id used as the option's label in the dialog.
     */
    enum class BookmarkClickAction(val actionText: Int) {
        EDIT(R.string.bearbeiten),
        DELETE(R.string.loeschen)
    }

    companion object {
        private fun saveNewBookmark(localizedName: String, url: String, homeLocationUniId: String) {
            // runRealm yields the block's last value, here the new item's id, which is then sent
            // to the server as clientBookmarkId.
            val uuidString = runRealm {
                val newNavigationItem = NavigationItem()

                // Place the new bookmark after the last item, but never below position 1000
                where(NavigationItem::class.java).sort(NavigationItem::position.name, Sort.DESCENDING)
                    .findFirst()!!.position.let { lastPosition -> Math.max(lastPosition, 1000.0) + 1 }
                    .let { position ->
                        newNavigationItem.uniId = homeLocationUniId
                        newNavigationItem.type = "web"
                        newNavigationItem.localizedName = localizedName
                        // Worked example: if the highest existing position is 12.0 the new one is
                        // 1001.0, if it is 1003.0 the new one is 1004.0. The !! on findFirst
                        // throws when no NavigationItem exists at all.
                        newNavigationItem.position = position
                        newNavigationItem.showAsSideDrawerItem = true
                        newNavigationItem.url = url
                        newNavigationItem.editable = true
                        // The id hashes the uni, type, name, position and url together, so the
                        // same name and url saved twice get different ids because the position
                        // differs.
                        newNavigationItem.id = Hashing.sha256(homeLocationUniId
                        + newNavigationItem.type + localizedName + position + url)
                        newNavigationItem.iconRaw = "icon://BOOKMARK"

                        executeTransaction {
                            insertOrUpdate(newNavigationItem)
                        }
                        newNavigationItem.id
                    }
            }
            // The request carries the installation id and device name alongside the bookmark
            // fields.
            val json = JSONObject().put("clientBookmarkId", uuidString).put("name", localizedName).put("url", url).put(
                "uniId", homeLocationUniId).put("installationId", App.settings.installationId).put("deviceName", MbSysinfo.deviceName)
            App.networkDispatcher.enqueueRaw(
                App.STUDO_BACKEND +
                    "/api/v1/bookmark/set",
                json)
            // The toast uses the application instance, so no fragment or activity context is
            // needed here.
            Toast.makeText(App.instance, R.string.lesezeichen_hinzugefuegt, Toast.LENGTH_SHORT).show()
        }

        private fun saveEditedBookmark(localizedName: String, url: String, bookmarkId: String) {
            // Looks the bookmark up by id (the !! throws if it no longer exists), changes only its
            // name and url, and returns its uniId, so the request reuses the uni chosen at
            // creation.
            val backendUniId = runRealm {
                val navItem = where<NavigationItem>().equalTo(NavigationItem::id.name, bookmarkId).findFirst()!!
                executeTransaction {
                    navItem.localizedName = localizedName
                    navItem.url = url
                }
                navItem.uniId
            }
            // The id is unchanged, so this request carries the bookmark's existing
            // clientBookmarkId.
            val json = JSONObject().put("clientBookmarkId", bookmarkId).put("name", localizedName).put("url", url)
                .put("uniId", backendUniId).put("installationId", App.settings.installationId).put("deviceName", MbSysinfo.deviceName)
            App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND +
                "/api/v1/bookmark/set", json)
        }

        /**
         * Only unis listed in settings that also exist as UniDescriptor rows are offered. The map
         * goes from display name to uniId, so if two unis share a name, only the later one
         * remains.
         */
        private fun showSelectUniDialog(function: (() -> Unit)?, name: String, url: String, context: Context) {
            val unis = App.settings.unis
            val unisMap = runRealm {
                return@runRealm where<UniDescriptor>().`in`("uniId", unis.toTypedArray()).findAll().map { uni ->
                    uni.name to uni.uniId
                }.toMap()
            }
            // Tapping a list item saves at once, because waitForPositiveButton is false. The
            // dialog cannot be dismissed without choosing.
            val dialog = MaterialDialog(context).title(R.string.uni_wechseln)
                .message(R.string.aus_welchem_studiengang)
                .listItems(items = unisMap.keys.toList(), waitForPositiveButton = false) { _, _, text ->
                    saveNewBookmark(name, url, unisMap.getValue((text).toString()))
                    // The optional callback runs only after a uni was picked and the bookmark
                    // saved.
                    function?.invoke()
                }
                .cancelable(false)
            dialog.applyMaterialDialogThemeColors()
            dialog.show()
        }

        /**
         * Removes the item locally inside a transaction (throwing if the id is not found), then
         * sends a delete request that carries only the bookmark id.
         */
        fun deleteBookmark(bookmarkId: String) {
            runRealmTransaction {
                where<NavigationItem>().equalTo(NavigationItem::id.name, bookmarkId).findFirst()!!.deleteFromRealm()
            }
            val json = JSONObject().put("clientBookmarkId", bookmarkId)
            App.networkDispatcher.enqueueRaw(App.STUDO_BACKEND +
                "/api/v1/bookmark/delete", json)
        }

        /**
         * The order of checks matters: a non-null id always means an edit, whatever the unis. With
         * no unis a toast is shown and nothing is saved. With several unis the choice dialog saves
         * later and runs the callback itself. With exactly one uni, for example ["a"], the
         * bookmark is saved under "a" and the callback runs at once.
         */
        fun onAddBookmarkPositive(name: String, url: String, prefilledClientBookmarkId: String?, context: Context, function: (() -> Unit)? = null) {
            val unis = App.settings.unis
            if (prefilledClientBookmarkId != null) {
                saveEditedBookmark(name, url, prefilledClientBookmarkId)
            } else if (unis.isEmpty()) {
                toast(context, R.string.lesezeichen_nicht_angemeldet)
            } else if (unis.size > 1) {
                showSelectUniDialog(function, name, url, context)
            } else {
                saveNewBookmark(name, url, unis.first())
                function?.invoke()
            }
        }
    }
}
