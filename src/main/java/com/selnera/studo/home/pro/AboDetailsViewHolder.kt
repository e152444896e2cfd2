/*
 * Binds a subscription-details row: the description is rendered from HTML, and a cancel button is
 * shown only when the item carries cancel text. A click reports ButtonAction.CANCEL to the
 * adapter's callback, with no deeplink or SKU.
 */
package com.selnera.studo.home.pro

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.htmlToSpanned

class AboDetailsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(item: AboDetailsItem, onActionClick: ((ButtonAction, String?, String?) -> Unit)?) {
        val descriptionTextView = itemView.findViewById<TextView>(R.id.description)
        descriptionTextView.text = item.description.htmlToSpanned()

        val cancelButton = itemView.findViewById<TextView>(R.id.buttonResetAgreement)
        // Both branches set visibility because a recycled holder may still show the button from an
        // earlier item.
        if (item.cancelText == null) cancelButton.visibility = View.GONE else {
            cancelButton.visibility = View.VISIBLE
            cancelButton.text = item.cancelText
            cancelButton.setOnClickListener {
                onActionClick?.invoke(
                    ButtonAction.CANCEL,
                    null,
                    null
                )
            }
        }
    }
}
