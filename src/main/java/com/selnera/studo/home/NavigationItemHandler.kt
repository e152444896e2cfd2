/*
 * Turns a navigation item's type string into whatever opens it. navigationItemFragment builds the
 * screen for the types that have one and passes their params under the "params" argument.
 * handleItemClick is the entry point. It first looks a deeplinked item up again in Realm. If the
 * activity has a page for the item, it switches the pager to that page. Otherwise it dispatches on
 * the type to another activity, a dialog, a share chooser or a popup list that calls back into
 * itself, and it uses navigationItemFragment with no position as the fallback.
 */
package com.selnera.studo.home

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.chat.ChatActivity
import com.selnera.studo.chat.channels.ChatChannelsFragment
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.home.calendar.CalendarFragment
import com.selnera.studo.home.courses.CoursesFragment
import com.selnera.studo.home.grades.GradesFragment
import com.selnera.studo.home.lunch.LunchFragment
import com.selnera.studo.home.mail.MailOverviewFragment
import com.selnera.studo.home.mail.MailOverviewOption
import com.selnera.studo.home.news.NewsFragment
import com.selnera.studo.home.qrScanning.QrScanningFragment
import com.selnera.studo.home.room.RoomOverviewFragment
import com.selnera.studo.home.settings.AboutApp
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.home.settings.SettingsOverviewFragment
import com.selnera.studo.home.settings.bookmarks.BookmarksOverviewFragment
import com.selnera.studo.home.studentCard.StudentCardsOverviewFragment
import com.selnera.studo.home.studies.StudiesFragment
import com.selnera.studo.home.todo.lists.TodoListsFragment
import com.selnera.studo.home.webmail.WebmailFragment
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.removeAllFragments
import com.selnera.studo.util.mb.extensions.runRealm

/**
 * The screen of a navigation item that can be a page of the home pager or be shown over it, with
 * its page [position]; null for the items that open another activity, a dialog or a web page.
 */
fun navigationItemFragment(item: NavigationItem, position: Int?): Fragment? {
    // Replaces any existing arguments with a new Bundle that holds only the params, under the key
    // "params". It returns the same fragment, so the result chains straight into the `when`.
    fun Fragment.withParams(params: Parcelable) = apply { arguments = Bundle().apply { putParcelable("params", params) } }

    // Position is null when the screen is shown over the pages. Two types derive a flag from that:
    // "search" forces search focus only when there is no page, and "web" sets inTabs only when
    // there is one. For example, position 2 gives inTabs = true, and null gives false. Any type
    // not listed yields null.
    return when (item.type) {
        "courses" -> CoursesFragment().withParams(HomeFragment.HomeParams(position))
        "study" -> StudiesFragment().withParams(HomeFragment.HomeParams(position))
        "news" -> NewsFragment().withParams(NewsFragment.Params(position = position))
        "lunch" -> LunchFragment().withParams(HomeFragment.HomeParams(position))
        "grade" -> GradesFragment().withParams(HomeFragment.HomeParams(position))
        "calendar" -> CalendarFragment().withParams(HomeFragment.HomeParams(position))
        "search" -> RoomOverviewFragment().withParams(RoomOverviewFragment.Params(uniId = item.uniId, forceSearchFocus = position == null))
        "mail" -> MailOverviewFragment().withParams(MailOverviewOption.All(position = position))
        "webmail" -> WebmailFragment().withParams(WebmailFragment.Params(position = position, uniId = item.uniId))
        "chat" -> ChatChannelsFragment().withParams(ChatChannelsFragment.Params(position = position, userInfos = emptyMap(), isEmbedded = true))
        "todos" -> TodoListsFragment().withParams(TodoListsFragment.Params.Overview(position = position))
        "studentCard" -> StudentCardsOverviewFragment().withParams(StudentCardsOverviewFragment.Params(position = position))
        "bookmarksOverview" -> BookmarksOverviewFragment().withParams(HomeFragment.HomeParams(position))
        "qrCodeScanner" -> QrScanningFragment().withParams(QrScanningFragment.Params(
            position = position,
            qrCodeOptions = QrScanningFragment.QrCodeOptions(navigationSource = QrScanningFragment.NavigationSource.HOME),
        ))
        "web" -> WebFragment().withParams(WebFragment.Params.Hosted(
            inTabs = position != null,
            position = position,
            url = item.url,
            title = item.localizedName,
            analyticsScreenName = "Web",
            enableSyncIndicator = false,
        ))
        else -> null
    }
}

/**
 * Opens the screen of [item]: its page if the pager has one, else the screen over the pages, or
 * the activity, dialog or web page of the item's type.
 */
