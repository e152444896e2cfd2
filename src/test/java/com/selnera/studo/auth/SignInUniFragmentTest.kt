/*
 * Tests linking a uni account from the sign-in screen of a new phone user. openUniSignIn opens the
 * uni's sign-in fragment, signIn fills in and submits the form, and the checks read
 * App.syncManager's states, the backend user's linked unis and Realm rows by uniId. uni-nordhafen
 * takes the plain username and password path. tu-bergstadt goes through the parser's browser,
 * whose JavaScript bridge the test calls directly with a result. The last test changes an
 * account's password in the running parser so that a later sync fails, and restores it in finally.
 */
package com.selnera.studo.auth

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.dialogText
import com.selnera.studo.app.shownTexts
import com.selnera.studo.app.signUpByPhone
import com.selnera.studo.app.start
import com.selnera.studo.app.tapRow
import com.selnera.studo.app.visible
import com.selnera.studo.app.waitFor
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.Course
import com.selnera.studo.db.ExamResult
import com.selnera.studo.db.OrganizationPostNewsFeedItem
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.settings.SettingsActivity
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.sync.SyncState
import com.selnera.studo.uni_selection.SelectCountryFragment
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.runRealm
import io.realm.RealmObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView

/** Linking a uni account with its user name and password, the parser logging in and syncing it. */
@RunWith(RobolectricTestRunner::class)
class SignInUniFragmentTest {

    /** A new user picks [uniId] from the uni list of the sign-in screen. */
    private fun openUniSignIn(uniId: String): FragmentActivity {
        // showSignInUniFragment jumps straight to the uni by id, skipping the country and state
        // lists.
        val signIn = signUpByPhone().get()
        (visible(signIn).first { it is SelectCountryFragment } as SelectCountryFragment).showSignInUniFragment(uniId)
        assertTrue(waitFor { visible(signIn).any { it is SignInUniFragment && it.view != null } })
        return signIn
    }

    private fun signIn(activity: FragmentActivity, username: String, password: String) {
        activity.findViewById<TextInputLayout>(R.id.username).editText!!.setText(username)
        activity.findViewById<TextInputLayout>(R.id.password).editText!!.setText(password)
        activity.findViewById<View>(R.id.signin).performClick()
    }

    /**
     * Polls with a waitFor limit of 2, so a false result costs the whole wait; the `!!` requires
     * the session token to belong to a backend user.
     */
    private fun linkedOnServer(uniId: String) =
        waitFor(2) { uniId in StandInServers.running.backend.userBySession(App.session.studoSessionToken)!!.linkedUniIds }

    /**
     * Counts rows of the given Realm type whose uniId field matches, so every type passed here
     * needs that field.
     */
    private fun stored(type: Class<out RealmObject>, uniId: String) = runRealm { where(type).equalTo("uniId", uniId).count() }

    @Test
    fun emptyOrWrongCredentialsLinkNothing() {
        val activity = openUniSignIn("uni-nordhafen")
        // An empty username is caught by the form itself, which sets the field's error.
        signIn(activity, "", "harbour-light")
        assertTrue(activity.findViewById<TextInputLayout>(R.id.username).error!!.isNotEmpty())

        signIn(activity, "a1234567", "wrong")
        val shown = waitFor(15) { "The username or password is not correct." in dialogText() }
        // On failure, the message reports the dialog text, the login state and the parser's sync
        // requests together.
        assertTrue("${dialogText()} / ${App.syncManager.getLoginState("uni-nordhafen")} / ${StandInServers.running.parser.syncRequests}", shown)
        // Wrong credentials never reach the progress screen, so the user stays on the form.
        assertFalse(visible(activity).any { it is SignInUniProgressFragment })
        assertFalse(linkedOnServer("uni-nordhafen"))
    }

