/*
 * Binds a header row of the mail info detail list. It shows the header's title and, only when the
 * item has an action, a button with that action's icon at 16dp in the secondary text colour.
 * Clicking the button runs the action.
 */
package com.selnera.studo.home.settings.mail.infosDetails

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.utils.colorRes
import com.mikepenz.iconics.utils.sizeDp
import com.selnera.studo.R
import com.selnera.studo.util.mb.extensions.gone
import com.selnera.studo.util.mb.extensions.visible

internal class MailInfoDetailItemHolder(view: View): RecyclerView.ViewHolder(view) {
    private val headerTitle = view.findViewById<View>(R.id.title) as TextView
    private val headerAction = view.findViewById<View>(R.id.header_action) as ImageButton

    fun bind(item: MailInfoDetail.HeaderItem) {
        headerTitle.text = item.title

        // Both branches set the button's visibility because holders are reused, and a header
        // without an action must not keep a previous button.
        if (item.action != null) {
            headerAction.visible()
            // A new drawable is built on every bind, taking the icon from the current item.
            headerAction.setImageDrawable(IconicsDrawable(itemView.context, item.action.icon).apply {
                colorRes = R.color.textColorSecondary
                sizeDp = 16
            })
            // The listener is replaced on each bind, so it always runs the current item's action.
            headerAction.setOnClickListener {
                item.action.action()
            }
        } else {
            headerAction.gone()
        }
    }
}
