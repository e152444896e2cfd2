package com.selnera.studo.app

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.selnera.studo.R
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.stubs.BackendStandIn
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.sync.ClientSyncManager
import com.selnera.studo.sync.SyncState
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.toValueMap
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import kotlin.concurrent.thread

/**
 * Signs in with the stand-in's demo code through the app's own request and answer check, fetches the
 * uni descriptors as the demo sign-in does, and waits for the demo uni. Returns the backend's user.
 */
fun signInDemo(): BackendStandIn.User {
    val url = App.STUDO_BACKEND + "/api/v1/auth/demoLogin"
    var verified = false
    thread {
        val response = App.networkManager.getRaw(url, mapOf("code" to "DEMO-2026").toValueMap())
        verified = App.networkDispatcher.verifyResponse(response, url)
        ClientSyncManager.fetchUniDescriptors("get-full-uni-descriptors-for-demo-login", false)
    }.join()
    assertTrue(verified)
    assertTrue(waitFor { runRealm { App.syncManager.hasUnis(this) } })
    return StandInServers.running.backend.userBySession(App.session.studoSessionToken)!!
}

/** Idles the main looper until [done] holds, for at most [seconds]; returns whether it held. */
fun waitFor(seconds: Int = 5, done: () -> Boolean): Boolean {
    repeat(seconds * 20) {
        ShadowLooper.idleMainLooper()
        if (done()) return true
        Thread.sleep(50)
    }
    return done()
}

/** Starts [type] as the app starts it, with its params extra. */
fun <A : Activity> start(type: Class<A>, params: Parcelable? = null): A {
    val intent = Intent(RuntimeEnvironment.getApplication(), type)
    if (params != null) intent.putExtra(MbActivity.PARAMS, params)
    return Robolectric.buildActivity(type, intent).setup().get().also { ShadowLooper.idleMainLooper() }
}

/** The added fragments of [activity], nested ones included. */
fun visible(activity: FragmentActivity): List<Fragment> {
    fun all(fs: List<Fragment>): List<Fragment> = fs.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
    return all(activity.supportFragmentManager.fragments).filter { it.isAdded }
}

/** Opens the home tab of the given type as the user does, by paging to it. */
inline fun <reified F : Fragment> openTab(type: String): Pair<HomeActivity, F> {
    val home = start(HomeActivity::class.java)
    val item = runRealm { where(NavigationItem::class.java).equalTo("type", type).findFirst()!!.let { copyFromRealm(it) } }
    home.setCurrentViewPagerPosition(home.tabPosition(item), delayed = false)
    var fragment: F? = null
    waitFor { fragment = visible(home).filterIsInstance<F>().firstOrNull(); fragment?.view != null }
    return home to fragment!!
}

/** The demo sign-in, then the full sync that its sign-in screen starts; waits until the sync has finished. */
fun signInDemoAndSync(): BackendStandIn.User {
    val user = signInDemo()
    App.syncManager.sync(forceFullSync = true, appIsInForeground = true, partial = false)
    assertTrue("sync: ${App.syncManager.getSyncState()}", waitFor(30) { App.syncManager.getSyncState() is SyncState.Success })
    return user
}

/** Picks the item titled [title] in the popup menu shown last, as a tap on it does. */
fun pickPopupItem(title: String) {
    fun listIn(view: View): ListView? = view as? ListView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { listIn(group.getChildAt(it)) } }
    val list = listIn(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)!!
    list.performItemClick(null, (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }, 0)
    ShadowLooper.idleMainLooper()
}

/** Opens the side drawer's item named [name], as a tap on it does. */
fun openDrawerItem(home: HomeActivity, name: String) {
    val drawer = home.findViewById<MaterialDrawerSliderView>(R.id.homeSideDrawer)
    drawer.setSelectionAtPosition((0 until drawer.adapter.itemCount).first { (drawer.adapter.getItem(it) as? PrimaryDrawerItem)?.name?.textString?.toString() == name }, true)
    ShadowLooper.idleMainLooper()
}

/** Taps the row at [position] of [list], laid out on a phone-sized screen first. */
fun tapRow(list: RecyclerView, position: Int) {
    list.scrollToPosition(position)
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 4000)
    list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    ShadowLooper.idleMainLooper()
}

/** The texts of the shown text views under [root], laid out on a phone-sized screen first. */
fun shownTexts(root: View): List<String> {
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 4000)
    fun all(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { all(view.getChildAt(it)) }
        else -> emptyList()
    }
    return all(root)
}