    @Test
    fun rightCredentialsSyncTheUniAndOpenHome() {
        val activity = openUniSignIn("uni-nordhafen")
        signIn(activity, "a1234567", "harbour-light")

        // Both must hold in the same poll: the progress fragment is still shown when the sync
        // succeeds.
        assertTrue(waitFor(20) { visible(activity).any { it is SignInUniProgressFragment } && App.syncManager.getSyncState("uni-nordhafen") is SyncState.Success })
        assertTrue(linkedOnServer("uni-nordhafen"))
        // The stored credentials are no longer temporary and carry the first name the uni returns
        // for this account.
        assertTrue(runRealm { where(UniCredentials::class.java).equalTo("uniId", "uni-nordhafen").findFirst()!!.let { !it.temporary && it.firstName == "Lena" } })
        // Each of these types must have rows for the uni; the class's simple name labels a
        // failure.
        listOf(Course::class.java, CalendarEvent::class.java, ExamResult::class.java, OrganizationPostNewsFeedItem::class.java)
            .forEach { assertTrue(it.simpleName, stored(it, "uni-nordhafen") > 0) }

        activity.findViewById<View>(R.id.letsGo).performClick()
        // The lets-go button leads on to HomeActivity.
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aLoginInTheParserBrowserReturnsItsResultToTheParser() {
        val activity = openUniSignIn("tu-bergstadt")
        signIn(activity, "emueller", "valley-2026")

        // The parser asks for its browser; the user signs in on its page, which hands the result back
        assertTrue(waitFor(15) { shadowOf(App.instance).peekNextStartedActivity()?.getParcelableExtra<FragmentHostActivity.Params>(MbActivity.PARAMS) is FragmentHostActivity.Params.ParserBrowser })
        val browser = Robolectric.buildActivity(FragmentHostActivity::class.java, shadowOf(App.instance).nextStartedActivity).setup().get()
        val webView = (visible(browser).first { it is WebFragment } as WebFragment).requireView().findViewById<android.webkit.WebView>(R.id.webView)
        val page = shadowOf(webView) as ShadowWebView
        // The page loaded into the WebView refers to closeWindowWithResult, the action the test
        // then sends through the bridge.
        assertTrue(page.lastLoadDataWithBaseURL.data.contains("closeWindowWithResult"))
        val bridge = page.getJavascriptInterface("App")
        // The bridge registered as "App" is called by reflection, as the page's script would call
        // it. The JSON carries the action closeWindowWithResult and a webViewResult holding a code
        // for the parser.
        bridge.javaClass.getMethod("receive", String::class.java).apply { isAccessible = true }.invoke(bridge,
            """{"action": "closeWindowWithResult", "payloadJson": {"webViewResult": {"code": "482913"}}}""")

        assertTrue(waitFor(20) { App.syncManager.getSyncState("tu-bergstadt") is SyncState.Success })
        // Handing the result on closes the browser screen.
        assertTrue(browser.isFinishing)
        assertTrue(linkedOnServer("tu-bergstadt"))
        assertTrue(stored(Course::class.java, "tu-bergstadt") > 0)
        // Its student card, which has no additional data, shows
        val cards = start(FragmentHostActivity::class.java, FragmentHostActivity.Params.StudentCards())
        // The student cards screen lists this account's programme, although the account has no
        // additional data.
        assertTrue(waitFor { "Bachelor Civil Engineering" in shownTexts(cards.window.decorView) })
    }

    @Test
    fun aLoginTheUniRefusesInASyncShowsInUniversitiesWhoseResolveActionSignsInAgain() {
        // The account is first linked and synced with its original password.
        signIn(openUniSignIn("uni-nordhafen"), "b7654321", "north-sea")
        assertTrue(waitFor(20) { App.syncManager.getSyncState("uni-nordhafen") is SyncState.Success })
        val message = "Your university did not accept your username and password."
        // Opens a fresh manage-linked-unis screen on each call, so each check sees the current
        // state.
        fun universities() = start(SettingsActivity::class.java, SettingsActivity.Params.ManageLinkedUnis).findViewById<RecyclerView>(R.id.recycler_view)

        // The uni changes the account's password; the next sync is refused
        @Suppress("UNCHECKED_CAST")
        val account = StandInServers.running.parser.accounts["uni-nordhafen"]!!.first { it["username"] == "b7654321" } as MutableMap<String, Any?>
        // The parser keeps its accounts per uni as maps; changing this map in place makes the uni
        // refuse the old password on the next login.
        account["password"] = "new-tide"
        try {
            // A forced, full, foreground sync logs in to the uni again, and that login is refused.
            App.syncManager.sync(forceFullSync = true, appIsInForeground = true, partial = false)
            assertTrue(waitFor(20) { App.syncManager.getSyncState("uni-nordhafen") is SyncState.Fail })
            val list = universities()
            // The texts shown in the list go into the failure message.
            assertTrue(shownTexts(list).toString(), shownTexts(list).any { message in it })

            // The row's resolve action opens the uni's sign-in through Home
            tapRow(list, 0)
            // Tapping the first row opens a menu dialog whose first entry must be "Sign in again";
            // its list is laid out so that the entry exists as a child view.
            val menu = (ShadowDialog.getLatestDialog() as MaterialDialog).getRecyclerView()
            menu.measure(0, 0); menu.layout(0, 0, 1000, 1000)
            assertEquals("Sign in again", shownTexts(menu.getChildAt(0)).first())
            menu.getChildAt(0).performClick()
            // The menu starts HomeActivity from the settings activity, and HomeActivity in turn
            // starts the host of SignInUniFragment.
            val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(list.context as SettingsActivity).nextStartedActivity).setup().get()
            val host = Robolectric.buildActivity(FragmentHostActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            assertTrue(waitFor { visible(host).any { it is SignInUniFragment && it.view != null } })
            signIn(host, "b7654321", "new-tide")

            assertTrue(waitFor(20) { App.syncManager.getSyncState("uni-nordhafen") is SyncState.Success })
            // After the new sign-in succeeds, a freshly opened list no longer shows the refusal
            // message.
            assertFalse(shownTexts(universities()).any { message in it })
        } finally {
            // Restoring the password lets later tests sign in with the original credentials.
            account["password"] = "north-sea"
        }
    }
}
