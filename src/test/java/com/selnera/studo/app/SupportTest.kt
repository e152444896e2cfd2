package com.selnera.studo.app

import com.selnera.studo.stubs.StandInServers
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 77: the app coming to the foreground reaches the backend's analytics as an app start of the signed-in user. */
@RunWith(RobolectricTestRunner::class)
class SupportTest {

    @Test
    fun appStartIsReported() {
        signInDemo()
        val received = StandInServers.running.backend.received
        val seen = received.size
        start(com.selnera.studo.home.HomeActivity::class.java)
        assertTrue(waitFor { received.drop(seen).any { it.first == "/api/v1/analytics/appstart" } })
    }
}
