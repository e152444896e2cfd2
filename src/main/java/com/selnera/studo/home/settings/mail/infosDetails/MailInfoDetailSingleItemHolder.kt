/*
 * Shows one mail-info detail row in a RecyclerView item, with a title, a data line and an optional
 * subtitle taken from a MailInfoDetail.InfoItem.
 */
package com.selnera.studo.home.settings.mail.infosDetails

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.color
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible

class MailInfoDetailSingleItemHolder(
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {
    private val title: TextView = itemView.findViewById(R.id.title)
    private val data: TextView = itemView.findViewById(R.id.data)
    private val subtitle: TextView = itemView.findViewById(R.id.subtitle)

    fun bind(infoItem: MailInfoDetail.InfoItem) {
        title.text = infoItem.name
        data.text = infoItem.data
        // Text color, compound drawables and ellipsizing are set on every bind, so whatever a
        // reused view held before is replaced.
        data.setTextColor(R.color.allFgDefault.color)
        data.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        data.ellipsize = TextUtils.TruncateAt.END
        // A null subtitle hides its view; otherwise the view is made visible again, because a
        // recycled holder may have been hidden.
        if (infoItem.subtitle == null) {
            subtitle.gone()
        } else {
            subtitle.visible()
            subtitle.text = infoItem.subtitle
        }
    }
}
