package com.selnera.studo.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.selnera.studo.app.App
import com.selnera.studo.stubs.BackendStandIn
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.toValueMap
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import kotlin.concurrent.thread

/** Shared steps of the home job tests: the demo sign-in, the fragment host, waiting for async work. */
object HomeTestSupport {

    /** Signs in with the demo code through the app's own request and waits until the demo unis are linked. */
    fun signInDemo(): BackendStandIn.User {
        val url = App.STUDO_BACKEND + "/api/v1/auth/demoLogin"
        thread {
            val response = App.networkManager.getRaw(url, mapOf("code" to "DEMO-2026").toValueMap())
            App.networkDispatcher.verifyResponse(response, url)
        }.join()
        waitUntil { runRealm { App.syncManager.hasUnis(this) } }
        return StandInServers.running.backend.userBySession(App.session.studoSessionToken)!!
    }

    fun host(params: FragmentHostActivity.Params): FragmentHostActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity::class.java)
            .putExtra(MbActivity.PARAMS, params)
        return Robolectric.buildActivity(FragmentHostActivity::class.java, intent).setup().get()
            .also { ShadowLooper.idleMainLooper() }
    }

    inline fun <reified T : Fragment> FragmentActivity.fragment(): T =
        supportFragmentManager.fragments.filterIsInstance<T>().first()

    /** Idles the main looper until [done] holds, for at most five seconds. */
    fun waitUntil(done: () -> Boolean): Boolean {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (done()) return true
            Thread.sleep(50)
        }
        return done()
    }
}
