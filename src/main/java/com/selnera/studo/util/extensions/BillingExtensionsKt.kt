/*
 * Turns the purchase type into the product type string of the Play Billing library.
 */
package com.selnera.studo.util.extensions

import com.android.billingclient.api.BillingClient
import com.selnera.studo.app.payloads.ActionButton

/**
 * The billing library's product type of this purchase.
 */
fun ActionButton.Purchase.getProductType(): String = when (type) {
    // The when has no else, so a new PurchaseType must be mapped here.
    ActionButton.Purchase.PurchaseType.SUBSCRIPTION -> BillingClient.ProductType.SUBS
    ActionButton.Purchase.PurchaseType.ONE_TIME -> BillingClient.ProductType.INAPP
}
