/*
 * Tests the sign-in activity's sign-up and sign-in paths against the running backend, using shared
 * helpers such as signUpByPhone, openPhoneScreen, waitFor and dialogText. Each test builds its own
 * activity with Robolectric, drives it with clicks and reads results back from dialogs, started
 * intents, App.session, and the backend's users and received requests. clickRow is how the tests
 * walk the country, state and uni lists, each step waiting for its list to show the row.
 */
package com.selnera.studo.auth

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.dialogText
import com.selnera.studo.app.openPhoneScreen
import com.selnera.studo.app.signUpByPhone
import com.selnera.studo.app.typeSmsCode
import com.selnera.studo.app.views
import com.selnera.studo.app.visible
import com.selnera.studo.app.waitFor
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.uni_selection.RequestUniFinishFragment
import com.selnera.studo.uni_selection.RequestUniFragment
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbCheckBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Sign-up and sign-in from the auth overview: the terms gate, the phone number, the SMS code, the uni selection. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * This one backend object is shared by every test; a test that stops it must start it again,
     * as the finally block below does.
     */
    private val backend = StandInServers.running.backend

    /** Clicks the row of the list shown in [activity] that shows [text], once the list shows it. */
    private fun clickRow(activity: FragmentActivity, text: String) = assertTrue(waitFor {
        // Takes the first shown RecyclerView in the window; returning false makes waitFor poll
        // again until a list is shown.
        val list = views(activity.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { it.isShown } ?: return@waitFor false
        // Measuring and laying the list out in a 1000×3000 box binds its rows as child views, so
        // only rows within that height are searched. A row matches when any TextView inside it has
        // exactly this text, and the result is true once a row is clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { row -> views(row).any { it is TextView && it.text.toString() == text } }?.performClick() != null
    })

    @Test
    fun signUpAsksForTheTermsFirst() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the click.
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signIn.findViewById<View>(R.id.signUp).performClick()

        // The server's terms must be accepted first, in their own screen
        var termsIntent: Intent? = null
        // The terms screen opens for a result; nextStartedActivityForResult removes the intent
        // from the queue, so also keeps it as soon as it appears.
        assertTrue(waitFor(15) { shadowOf(signIn).nextStartedActivityForResult?.intent?.also { termsIntent = it } != null })
        assertEquals(FragmentHostActivity.Params.BlockingFullscreenDialog, termsIntent!!.getParcelableExtra<FragmentHostActivity.Params>(MbActivity.PARAMS))
        val terms = Robolectric.buildActivity(FragmentHostActivity::class.java, termsIntent).setup().get()
        // Idling the main looper lets the terms fragment add its checkboxes before they are
        // counted.
        ShadowLooper.idleMainLooper()
        val boxes = terms.findViewById<ViewGroup>(R.id.checkboxes_holder)
        val button = terms.findViewById<View>(R.id.button)
        // The server's terms yield two boxes here, and the button closes the screen only once both
        // are checked.
        assertEquals(2, boxes.childCount)
        // One box of two: the terms stay
        (boxes.getChildAt(0) as MbCheckBox).checkBox.performClick()
        button.performClick()
        assertFalse(terms.isFinishing)
        (boxes.getChildAt(1) as MbCheckBox).checkBox.performClick()
        button.performClick()
        assertTrue(terms.isFinishing)
        // Accepting the terms finishes the screen with this result code.
        assertEquals(256251, shadowOf(terms).resultCode)
        // Once accepted, the stored blocking dialog keeps no attributes.
        assertNull(App.settings.blockingFullscreenDialog!!.attributes)
    }

    @Test
    fun getStartedWithTheBackendDownShowsTheStatusServiceMessage() {
        // With the backend stopped, the sign-up request fails. The finally block restarts the
        // backend so that later tests find it running.
        backend.stop()
        try {
            val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
            signIn.findViewById<View>(R.id.signUp).performClick()
            assertTrue(waitFor(15) { "Our servers can't be reached" in dialogText() })
            (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
            // After the positive button the dialog is gone and the sign-up button shows again, so
            // the user stays on the overview.
            assertTrue(dialogText().isEmpty() && signIn.findViewById<View>(R.id.signUp).isShown)
        } finally {
            backend.start()
        }
    }

    @Test
    fun phoneNumber() {
        // Sign in: a too-short number, then a number with no account
        val signIn = openPhoneScreen(R.id.signIn).get()
        // Enters the number and presses next, as the user would.
        fun send(number: String) {
            signIn.findViewById<EditText>(R.id.phoneNumber).setText(number)
            signIn.findViewById<View>(R.id.next).performClick()
        }
        // A two-digit number fails the local check and shows the invalid-number alert.
        send("12")
        assertTrue(waitFor(15) { signIn.getString(R.string.clean_auth__phone_number__invalid_number_alert) in dialogText() })
        ShadowDialog.getLatestDialog().dismiss()
        send("6609999999")
        // A well-formed number gets an answer dialog, and the next button is enabled again
        // afterwards.
        assertTrue(waitFor(15) { dialogText().isNotEmpty() && signIn.findViewById<View>(R.id.next).isEnabled })
        // Signing in with an unknown number creates no backend user with that number in its +43
        // form.
        assertTrue(backend.users.values.none { it.phoneNumber == "+436609999999" })
    }

    @Test
    fun smsCode() {
        // Sign up: a wrong code shows the error and signs nobody in; the right one signs in
        var wrongCodeShown = false
        // The block gets the SMS screen and the right code. It types a code that cannot match
        // ("1111" if the right one is "0000", else "0000"), and it runs while the user is still
        // signed out.
        signUpByPhone { screen, code ->
            typeSmsCode(screen, if (code == "0000") "1111" else "0000")
            wrongCodeShown = waitFor(15) { screen.findViewById<View>(R.id.errorMessage).isShown }
            assertFalse(App.session.isLoggedIn)
        }
        assertTrue(wrongCodeShown)
        assertTrue(App.session.isLoggedIn)
        // The session token now maps to a backend user whose number starts with +43660.
        assertTrue(backend.userBySession(App.session.studoSessionToken)!!.phoneNumber!!.startsWith("+43660"))
    }

    @Test
    fun countryStateAndUniLeadToItsSignIn() {
        val signIn = signUpByPhone().get()
        // Country code, then state, then the uni's displayed name; each clickRow waits until its
        // list shows the row.
        clickRow(signIn, "AT")
        clickRow(signIn, "Steiermark")
        clickRow(signIn, "Technical University of Bergstadt")
        assertTrue(waitFor { visible(signIn).any { it is SignInUniFragment && it.view != null } })
        // The uni chosen by its displayed name reaches the fragment as the id "tu-bergstadt" in
        // its params.
        assertEquals("tu-bergstadt", (visible(signIn).first { it is SignInUniFragment } as SignInUniFragment).getMbParams(SignInUniFragment.Params::class.java)!!.uniId)
    }

    @Test
    fun requestingAMissingUni() {
        val signIn = signUpByPhone().get()
        clickRow(signIn, "DE")
        clickRow(signIn, "Bayern")
        // The request-a-uni entry is found by its title string in the state's uni list.
        clickRow(signIn, signIn.getString(R.string.uni_selection_request_uni_fragment_title))
        assertTrue(waitFor { visible(signIn).any { it is RequestUniFragment && it.view != null } })

        val send = signIn.findViewById<View>(R.id.activate_notification)
        // Sending with an empty uni name only shows the no-uni-name alert.
        send.performClick()
        assertTrue(signIn.getString(R.string.uni_selection_request_uni_fragment_no_uni_name) in dialogText())
        ShadowDialog.getLatestDialog().dismiss()
        // The number of requests seen so far is kept, so only requests made by the next send are
        // searched.
        val seen = backend.received.size
        signIn.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.uni_name).editText!!.setText("University of Auenburg")
        signIn.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.email).editText!!.setText("student@example.org")
        send.performClick()
        assertTrue(waitFor(15) { visible(signIn).any { it is RequestUniFinishFragment } })
        // received holds (path, body) pairs; the body of the uni request must name both the uni
        // and the chosen state.
        val request = backend.received.drop(seen).first { it.first == "/api/v1/auth/uniRequest" }.second
        assertTrue("University of Auenburg" in request && "Bayern" in request)
    }
}
