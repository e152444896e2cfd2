package com.selnera.studo.auth

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.auth.sms.SmsPhoneNumberFragment
import com.selnera.studo.auth.sms.SmsPinFragment
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.uni_selection.SelectCountryFragment
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbCheckBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Sign-up from the auth overview: the terms gate, the phone number with its device checks, the SMS code. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val backend = StandInServers.running.backend

    private fun waitFor(seconds: Int = 15, done: () -> Boolean) {
        repeat(seconds * 20) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(50)
        }
        assertTrue(done())
    }

    private fun FragmentActivity.resumed(type: Class<*>) =
        supportFragmentManager.fragments.any { type.isInstance(it) && it.isResumed }

    @Test
    fun signUpAsksForTheTermsFirst() {
        val controller = Robolectric.buildActivity(SignInActivity::class.java).setup()
        val signIn = controller.get()
        signIn.findViewById<View>(R.id.signUp).performClick()

        // The server's terms must be accepted first, in their own screen
        var termsIntent: Intent? = null
        waitFor { shadowOf(signIn).nextStartedActivityForResult?.intent?.also { termsIntent = it } != null }
        assertEquals(FragmentHostActivity.Params.BlockingFullscreenDialog, termsIntent!!.getParcelableExtra<FragmentHostActivity.Params>(MbActivity.PARAMS))
        val terms = Robolectric.buildActivity(FragmentHostActivity::class.java, termsIntent).setup().get()
        ShadowLooper.idleMainLooper()
        val boxes = terms.findViewById<ViewGroup>(R.id.checkboxes_holder)
        val button = terms.findViewById<View>(R.id.button)
        assertTrue(boxes.childCount > 0)
        (0 until boxes.childCount).forEach { (boxes.getChildAt(it) as MbCheckBox).checkBox.performClick() }
        button.performClick()
        assertTrue(terms.isFinishing)
        assertEquals(256251, shadowOf(terms).resultCode)
        assertNull(App.settings.blockingFullscreenDialog!!.attributes)
    }
}
