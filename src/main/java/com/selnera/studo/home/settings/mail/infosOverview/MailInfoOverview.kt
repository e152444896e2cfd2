package com.selnera.studo.home.settings.mail.infosOverview

/**
 * The rows of the list of mail accounts.
 */
sealed class MailInfoOverview {

    /**
     * One mail account. In diagnose mode ([isMailDiagnose]) the row is a choice, checked when
     * [isSelected].
     */
    class InfoItem(
        val uniName: String,
        val emailAddress: String,
        val systemName: String,
        val mailAccountId: String,
        val isMailDiagnose: Boolean,
        val isSelected: Boolean,
    ) : MailInfoOverview()
}
