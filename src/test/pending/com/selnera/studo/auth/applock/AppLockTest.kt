package com.selnera.studo.auth.applock

import android.content.Intent
import com.selnera.studo.app.App
import com.selnera.studo.app.signInDemo
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.pin.PinFragment
import com.selnera.studo.home.pin.typePin
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Job 19: with a PIN set, the home screen asks for it when it resumes, and the right PIN unlocks it. */
@RunWith(RobolectricTestRunner::class)
class AppLockTest {

    @Test
    fun homeAsksForThePinOnResumeAndUnlocks() {
        signInDemo()
        App.settings.pin = "246810"
        AppLockFragment.authenticateNow = true
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java))
            .setup().get()
        ShadowLooper.idleMainLooper()
        val fragments = { home.supportFragmentManager.fragments }
        assertTrue(fragments().any { it is AppLockFragment })
        assertTrue(fragments().any { it is PinFragment })

        typePin(home, "111111")
        assertTrue(fragments().any { it is AppLockFragment })
        assertTrue(AppLockFragment.authenticateNow)

        typePin(home, "246810")
        assertFalse(fragments().any { it is AppLockFragment })
        assertFalse(AppLockFragment.authenticateNow)
    }
}
