/*
 * Drives the pro screen by routing purchase, restore, voucher, invite and cancel actions to
 * BillingClientHelper, ProNetworkCalls and the view. Construction registers a connection-failure
 * listener and a purchase-update callback on the shared BillingClientHelper. For users who are not
 * pro and have no demo code, it also restores transactions once. detachView removes both
 * registrations, so it has to run before the presenter is dropped. sync reloads settings from the
 * backend on a background thread after a delay and reports on the UI thread. The shouldSync flag,
 * set when the cancel page opens, lets one later non-forced sync go through.
 */
package com.selnera.studo.home.pro

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.network.manager.HttpMethod
import com.selnera.studo.util.network.manager.Request
import com.selnera.studo.util.network.manager.executeBlocking
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runDelayed
import com.selnera.studo.util.runOnUiThread

class ProScreenPresenter<V : ProScreenContract.View, M : ProScreenContract.Model>(model: M) :
    ProScreenContract.Presenter<V, M>(model) {

    /**
     * Set when the cancel-subscription page opens. The next sync reads it and clears it, so a
     * non-forced sync after that page runs only once.
     */
    private var shouldSync = false

    /**
     * Wrapped in runOnUiThread so the dialog is shown on the UI thread, whatever thread the helper
     * calls this from.
     */
    private val onConnectionFailedListener: () -> Unit = {
        runOnUiThread {
            view?.showDialog(
                title = App.instance.getString(R.string.generic_error_title),
                text = App.instance.getString(R.string.generic_error_text),
            )
        }
    }

    /**
     * Dismisses the loading dialog that purchasePro or subscribePro opened. A non-null campaign id
     * is passed to openUrl unchanged.
     */
    private val onPurchaseUpdate: (String?) -> Unit = { campaignId ->
        view?.refreshProScreen()
        view?.scrollToTop()

        view?.dismissDialog()

        if (campaignId != null) {
            view?.openUrl(campaignId)
        }
    }

    init {
        BillingClientHelper.apply {
            addOnConnectionFailedListener(onConnectionFailedListener)
            setOnPurchaseUpdateListener(onPurchaseUpdate)
        }

        // Pro users and demo-code users skip the automatic restore. A null result leaves the
        // screen unrefreshed, but the indicator is still hidden.
        if (!App.settings.isPro && App.settings.demoCode == null) {
            view?.showLoadingIndicator()
            BillingClientHelper.restoreTransactions { success ->
                if (success != null) {
                    view?.refreshProScreen()
                }
                view?.hideLoadingIndicator()
            }
        }
    }

    override fun cancelSubscription(context: Context) {
        val cancelSubscriptionUrl = model.cancelSubscriptionUrl
        // A null or empty URL only logs an error. Nothing opens and shouldSync stays unchanged.
        if (!cancelSubscriptionUrl.isNullOrEmpty()) {
            shouldSync = true
            WebFragment.open(
                context = context,
                url = cancelSubscriptionUrl,
                inTabs = false
            )
        } else {
            MbLog.error("Cancel subscription button triggered, but no cancel url available!")
        }
    }

    override fun detachView() {
        BillingClientHelper.apply {
            removeOnConnectionFailedListener(onConnectionFailedListener)
            setOnPurchaseUpdateListener(null)
        }
        super.detachView()
    }

    override fun enterInviteLink() {
        view?.showEnterInviteLinkDialog()
    }

    override fun enteredInviteLink(link: String) {
        ProNetworkCalls.enteredInviteLink(link) { result ->
            sync(true, true) {
                view?.showDialog(
                    result?.title ?: App.instance.getString(R.string.generic_error_title),
                    result?.content ?: App.instance.getString(R.string.invite_friends_note)
                )
            }
        }
    }

    override fun inviteFriends() {
        view?.showInviteDialog(App.settings.inviteFriendsUrl)
        App.analytics.trackReferralShareClick()
    }

    override fun purchasePro(activity: MbActivity, sku: String) {
        view?.showLoadingDialog()

        BillingClientHelper.launchBillingFlow(
            activity = activity,
            sku = sku,
            oldSku = null,
            skuType = BillingClient.ProductType.INAPP
        )
    }

    override fun redeemVoucher(code: String) {
        ProNetworkCalls.validateProVoucherCode(code) { result ->
            view?.showVoucherResponse(result)
        }
    }

    override fun restoreTransactions() {
        view?.showLoadingDialog()
        BillingClientHelper.restoreTransactions {
            view?.refreshProScreen()
            view?.scrollToTop()

            view?.dismissDialog()

            // The screen is refreshed in either case. A null result then also shows the generic
            // error title with the thank-you text.
            if (it == null) {
                view?.showDialog(
                    title = App.instance.getString(R.string.generic_error_title),
                    text = App.instance.getString(R.string.generic_thank_you_text),
                )
            }
        }
    }

    override fun subscribePro(activity: MbActivity, sku: String) {
        view?.showLoadingDialog()

        // Unlike purchasePro, this passes the last known subscription id as oldSku and uses the
        // SUBS product type.
        BillingClientHelper.launchBillingFlow(
            activity = activity,
            sku = sku,
            oldSku = App.settings.proScreen?.lastProSubscriptionId,
            skuType = BillingClient.ProductType.SUBS
        )
    }

    override fun sync(force: Boolean, useDialog: Boolean, delayMs: Long, onFinished: (() -> Unit)?) {
        // Without force, this runs only when shouldSync is set. The flag is cleared before the
        // request starts, so a second non-forced call made meanwhile returns early.
        if (!force && !shouldSync) return

        shouldSync = false

        if (useDialog) {
            view?.showLoadingDialog()
        } else {
            view?.showLoadingIndicator()
        }

        runDelayed(delayMs) {
            runAsync {
                val url = "${App.STUDO_BACKEND}/api/v1/settings/getLatest"
                val networkRequest = Request(url)
                val webResponse = networkRequest.executeBlocking(HttpMethod.get, String::class)
                val responseString = webResponse?.body

                // responseString is null when executeBlocking returned no response, and
                // verifyResponse decides success from it.
                val success = App.networkDispatcher.verifyResponse(responseString, url)

                runOnUiThread {
                    // Both are cleared because useDialog decided which loading UI was shown.
                    view?.dismissDialog()
                    view?.hideLoadingIndicator()

                    if (success) {
                        MbLog.debug("pro sync successful")
                        view?.refreshProScreen()
                        view?.scrollToTop()
                    } else {
                        MbLog.debug("pro sync failed")
                        view?.showDialog(
                            title = App.instance.getString(R.string.already_purchased_title),
                            text = App.instance.getString(R.string.invite_friends_note)
                        ) {
                            // The dialog's callback retries with force = true, which bypasses
                            // shouldSync and uses the defaults for the other parameters.
                            sync(force = true)
                        }
                    }
                    // onFinished runs on the UI thread after both success and failure.
                    onFinished?.invoke()
                }
            }
        }
    }
}
