package com.selnera.studo.home.settings.mail.infosDetails

import com.mikepenz.iconics.typeface.IIcon

/**
 * The rows of the details of one mail account.
 */
sealed class MailInfoDetail : MailInfoDetailAdapter.MailInfoItem {

    /**
     * A section title, with an icon button when [action] is set.
     */
    class HeaderItem(val title: String, val action: HeaderActionItem? = null) : MailInfoDetail() {
        class HeaderActionItem(val icon: IIcon, val action: () -> Unit)
    }

    /**
     * A named value, with an optional hint below it.
     */
    class InfoItem(val name: String, val data: String, val subtitle: String? = null) : MailInfoDetail()

    /**
     * A tappable row in [fontColor] with an optional [explanation].
     */
    class ActionItem(
        val name: String,
        val explanation: String?,
        val fontColor: Int,
        val onMailInfoDetailActionClicked: () -> Unit,
    ) : MailInfoDetail()
}
