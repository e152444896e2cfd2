/*
 * Binds one mail-account row of the settings mail overview list. The holder looks up its views
 * once in the constructor and fills them from an InfoItem on each bind call. A click on the row,
 * or in diagnose mode on its radio button, passes the item's mailAccountId to the optional
 * callback. In diagnose mode a radio button showing isSelected replaces the right arrow, and a
 * blank university or system name hides its text view.
 */
package com.selnera.studo.home.settings.mail.infosOverview

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible

class MailInfoOverviewSingleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val parent = itemView.findViewById<FrameLayout>(R.id.mailInfoOverview_singleParent)
    private val title = itemView.findViewById<TextView>(R.id.mailInfoOverview_singleTitle)
    private val emailAddress = itemView.findViewById<TextView>(R.id.mailInfoOverview_emailAddress)
    private val subtitle = itemView.findViewById<TextView>(R.id.mailInfoOverview_subtitle)
    private val selectButton = itemView.findViewById<RadioButton>(R.id.mailInfoOverview_selectButton)
    private val arrowRight = itemView.findViewById<ImageView>(R.id.mailInfoOverview_arrowRight)

    /**
     * Holders are recycled, so each branch sets visibility in both directions: a view hidden for
     * one item has to be shown again for the next. With a null callback, clicks do nothing.
     */
    fun bind(infoItem: MailInfoOverview.InfoItem, onItemClicked: ((String) -> Unit)?) {
        parent.setOnClickListener {
            onItemClicked?.invoke(infoItem.mailAccountId)
        }

        if (infoItem.isMailDiagnose) {
            arrowRight.gone()
            selectButton.visible()
            selectButton.isChecked = infoItem.isSelected

            selectButton.setOnClickListener {  onItemClicked?.invoke(infoItem.mailAccountId) }
        } else {
            arrowRight.visible()
            selectButton.gone()
        }

        // Names made only of whitespace also count as blank and hide the view.
        if (infoItem.uniName.isBlank()) {
            title.gone()
        } else {
            title.visible()
            title.text = infoItem.uniName
        }

        emailAddress.text = infoItem.emailAddress

        if (infoItem.systemName.isBlank()) {
            subtitle.gone()
        } else {
            subtitle.visible()
            subtitle.text = infoItem.systemName
            subtitle.setTextColor(R.color.textBlackAlpha40.getColor())
            subtitle.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
            subtitle.setSingleLine()
            subtitle.ellipsize = TextUtils.TruncateAt.END
        }
    }
}
