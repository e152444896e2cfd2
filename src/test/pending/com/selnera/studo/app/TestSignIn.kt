package com.selnera.studo.app

import com.selnera.studo.sync.ClientSyncManager
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.toValueMap
import org.robolectric.shadows.ShadowLooper
import kotlin.concurrent.thread

/** Signs in with the stand-in's demo code through the app's own request and answer check, and fetches the uni descriptors, as the demo sign-in does, and waits for the demo uni. */
fun signInDemo() {
    val url = App.STUDO_BACKEND + "/api/v1/auth/demoLogin"
    thread {
        val response = App.networkManager.getRaw(url, mapOf("code" to "DEMO-2026").toValueMap())
        App.networkDispatcher.verifyResponse(response, url)
        ClientSyncManager.fetchUniDescriptors("get-full-uni-descriptors-for-demo-login", false)
    }.join()
    waitFor { runRealm { App.syncManager.hasUnis(this) } }
}

/** Idles the main looper until [done] holds, for at most five seconds; returns whether it held. */
fun waitFor(done: () -> Boolean): Boolean {
    for (i in 0 until 100) {
        ShadowLooper.idleMainLooper()
        if (done()) return true
        Thread.sleep(50)
    }
    return false
}
