/*
 * Wraps the Play Billing client in one shared object that queries prices and owned purchases,
 * launches purchase and subscription-change flows, and registers bought items with the backend.
 * Work that needs a connection goes through runOnConnected. That method runs the work at once when
 * the client is ready. Otherwise it starts a connection and queues the work until
 * onBillingSetupFinished drains the queue; failed setups notify the connection-failed listeners
 * instead. Purchase results reach onPurchasesUpdated, which registers purchases, restores
 * already-owned items or reports null to the one onPurchaseUpdateListener. The blocking query
 * helpers turn async callbacks into blocking calls with a semaphore, so they are only called
 * inside runAsync.
 */
package com.selnera.studo.home.pro

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.RegisterPurchaseResponse
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.backoffExponential
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toast
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.network.manager.HttpMethod
import com.selnera.studo.util.network.manager.Request
import com.selnera.studo.util.network.manager.executeBlocking
import java.util.Collections
import java.util.concurrent.Semaphore

object BillingClientHelper : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Swapped for a fresh instance when the service disconnects; every method reads this field
     * when it runs, so queued lambdas use whichever instance is current at that moment.
     */
    private var billingClient = newBillingClientInstance()


    /**
     * Registers this object as the purchase listener, so purchase results from every instance it
     * builds arrive in onPurchasesUpdated; pending purchases are enabled for one-time products
     * only.
     */
    private fun newBillingClientInstance() =
        BillingClient.newBuilder(App.instance)
            .setListener(this@BillingClientHelper)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()

    /**
     * Blocking call, must be run in background thread
     */
    private fun queryPurchasesBlocking(billingClient: BillingClient, productType: String): List<Purchase>? {
        // Written on the callback thread and read after acquire; the semaphore's release before
        // acquire makes the write visible to the waiting thread.
        var purchases: List<Purchase>? = null
        // Starts with zero permits, so acquire waits until the callback releases exactly once.
        val sem = Semaphore(0)

        val params = QueryPurchasesParams.newBuilder()
            .setProductType(productType)
            .build()
        billingClient.queryPurchasesAsync(params) { result, purchasesList ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                // A non-OK result returns null, so callers can tell a failed query from an empty
                // purchase list.
                purchases = null
            } else {
                purchases = purchasesList
            }
            sem.release()
        }
        sem.acquire()
        return purchases
    }

    /**
     * Cleared only after a successful setup; when setup fails, queued actions stay here and run on
     * a later successful connection.
     */
    private val actionsToPerformQueue = mutableListOf<() -> Unit>()
    private val onConnectionFailedListeners = mutableListOf<() -> Unit>()
    /**
     * Only one listener is held; setting a new one replaces the old, and it receives a success URL
     * or null.
     */
    private var onPurchaseUpdateListener: ((successUrl: String?) -> Unit)? = null

    /**
     * Blocking call, must be run in background thread
     */
    private fun querySkuDetailsBlocking(
        billingClient: BillingClient,
        queryProductDetailsParams: QueryProductDetailsParams,
    ): List<ProductDetails>? {
        var skuDetailsList: List<ProductDetails>? = null
        val sem = Semaphore(0)
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { result, list ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                // As in queryPurchasesBlocking, null means the query failed, while an empty list
                // means no product matched.
                skuDetailsList = null
            } else {
                skuDetailsList = list
            }
            sem.release()
        }
        sem.acquire()
        return skuDetailsList
    }

    /**
     * A ready client runs the action synchronously on the caller's thread. Otherwise a connection
     * starts only from DISCONNECTED, so repeated calls while already connecting queue their
     * actions without starting a second connection.
     */
    private fun runOnConnected(function: () -> Unit) {
        if (billingClient.isReady) {
            MbLog.info("Billing client connected.. Performing action.")
            function.invoke()
        } else {
            MbLog.info("Billing client not connected yet. Action added to the queue. (connectionState = ${billingClient.connectionState})")

            if (billingClient.connectionState == BillingClient.ConnectionState.DISCONNECTED) {
                billingClient.startConnection(this)
            }

            actionsToPerformQueue.add(function)
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                MbLog.info("Successfully setup in app purchase client.")

                // Queued actions run in the order they were added, on the setup callback's thread,
                // before the queue is emptied.
                actionsToPerformQueue.forEach {
                    MbLog.info("Performing action after successful billing client connection.")
                    it.invoke()
                }
                actionsToPerformQueue.clear()
            }

            // This branch neither runs the queue nor calls the failure listeners, so queued
            // actions wait for a later successful setup.
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                MbLog.info("User has not internet connection")
            }

            else -> {
                MbLog.info(billingResult.debugMessage + " (" + billingResult.responseCode + ")")
                MbLog.error("Failed to setup in app purchase client for ${BillingClientHelper::class.java.name}")

                onConnectionFailedListeners.forEach {
                    it.invoke()
                }
            }
        }
    }

    fun addOnConnectionFailedListener(onConnectionFailed: () -> Unit) {
        onConnectionFailedListeners.add(onConnectionFailed)
    }

    /**
     * Removal uses lambda equality, so the caller must pass the same instance it added.
     */
    fun removeOnConnectionFailedListener(onConnectionFailed: () -> Unit) {
        onConnectionFailedListeners.remove(onConnectionFailed)
    }

    override fun onBillingServiceDisconnected() {
        // The old client is dropped; the new one is unconnected, so the next runOnConnected call
        // starts a connection on it.
        billingClient = newBillingClientInstance()
        MbLog.info("Billing client disconnected.")
    }

    /**
     * OK and ITEM_ALREADY_OWNED return early and notify through their own callbacks; every other
     * code falls through to the null notification at the end.
     */
    override fun onPurchasesUpdated(responseCode: BillingResult, purchases: MutableList<Purchase>?) {
        when (responseCode.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    val skuList = purchases.map { it.getSku() }
                    MbLog.info("In app purchase finished: $skuList")

                    // The listener is called only after the backend registration succeeds, and
                    // successUrl passes through emptyToNull first.
                    sendPurchasesToBackend(purchases) { response ->
                        onPurchaseUpdateListener?.invoke(response.successUrl.emptyToNull())
                    }
                } else {
                    // OK with a null purchase list still reports null, on the UI thread like the
                    // failure paths.
                    runOnUiThread {
                        onPurchaseUpdateListener?.invoke(null)
                    }
                }
                return
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // An already-owned item is handled by re-registering every owned purchase; a null
                // response, meaning nothing is owned, passes null on.
                restoreTransactions { response ->
                    onPurchaseUpdateListener?.invoke(response?.successUrl.emptyToNull())
                }
                return
            }

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                MbLog.info("In app purchase failed due to billing issues.")
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                MbLog.info("User cancelled in app purchase.")
            }

            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.NETWORK_ERROR -> {
                MbLog.info("User has no internet connection.")
            }

            else -> {
                MbLog.info("In app purchase response debug message: ${responseCode.debugMessage}")
                MbLog.error("In app purchase failed. Response code: ${responseCode.responseCode}")
            }
        }

        runOnUiThread {
            onPurchaseUpdateListener?.invoke(null)
        }
    }

    /**
     * Expects each purchase to carry exactly one product ID; single() throws for zero or several.
     */
    fun Purchase.getSku(): String {
        return products.single()
    }

    fun setOnPurchaseUpdateListener(onPurchaseUpdateListener: ((successUrl: String?) -> Unit)?) {
        this.onPurchaseUpdateListener = onPurchaseUpdateListener
    }

    /**
     * Receives the formatted price for the product, or null if it could not be determined.
     */
    fun getFormattedPriceForSku(
        sku: String,
        productType: String = BillingClient.ProductType.SUBS,
        onCurrencyFetched: (String?) -> Unit,
    ) {
        // onCurrencyFetched is called directly from the query callback, without runOnUiThread.
        runOnConnected {
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(productType)
                            .build()
                    )
                )
                .build()

            billingClient.queryProductDetailsAsync(queryProductDetailsParams) { result, skuDetailsList ->
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    MbLog.info(result.debugMessage)
                    MbLog.error("Failed to query product details: $sku ($productType)")
                    onCurrencyFetched.invoke(null)
                    return@queryProductDetailsAsync
                }

                // singleOrNull yields null when no product, or more than one, matches the ID, and
                // both cases are reported as not found.
                val skuDetail = skuDetailsList.singleOrNull() { it.productId == sku }
                if (skuDetail == null) {
                    MbLog.info("Product not found: $sku ($productType)")
                    onCurrencyFetched.invoke(null)
                    return@queryProductDetailsAsync
                }
                val price = when (skuDetail.productType) {
                    BillingClient.ProductType.INAPP -> {
                        skuDetail.oneTimePurchaseOfferDetails?.formattedPrice
                    }

                    BillingClient.ProductType.SUBS -> {
                        // Uses the offer chosen for a null offerId, then its last pricing phase;
                        // with phases [free trial, recurring] this gives the recurring price
                        // string.
                        subscriptionOffer(skuDetail, null)?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice
                    }

                    else -> {
                        MbLog.info("Invalid product type: $productType")
                        MbLog.warning("Invalid product type")
                        null
                    }
                }
                if (price == null) {
                    MbLog.info("Pricing not found for product: $sku ($productType)")
                }

                onCurrencyFetched.invoke(price)
            }
        }
    }

    /**
     * Restores all active in app purchase subscriptions for this Google account (and in app purchases).
     */
    fun restoreTransactions(function: ((RegisterPurchaseResponse?) -> Unit)? = null) {
        runOnConnected {
            // Synchronized because the two query callbacks may add purchases at the same time.
            val activePurchases = Collections.synchronizedList(mutableListOf<Purchase>())
            // Starts at -1 so that acquire only succeeds after both queries released
            val sem = Semaphore(-1)
            runAsync {
                val inAppPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
                // The response code is ignored here, and whatever list arrives is added.
                billingClient.queryPurchasesAsync(inAppPurchasesParams) { _, purchasesList ->
                    activePurchases.addAll(purchasesList)
                    sem.release()
                }
                val subscriptionParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
                billingClient.queryPurchasesAsync(subscriptionParams) { _, purchasesList ->
                    activePurchases.addAll(purchasesList)
                    sem.release()
                }
                // Blocks only the runAsync worker until both callbacks have released.
                sem.acquire()

                // With no purchases the backend is not called, and the callback gets null on the
                // UI thread.
                if (activePurchases.isEmpty()) {
                    runOnUiThread {
                        function?.invoke(null)
                    }
                } else {
                    sendPurchasesToBackend(activePurchases) { response ->
                        function?.invoke(response)
                    }
                }
            }

        }
    }

    private fun sendPurchasesToBackend(activePurchases: List<Purchase>, function: (RegisterPurchaseResponse) -> Unit) {
        // Only PURCHASED items are sent, so pending purchases are left out; if none qualify, an
        // empty list is still posted.
        val purchaseMaps = activePurchases
            .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            .map {
                mapOf(
                    "token" to it.purchaseToken,
                    "sku" to it.getSku()
                )
            }

        val url = "${App.STUDO_BACKEND}/api/v1/purchase/register/android"
        // The block returns false when the body is missing or fails verification, and true once
        // the callback is posted.
        backoffExponential {
            val response = executeBlocking<RegisterPurchaseResponse>(
                request = Request(url) {
                    setBody(mapOf("purchases" to purchaseMaps))
                },
                method = HttpMethod.post,
            )?.body
            // A response whose rawClientSettingsUpdate does not pass verifyResponse for this URL
            // counts the same as no response.
            if (response == null || !App.networkDispatcher.verifyResponse(response.rawClientSettingsUpdate, url)) {
                return@backoffExponential false
            }

            runOnUiThread {
                function(response)
            }
            return@backoffExponential true
        }
    }

    fun launchBillingFlow(
        activity: MbActivity,
        sku: String,
        oldSku: String?,
        skuType: String,
        offerId: String? = "freetrial",
    ) {
        // Throws IllegalStateException when an old SKU is given for a one-time product, since only
        // subscriptions can be replaced.
        check(!(oldSku != null && skuType == BillingClient.ProductType.INAPP)) {
            "Old sku is supported for Subscriptions only!"
        }

        // On the Windows subsystem an info dialog is shown and the method returns before
        // connecting; the purchase listener is not notified.
        if (MbSysinfo.isWindowsSubsystemForAndroid) {
            val headline = activity.getString(R.string.pro_upgrade_windows_subsystem_headline, MbSysinfo.appName)
            val text = activity.getString(R.string.pro_upgrade_windows_subsystem_text, MbSysinfo.appName)

            DialogManager.showInfo(activity, headline, text)
            return
        }

        runOnConnected {
            // Runs in the background because the two query helpers below block.
            runAsync {
                MbLog.info("Launching billing flow for sku: $sku (skuType: $skuType, oldSku: $oldSku, offerId: $offerId)")

                val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        listOf(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(sku)
                                .setProductType(skuType)
                                .build()
                        )
                    )
                    .build()
                val skuDetailList = querySkuDetailsBlocking(billingClient, queryProductDetailsParams)
                // Only the first product is used. An offer token is set only when
                // subscriptionOffer finds an offer; one-time products have no subscription offers,
                // so they get none.
                val skuDetail = skuDetailList?.firstOrNull()?.let {
                    val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                    builder.setProductDetails(it)

                    subscriptionOffer(it, offerId)?.let {
                        it.offerToken?.let { it1 ->
                            builder.setOfferToken(it1)

                        }
                    }
                    builder.build()
                }

                // When the product lookup fails, the user sees a toast and the listener gets null,
                // both on the UI thread.
                if (skuDetail == null) {
                    MbLog.info("Sku: $sku")
                    MbLog.error("Sku details was null!")
                    runOnUiThread {
                        toast(activity, R.string.basic_unknownError)
                        onPurchaseUpdateListener?.invoke(null)
                    }
                    return@runAsync
                }

                val oldPurchase = if (oldSku != null) {
                    // Finds the owned purchase of the same type whose product is oldSku and
                    // replaces it without proration; a missing token also yields null.
                    queryPurchasesBlocking(billingClient, skuType)?.firstOrNull { it.getSku() == oldSku }?.let {
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(it.purchaseToken ?: return@let null)
                            .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITHOUT_PRORATION)
                            .build()
                    }
                } else {
                    null
                }

                // When oldSku is set but its purchase isn't found, the flow stops instead of
                // starting a purchase that replaces nothing.
                if (oldSku != null && oldPurchase == null) {
                    MbLog.info("Old sku: $oldSku")
                    MbLog.error("Purchase history for query failed")
                    runOnUiThread {
                        toast(activity, R.string.basic_unknownError)
                        onPurchaseUpdateListener?.invoke(null)
                    }
                    return@runAsync
                }

                val flowParams = BillingFlowParams.newBuilder().apply {
                    setProductDetailsParamsList(listOf(skuDetail))
                    if (oldSku != null && oldPurchase != null) {
                        setSubscriptionUpdateParams(oldPurchase)
                    }
                }.build()

                // Launched on the UI thread; the result arrives later in onPurchasesUpdated.
                runOnUiThread {
                    billingClient.launchBillingFlow(activity, flowParams)
                }
            }
        }
    }

    /**
     * Prefers the offer whose ID matches, falling back to the single offer with no ID. With offers
     * ["freetrial", null], "freetrial" picks the trial, and "intro" falls back to the null-ID base
     * offer. If several offers have no ID and nothing matched, the result is null.
     */
    private fun subscriptionOffer(skuDetail: ProductDetails, offerId: String?) = skuDetail.subscriptionOfferDetails?.firstOrNull { it.offerId == offerId }
        ?: skuDetail.subscriptionOfferDetails?.singleOrNull { it.offerId == null }
}
