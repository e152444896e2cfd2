/*
 * Binds one terms-of-service row: it sets the text and the link label, underlines the label, and
 * opens the item's URL in a WebFragment (not in tabs) when the label is tapped.
 */
package com.selnera.studo.home.pro

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.home.WebFragment

class TermsOfServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val termsOfService: TextView = itemView.findViewById(R.id.textView)
    private val linkText: TextView = itemView.findViewById(R.id.btnMore)

    fun bind(item: TermsOfServiceItem) {
        termsOfService.text = item.termsOfService
        linkText.text = item.linkText
        // Adds the underline while keeping the other paint flags.
        linkText.paintFlags = linkText.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        linkText.setOnClickListener {
            // The context is taken from the clicked view at click time, so the holder keeps no
            // reference to it.
            it.context.let { context ->
                WebFragment.open(context, item.linkUrl, inTabs = false)
            }
        }
    }
}