fun handleItemClick(item: NavigationItem, activity: HomeActivity, source: NavigationSource) {
    // A deeplink names the item by type and id alone; the stored item has its url and name.
    val navigationItem = if (source == NavigationSource.Deeplink && item.id.isNotEmpty()) {
        // copyFromRealm gives a detached copy that stays usable after runRealm closes the Realm.
        // If no stored item has that id, the deeplink's own item is used as it is.
        runRealm { where(NavigationItem::class.java).equalTo("id", item.id).findFirst()?.let { copyFromRealm(it) } } ?: item
    } else item
    MbLog.info("Open navigation item ${navigationItem.type} (${source.name})")

    // A non-null tab position wins over every type below. Fragments stacked over the pager are
    // removed first so the page becomes visible. The early return then skips the type dispatch
    // entirely.
    activity.tabPosition(navigationItem)?.let { position ->
        activity.removeAllFragments()
        activity.setCurrentViewPagerPosition(position, delayed = false)
        return
    }

    // Launches the generic host activity with its params under the shared MbActivity.PARAMS key,
    // the same key the other activity intents below use.
    fun startHostActivity(params: FragmentHostActivity.Params) =
        activity.startActivity(Intent(activity, FragmentHostActivity::class.java).apply {
            putExtra(MbActivity.PARAMS, params)
        })

    // A "section" click is deliberately a no-op. A type not matched here goes to the fallback at
    // the end.
    when (navigationItem.type) {
        "section" -> Unit
        "chat" -> activity.startActivity(Intent(activity, ChatActivity::class.java).apply {
            putExtra(MbActivity.PARAMS, ChatActivity.Params.Channels(userInfos = emptyMap()))
        })
        "chatSettings" -> activity.startActivity(Intent(activity, ChatActivity::class.java).apply {
            putExtra(MbActivity.PARAMS, ChatActivity.Params.SetUsername(firstTimeSet = false))
        })
        "studentCard" -> startHostActivity(FragmentHostActivity.Params.StudentCards())
        "gopro" -> startHostActivity(FragmentHostActivity.Params.GoPro)
        "changePhoneNumber" -> SettingsOverviewFragment.performSmsNumberChange(activity)
        "settings" -> activity.startActivity(Intent(activity, SettingsActivity::class.java).apply {
            putExtra(MbActivity.PARAMS, SettingsActivity.Params.Default)
        })
        "about" -> AboutApp.showAboutAppScreen(activity)
        "feedback" -> App.triggerSupport(activity, false)
        "logout" -> SettingsOverviewFragment.logout(activity)
        "invite" -> {
            // The message embeds the app name and the invite URL from the app settings. The
            // chooser lets the user pick which app sends it.
            val text = activity.getString(R.string.invite_message, MbSysinfo.appName, App.settings.inviteFriendsUrl)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_subject, MbSysinfo.appName))
                putExtra(Intent.EXTRA_TEXT, text)
            }
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.invite_chooser_title)))
        }
        "navItemsPopup" -> {
            // The items of the popup name it by their popupId
            val popupItems = runRealm {
                // Popup children are ordered by their position field. They are copied out of Realm
                // because the dialog's click callback uses them after runRealm has returned.
                copyFromRealm(where(NavigationItem::class.java).equalTo("popupId", navigationItem.id).sort("position").findAll())
            }
            MaterialDialog(activity).show {
                title(text = navigationItem.localizedName)
                // The tapped index maps straight back into popupItems, because the labels were
                // built from that same list in the same order. The click recurses with the
                // original source. A child that is itself a popup therefore opens another dialog,
                // and a deeplink source makes the child be looked up again by id.
                listItems(items = popupItems.map { it.localizedName }) { _, index, _ ->
                    handleItemClick(popupItems[index], activity, source)
                }
                applyMaterialDialogThemeColors()
            }
        }
        else -> {
            // No position is passed, because this branch only runs when the item has no page in
            // the pager. For "search" this turns search focus on.
            val fragment = navigationItemFragment(navigationItem, null)
            when {
                // "web" is excluded even though navigationItemFragment builds a screen for it. Web
                // items go through WebFragment.open with their URL in the next branch instead of
                // being stacked over the pager.
                fragment != null && navigationItem.type != "web" -> {
                    activity.removeAllFragments()
                    activity.addFragment(fragment)
                    // Pager screens get their toolbar from the host, so the standard toolbar is
                    // shown again for the screen that was added.
                    activity.showAndUpdateStandardToolbar()
                }
                // web, faq, businessCard and newer types carry the page to show
                navigationItem.url.isNotBlank() -> WebFragment.open(activity, navigationItem.url, false)
                else -> MbLog.warning("Navigation item ${navigationItem.type} has nothing to open")
            }
        }
    }
}
