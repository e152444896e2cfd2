/*
 * Binds one action row of the mail info detail list. A click on the row's frame calls the item's
 * action, the title shows the item's name in its font colour, and the subtitle appears only when
 * an explanation exists.
 */
package com.selnera.studo.home.settings.mail.infosDetails

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible

internal class MailInfoDetailActionItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val parent = view.findViewById<View>(R.id.mailActionParent) as FrameLayout
    private val title = view.findViewById<View>(R.id.title) as TextView
    private val subtitle = view.findViewById<View>(R.id.mailActionSubtitle) as TextView


    fun bind(actionItem: MailInfoDetail.ActionItem) {
        // The click listener is replaced on every bind, so a recycled holder calls only its
        // current item.
        parent.setOnClickListener {
            actionItem.onMailInfoDetailActionClicked()
        }

        title.text = actionItem.name
        title.setTextColor(actionItem.fontColor)

        // Both branches set visibility because holders are reused, and a row bound earlier with an
        // explanation would otherwise keep showing its subtitle.
        if (actionItem.explanation == null) {
            subtitle.gone()
        } else {
            subtitle.visible()
            subtitle.text = actionItem.explanation
        }
    }
}
