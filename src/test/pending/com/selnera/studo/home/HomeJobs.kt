package com.selnera.studo.home

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.selnera.studo.app.App
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.toValueMap
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import kotlin.concurrent.thread

/** What the home job tests share: the demo sign-in, starting screens and waiting for the app. */
object HomeJobs {

    /** Signs in with the demo code as the sign-in screen does, and waits for the demo uni and its data. */
    fun signInDemo() {
        val url = App.STUDO_BACKEND + "/api/v1/auth/demoLogin"
        var verified = false
        thread {
            verified = App.networkDispatcher.verifyResponse(App.networkManager.getRaw(url, mapOf("code" to "DEMO-2026").toValueMap()), url)
        }.join()
        assertTrue(verified)
        waitFor { runRealm { App.syncManager.hasUnis(this) } }
    }

    /** Polls the condition, idling the main looper, for at most a few seconds. */
    fun waitFor(seconds: Int = 5, condition: () -> Boolean): Boolean {
        repeat(seconds * 20) {
            ShadowLooper.idleMainLooper()
            if (condition()) return true
            Thread.sleep(50)
        }
        return condition()
    }

    fun <A : Activity> start(type: Class<A>, params: Parcelable? = null): A {
        val intent = Intent(RuntimeEnvironment.getApplication(), type)
        if (params != null) intent.putExtra(MbActivity.PARAMS, params)
        return Robolectric.buildActivity(type, intent).setup().get().also { ShadowLooper.idleMainLooper() }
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

    fun visible(activity: FragmentActivity): List<Fragment> {
        fun all(fs: List<Fragment>): List<Fragment> = fs.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        return all(activity.supportFragmentManager.fragments).filter { it.isAdded }
    }
}

