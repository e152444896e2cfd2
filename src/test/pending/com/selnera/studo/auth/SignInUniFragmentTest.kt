package com.selnera.studo.auth

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputLayout
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.waitFor
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.runRealm
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Job 15: linking a uni account with its user name and password, the parser logging in. */
@RunWith(RobolectricTestRunner::class)
class SignInUniFragmentTest {

    private lateinit var activity: FragmentActivity

    @Before
    fun openUniSignIn() {
        signInDemo()
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity::class.java)
            .putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.UniAuth("uni-nordhafen"))
        activity = Robolectric.buildActivity(FragmentHostActivity::class.java, intent).setup().get()
    }

    private fun signIn(username: String, password: String) {
        activity.findViewById<TextInputLayout>(R.id.username).editText!!.setText(username)
        activity.findViewById<TextInputLayout>(R.id.password).editText!!.setText(password)
        activity.findViewById<android.view.View>(R.id.signin).performClick()
    }

    private fun linkedOnServer() =
        "uni-nordhafen" in StandInServers.running.backend.userBySession(App.settings.studoSessionToken)!!.linkedUniIds

    @Test
    fun rightCredentialsLinkTheUni() {
        signIn("a1234567", "harbour-light")

        assertTrue(waitFor { activity.supportFragmentManager.fragments.any { it is SignInUniProgressFragment } && linkedOnServer() })
        assertTrue(runRealm { where(UniCredentials::class.java).equalTo("uniId", "uni-nordhafen").findFirst()?.temporary == false })
    }

    @Test
    fun wrongPasswordShowsTheParsersMessageAndLinksNothing() {
        signIn("a1234567", "wrong")

        assertTrue(waitFor { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.isShowing == true })
        assertFalse(activity.supportFragmentManager.fragments.any { it is SignInUniProgressFragment })
        assertFalse(linkedOnServer())
    }
}
