/*
 * Exercises the pro screen and its entry points: the go-pro prompt a pro-only feature shows, the
 * drawer's Pro item, the store buttons with their prices, vouchers, invite links, purchases and
 * the referral reward. Screens come up as FragmentHostActivity instances built from the intents
 * the app started, and buttons() gathers the action buttons from the list's rows so tests can tap
 * them by label. Results are read from shown dialogs, the requests the backend received and
 * App.settings. friendEnters plays a second account over plain HTTP against the same backend to
 * accept an invite for the signed-in user.
 */
package com.selnera.studo.home.pro

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.gson.JsonParser
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.openDrawerItem
import com.selnera.studo.app.openTab
import com.selnera.studo.app.rows
import com.selnera.studo.app.signInDemo
import com.selnera.studo.app.start
import com.selnera.studo.app.views
import com.selnera.studo.app.waitFor
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.home.mail.MailOverviewFragment
import com.selnera.studo.stubs.BackendStandIn.Companion.str
import com.selnera.studo.stubs.StandInServers
import com.selnera.studo.sync.SyncState
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.net.HttpURLConnection
import java.net.URL

/** The pro screen from the backend's settings, the go-pro prompt, purchases and the referral reward. */
@RunWith(RobolectricTestRunner::class)
class ProFragmentTest {
    /**
     * The running backend; its received list of path-and-body pairs lets tests count and inspect
     * the calls the app made.
     */
    private val backend = StandInServers.running.backend

    @Before
    fun signIn() {
        // Every test in this class runs signed in to the demo account.
        signInDemo()
    }

    /**
     * Walks each row's buttons_holder and takes the actionButton inside every child, in list
     * order; rows with no holder are skipped.
     */
    private fun buttons(activity: Activity): List<Button> = rows(activity.findViewById<RecyclerView>(R.id.recyclerView))
        .mapNotNull { it.findViewById<View>(R.id.buttons_holder) as? android.view.ViewGroup }
        .flatMap { holder -> (0 until holder.childCount).map { holder.getChildAt(it).findViewById<Button>(R.id.actionButton) } }

