/*
 * Builds a column of pro-screen action buttons, one inflated layout per button, picking a filled
 * or flat layout from the button style. Buttons tied to a store SKU start with a spinner and get
 * their text once the billing helper returns a localized price, which is put into the title.
 * Buttons without a SKU show their title at once. Every button reports its action, deeplink and
 * SKU to the callback handed in by the adapter.
 */
package com.selnera.studo.home.pro

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient

import com.selnera.studo.R
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible
import com.selnera.studo.util.runOnUiThread

class ButtonsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val buttonsHolder = itemView.findViewById<LinearLayout>(R.id.buttons_holder)

    fun bind(item: ButtonsItem, onActionClick: ((ButtonAction, String?, String?) -> Unit)?) {
        // Removes buttons from a previous bind so a recycled holder does not show them twice.
        buttonsHolder.removeAllViews()
        item.buttons.forEach { proButton ->
            val layoutId =
                if (proButton.style == ButtonStyle.FILL) R.layout.proscreen_button_filled else R.layout.proscreen_button_flat
            val layout = LayoutInflater.from(itemView.context).inflate(layoutId, null) as FrameLayout

            val button: Button = layout.findViewById(R.id.actionButton)
            val progressBar: ProgressBar = layout.findViewById(R.id.progressBar)
            // The spinner starts visible and each branch below hides it; the SKU branch hides it
            // only after the price lookup answers.
            progressBar.visible()

            // Get formatted price for SKU (only on release builds on real devices)
            if (proButton.androidSku != null && (MbSysinfo.isEmulator || !MbSysinfo.isReleaseBuild)) {
                // On emulators and non-release builds a SKU button shows the not-available text
                // and billing is never queried.
                button.text = ContextCompat.getString(itemView.context, R.string.pro_title_not_available)
                progressBar.gone()
            } else if (proButton.androidSku != null) {
                // BUY purchases a one-time product (ProScreenPresenter.purchasePro), the others subscribe
                val productType = if (proButton.action == ButtonAction.BUY) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS
                BillingClientHelper.getFormattedPriceForSku(proButton.androidSku, productType) { formattedPrice ->
                    runOnUiThread {
                        if (formattedPrice != null) {
                            // For example, the title "Buy for {{PRICE_PLACEHOLDER}}" with price
                            // "€4.99" becomes "Buy for €4.99"; a title without the placeholder is
                            // shown unchanged.
                            button.text =
                                proButton.title.replace("{{PRICE_PLACEHOLDER}}", formattedPrice)
                        } else {
                            button.text = ContextCompat.getString(itemView.context, R.string.pro_title_not_available)
                            MbLog.error("Failed to get formattedPrice for sku: ${proButton.androidSku}")
                        }
                        progressBar.gone()
                    }
                }
            } else {
                button.text = proButton.title
                progressBar.gone()
            }

            // With a null callback the click does nothing.
            button.setOnClickListener {
                onActionClick?.invoke(
                    proButton.action,
                    proButton.deeplink,
                    proButton.androidSku
                )
            }
            buttonsHolder.addView(layout)
        }
    }
}
