package com.selnera.studo.app

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.stubs.BackendStandIn
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.sync.ClientSyncManager
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.toValueMap
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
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

/** The rows of [list] as shown on a 1080 x 4000 px screen. */
fun rows(list: RecyclerView): List<View> {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 4000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** Taps the item [id] of the popup menu that [activity] shows last. */
fun clickMenuItem(activity: Activity, id: Int) {
    ShadowLooper.idleMainLooper()
    fun lists(v: View): List<ListView> = (if (v is ListView) listOf(v) else emptyList()) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } } ?: emptyList())
    val menu = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.flatMap { lists(it) }.last()
    val position = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == id }
    menu.performItemClick(menu.adapter.getView(position, null, menu), position, menu.adapter.getItemId(position))
    ShadowLooper.idleMainLooper()
}