    /** Whether a dialog saying [text] was shown. */
    private fun shown(text: String) = waitFor {
        // Scans all dialogs shown so far, not only the latest, for a message view with exactly
        // this text; waitFor retries until one appears.
        ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message)?.text?.toString() == text }
    }

    /**
     * Types into the input field of the most recent dialog and returns the dialog, so the caller
     * can press its buttons.
     */
    private fun enter(text: String): MaterialDialog = (ShadowDialog.getLatestDialog() as MaterialDialog).also { it.getInputField().setText(text) }

    @Test
    fun aProFeatureAsksToGoProAndGetProOpensTheProScreen() {
        // Search on the mail tab is a pro feature, so focusing it brings up the go-pro dialog.
        val home = openTab<MailOverviewFragment>("mail").first
        home.requestSearchViewFocus()
        ShadowLooper.idleMainLooper()
        assertTrue(shown(home.getString(R.string.go_pro_description_mail)))
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()

        // Skips any other activities the home screen started until it reaches the one with GoPro
        // params. If none is queued, the sequence ends at null and first throws.
        val next = generateSequence { shadowOf(home).nextStartedActivity }.first { it.getParcelableExtra<FragmentHostActivity.Params>(MbActivity.PARAMS) == FragmentHostActivity.Params.GoPro }
        val pro = Robolectric.buildActivity(FragmentHostActivity::class.java, next).setup().get()
        // The voucher button appears once the pro screen has loaded its buttons.
        assertTrue(waitFor { buttons(pro).any { it.text.toString() == "Redeem a voucher" } })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun onAPhoneTheProScreensLastButtonFromTheDrawerLiesWithinTheScreenAndOpensItsDialog() {
        // The qualifiers above give a 411 by 891 dp phone screen, so the test can check that the
        // last button fits on it.
        val home = start(HomeActivity::class.java)
        openDrawerItem(home, "Pro")
        // The drawer's Pro item starts the pro screen, which is built here from the next started
        // intent.
        val pro = Robolectric.buildActivity(FragmentHostActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Swiped up to the list's end: the last button lies whole within the screen
        val list = pro.findViewById<RecyclerView>(R.id.recyclerView)
        fun buttonsShown() = views(list).filterIsInstance<Button>()
        // Each try scrolls down by one list height and checks whether the last laid-out button is
        // Restore purchases, which means the end of the list is in view.
        assertTrue(waitFor { list.scrollBy(0, list.height); buttonsShown().lastOrNull()?.text?.toString() == "Restore purchases" })
        val last = buttonsShown().last()
        val onScreen = Rect()
        // The visible rect matches the button's full size only when no part of it is clipped by
        // the screen or the list.
        assertTrue(last.getGlobalVisibleRect(onScreen) && onScreen.width() == last.width && onScreen.height() == last.height)
        last.performClick()
        // Restore with nothing to restore still shows the thank-you dialog.
        assertTrue(shown(pro.getString(R.string.generic_thank_you_text)))
    }

    @Test
    fun theStoreShowsItsPriceAndAnswersUnpaidAndVouchersAndUnknownInviteLinksGrantNothing() {
        // Baseline count of purchase registrations; the end of the test checks that none were
        // added.
        val registered = backend.received.count { it.first == "/api/v1/purchase/register/android" }
        val pro = start(FragmentHostActivity::class.java, FragmentHostActivity.Params.GoPro)
        fun tap(title: String) = buttons(pro).first { it.text.toString() == title }.performClick()
        // The server's subscribe and buy buttons with the store's prices
        assertTrue(waitFor { buttons(pro).map { it.text.toString() }.containsAll(listOf("Subscribe for €2.99 a month", "Buy once for €29.99")) })

        // An unknown voucher is sent to the backend, and the app answers with the unknown-voucher
        // message.
        tap("Redeem a voucher")
        enter("FREE-PRO").getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(shown(pro.getString(R.string.dialogManager_voucher_unknown)))
        assertTrue(backend.received.any { it.first == "/api/v1/voucher/redeem" && "FREE-PRO" in it.second })
        tap("Redeem a voucher")
        // With an empty field the confirm button stays disabled, so nothing can be sent; the
        // dialog is then dismissed by hand.
        assertFalse(enter("").getActionButton(WhichButton.POSITIVE).isEnabled)
        ShadowDialog.getLatestDialog().dismiss()

        tap("Enter an invite link")
        // An invite link on the backend's host that names no known user makes the app show the
        // backend's not-known message word for word.
        enter(backend.baseUrl + "/invite/nobody").getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(shown("This invite link is not known. Please check the link and try again."))

        // Subscribe and buy once: the store's purchase screen is left unpaid and the loading dialog closes
        for (position in 0..1) {
            // Positions 0 and 1 are the subscribe and buy-once buttons. Each opens the store flow,
            // which comes back unpaid, and the loading dialog must then close.
            buttons(pro)[position].performClick()
            assertTrue(waitFor { !ShadowDialog.getLatestDialog().isShowing })
        }
        // Restore finds no purchase and says thank you all the same
        tap("Restore purchases")
        assertTrue(shown(pro.getString(R.string.generic_thank_you_text)))
        // Neither pro nor any registration call follows from an unpaid flow or an empty restore.
        assertFalse(App.settings.isPro)
        assertEquals(registered, backend.received.count { it.first == "/api/v1/purchase/register/android" })
    }

    @Test
    fun aPaidPurchaseIsRegisteredWithTheBackend() {
        // Set by the test alone: the store's account holds a paid subscription
        BillingClient.ownedPurchases += Purchase("""{"productId":"pro_monthly","purchaseToken":"paid-token","purchaseState":0}""", "")
        // The finally block clears the owned purchases, so later tests in the same process see an
        // empty store account.
        try {
            val pro = start(FragmentHostActivity::class.java, FragmentHostActivity.Params.GoPro)
            // The restore button appears once the pro screen has loaded its buttons.
            assertTrue(waitFor { buttons(pro).any { it.text.toString() == "Restore purchases" } })
            buttons(pro).first { it.text.toString() == "Restore purchases" }.performClick()
            // The registration request body must carry both the purchase token and the product id
            // of the owned purchase.
            assertTrue(waitFor { backend.received.any { it.first == "/api/v1/purchase/register/android" && "paid-token" in it.second && "pro_monthly" in it.second } })
            // The backend cannot verify it with the store and grants no pro
            assertFalse(waitFor(2) { App.settings.isPro })
        } finally {
            BillingClient.ownedPurchases.clear()
        }
    }

    /** A friend on another phone: signs in with a demo code and enters [link]; returns the backend's answer. */
    private fun friendEnters(link: String): String {
        // Sends body as JSON in a POST, adds the session-token header only when a token is given,
        // and returns the response text. HttpURLConnection throws on an error status, which fails
        // the test.
        fun post(path: String, body: JSONObject, token: String? = null) = (URL(backend.baseUrl + path).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            token?.let { setRequestProperty("session-token", it) }
            outputStream.use { it.write(body.toString().toByteArray()) }
            inputStream.reader().readText()
        }
        // A demo login for the second account yields the session token that the invite request
        // needs.
        val token = JsonParser.parseString(post("/api/v1/auth/demoLogin", JSONObject().put("code", "DEMO-2026"))).asJsonObject.str("studoSessionToken")
        return post("/api/v1/pro/enterInviteLink", JSONObject().put("link", link), token)
    }

    @Test
    fun anAcceptedInviteShowsTheRewardOnceThenTheProScreen() {
        // The friend enters the signed-in user's own invite link from App.settings, and the
        // backend's reply must say the invite was accepted.
        assertTrue("Invite accepted" in friendEnters(App.settings.inviteFriendsUrl))
        // The app's next sync fetches the settings (after the one it may be running)
        waitFor(30) { App.syncManager.getSyncState() !is SyncState.Syncing }
        // Forced after any running sync has ended, so a fresh sync fetches the settings with the
        // reward flag.
        App.syncManager.sync(forceFullSync = true, appIsInForeground = true, partial = false)
        assertTrue(waitFor(10) { App.settings.shouldShowReferralReward })

        val home = start(HomeActivity::class.java)
        // Starting home opens the referral reward screen, taken from the next started intent.
        val reward = Robolectric.buildActivity(FragmentHostActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // The reward text is formatted with the voucher month count from the settings.
        assertEquals(reward.getString(R.string.referral_reward_content, App.settings.voucherProMonths), reward.findViewById<TextView>(R.id.content).text.toString())
        reward.findViewById<View>(R.id.accept).performClick()
        // Accepting leads on to the pro screen and closes the reward, without granting pro by
        // itself.
        assertEquals(FragmentHostActivity.Params.GoPro, shadowOf(reward).nextStartedActivity.getParcelableExtra<FragmentHostActivity.Params>(MbActivity.PARAMS))
        assertTrue(reward.isFinishing)
        assertFalse(App.settings.isPro)

        // A second start of home opens nothing, so the reward is shown only once.
        assertNull(shadowOf(start(HomeActivity::class.java)).nextStartedActivity)
    }
}
