/*
 * Checks the PIN screens hosted in FragmentHostActivity. Setting a PIN needs the same digits
 * entered twice, disabling needs the current PIN, and a wrong try is counted in
 * App.settings.pinTries. typePin clicks the digit buttons, then idles the main looper so the pad's
 * delayed handling of a full PIN runs before the test reads App.settings. The last test reaches
 * the same screens from the settings rows and turns on biometrics after the device is made to
 * report that it can authenticate.
 */
package com.selnera.studo.home.pin

import android.app.Activity
import android.content.Intent
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.start
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Ordered so that the index equals the digit: digitButtons[3] is pinButton3.
 */
private val digitButtons = listOf(
    R.id.pinButton0, R.id.pinButton1, R.id.pinButton2, R.id.pinButton3, R.id.pinButton4,
    R.id.pinButton5, R.id.pinButton6, R.id.pinButton7, R.id.pinButton8, R.id.pinButton9
)

/** Types [pin] on the pin pad shown in [activity] and lets the pad's short delay pass. */
fun typePin(activity: Activity, pin: String) {
    // it - '0' turns a digit char into its index, e.g. '7' - '0' is 7; a non-digit char gives an
    // index outside 0..9 and throws.
    pin.forEach { activity.findViewById<android.view.View>(digitButtons[it - '0']).performClick() }
    // Advances the main looper by 400 ms, so callbacks the pad posted within that span run before
    // the caller checks the result.
    ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
}

/** Set, change and disable the PIN from the settings' pin screens, and the biometrics row. */
@RunWith(RobolectricTestRunner::class)
class PinFragmentTest {

    /**
     * Builds and fully sets up the host activity with the params passed under MbActivity.PARAMS,
     * so the test can type into the pin screen those params select.
     */
    private fun pinScreen(params: FragmentHostActivity.Params): Activity =
        Robolectric.buildActivity(FragmentHostActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity::class.java).putExtra(MbActivity.PARAMS, params))
            .setup().get()

    @Test
    fun setPinTakesTheConfirmedPinAndDisableRemovesIt() {
        val set = pinScreen(FragmentHostActivity.Params.SetPin)
        // The first entry chooses the PIN and the second confirms it. Only a matching confirmation
        // stores it, enables the app lock and finishes the screen.
        typePin(set, "123456")
        typePin(set, "123456")
        assertEquals("123456", App.settings.pin)
        assertTrue(App.settings.isAppLockEnabled)
        assertTrue(set.isFinishing)

        val disable = pinScreen(FragmentHostActivity.Params.DisablePin)
        // A wrong PIN keeps the stored one, counts one failed try and leaves the screen open.
        typePin(disable, "654321")
        assertEquals("123456", App.settings.pin)
        assertEquals(1, App.settings.pinTries)
        assertFalse(disable.isFinishing)
        // The right PIN clears the stored PIN, resets pinTries to 0, turns off the app lock and
        // finishes the screen.
        typePin(disable, "123456")
        assertNull(App.settings.pin)
        assertEquals(0, App.settings.pinTries)
        assertFalse(App.settings.isAppLockEnabled)
        assertTrue(disable.isFinishing)
    }

    @Test
    fun aMismatchedConfirmationSetsNoPin() {
        val set = pinScreen(FragmentHostActivity.Params.SetPin)
        typePin(set, "123456")
        // A single differing digit in the confirmation leaves no PIN stored and the screen open.
        typePin(set, "123457")
        assertNull(App.settings.pin)
        assertFalse(set.isFinishing)
    }

    @Test
    fun settingsRowsSetThePinAndTurnOnBiometrics() {
        signInDemo()
        val biometrics = RuntimeEnvironment.getApplication().getSystemService(android.hardware.biometrics.BiometricManager::class.java)
        // Makes the framework BiometricManager report that authentication is possible before the
        // settings screen is built.
        Shadow.extract<ShadowBiometricManager>(biometrics).setCanAuthenticate(true)
        val settings = start(SettingsActivity::class.java, SettingsActivity.Params.Default)
        settings.findViewById<android.view.View>(R.id.pin).performClick()
        // Robolectric does not launch started activities itself, so the pin row's started intent
        // is built into an activity here.
        val set = Robolectric.buildActivity(FragmentHostActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        typePin(set, "135790")
        typePin(set, "135790")
        assertEquals("135790", App.settings.pin)

        assertFalse(App.settings.biometricAuthenticationEnabled)
        // With a PIN set, a tap on the biometric row turns the setting on.
        settings.findViewById<android.view.View>(R.id.biometric).performClick()
        assertTrue(App.settings.biometricAuthenticationEnabled)
    }
}
