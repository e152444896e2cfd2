/*
 * Signs up by phone, changes the number from the settings' SMS row and confirms the change with
 * the code the backend sent to the new number. The test walks FragmentHostActivity from the number
 * screen to the code screen. It then waits until both the app's settings and the backend's user
 * record hold the new number.
 */
package com.selnera.studo.home.settings

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.signUpByPhone
import com.selnera.studo.app.start
import com.selnera.studo.app.typeSmsCode
import com.selnera.studo.app.visible
import com.selnera.studo.app.waitFor
import com.selnera.studo.auth.sms.SmsPhoneNumberFragment
import com.selnera.studo.auth.sms.SmsPinFragment
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.FragmentHostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Changing the phone number from the settings, confirmed by the SMS code sent to the new number. */
@RunWith(RobolectricTestRunner::class)
class ChangeNumberTest {

    @Test
    fun newNumberIsConfirmedByItsCode() {
        signUpByPhone()
        // The backend user behind the current session, read at the end to see the stored number.
        val user = StandInServers.running.backend.userBySession(App.session.studoSessionToken)!!
        val settings = start(SettingsActivity::class.java, SettingsActivity.Params.Default)
        settings.findViewById<View>(R.id.sms_auth).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()

        val change = Robolectric.buildActivity(FragmentHostActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        change.findViewById<View>(R.id.next).performClick()
        assertTrue(waitFor { visible(change).any { it is SmsPhoneNumberFragment && it.view != null } })
        // Closes any dialog the number screen may show, so the input below reaches the form.
        ShadowDialog.getLatestDialog()?.dismiss()
        change.findViewById<TextView>(R.id.prefix).text = "+49"
        change.findViewById<EditText>(R.id.phoneNumber).setText("1701234567")
        change.findViewById<View>(R.id.next).performClick()
        // Sending the number requests the code, and the code screen appears once the backend has
        // answered.
        assertTrue(waitFor(15) { visible(change).any { it is SmsPinFragment && it.view != null } })
        // smsCodeFor gives the code the backend issued for that prefix and number.
        typeSmsCode(change, StandInServers.running.backend.smsCodeFor("+49", "1701234567")!!)

        // The stored number is the prefix and the digits joined: +49 and 1701234567 give
        // +491701234567.
        assertTrue(waitFor(15) { App.settings.phoneNumber == "+491701234567" })
        assertEquals("+491701234567", user.phoneNumber)
    }
}
