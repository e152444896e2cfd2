/*
 * Checks the app lock on HomeActivity after a demo sign-in with a PIN stored in App.settings. The
 * lock counts as shown only while the full-screen overlay is visible and
 * AppLockFragment.authenticateNow is set. PINs are typed by clicking digit buttons. The activity
 * is sent to the background and brought back to make the lock show again.
 */
package com.selnera.studo.auth.applock

import android.app.Activity
import android.view.View
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.signInDemo
import com.selnera.studo.home.HomeActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** With a PIN set, the app asks for it each time it comes back to the foreground. */
@RunWith(RobolectricTestRunner::class)
class AppLockTest {

    /**
     * Index i holds the button for digit i, so digits['7' - '0'] is pinButton7.
     */
    private val digits = listOf(
        R.id.pinButton0, R.id.pinButton1, R.id.pinButton2, R.id.pinButton3, R.id.pinButton4,
        R.id.pinButton5, R.id.pinButton6, R.id.pinButton7, R.id.pinButton8, R.id.pinButton9,
    )

    private fun type(activity: Activity, pin: String) {
        pin.forEach { activity.findViewById<View>(digits[it - '0']).performClick() }
        // Idling 400 ms of main-looper time lets delayed handling of the last digit run before the
        // lock is checked.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
    }

    @Test
    fun theLockShowsOnResumeRefusesAWrongPinAndOpensWithTheRightOne() {
        signInDemo()
        App.settings.pin = "246810"
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        val locked = { home.findViewById<View>(R.id.fullScreenOverlayLayout).visibility == View.VISIBLE && AppLockFragment.authenticateNow }
        ShadowLooper.idleMainLooper()
        assertTrue(locked())
        type(home, "246810")
        assertFalse(locked())

        // To the background and back: the process lifecycle tells the app, and the lock shows
        controller.pause().stop()
        // One second passes with the activity in the background before it returns.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        controller.start().resume()
        ShadowLooper.idleMainLooper()
        assertTrue(locked())

        type(home, "111111")
        // A wrong PIN of the right length leaves the lock shown.
        assertTrue(locked())
        type(home, "246810")
        assertFalse(locked())
    }
}
