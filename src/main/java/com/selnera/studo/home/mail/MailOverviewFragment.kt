package com.selnera.studo.home.mail

import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.mb.extensions.toValiDate
import java.util.Date

/**
 * Code -1 maps to a sync error, 3 to an authentication error, and any other code to a server
 * error.
 */
fun MailAccountCredential.getSyncErrorMessage(): String {
    val errorMessage = when (lastUnsuccessfulSyncErrorCode) {
        -1 -> App.getInstance().getString(R.string.mail_sync_error)
        3 -> App.getInstance().getString(R.string.mail_authentication_error)
        else -> App.getInstance().getString(R.string.mail_server_error)
    }

    // lastSuccessfulSync is in epoch milliseconds.
    val lastSync = Date(lastSuccessfulSync)
    return when {
        // A sync earlier today shows only the time.
        lastSync.toValiDate() == Date().toValiDate() -> {
            App.getInstance().getString(
                    R.string.mail_synerror_today,
                    errorMessage,
                    lastSync.toString("HH:mm")
            )
        }
        // A value of exactly 1 gets the message with no time or date. This is checked only after
        // the same-day comparison.
        lastSuccessfulSync == 1L -> {
            App.getInstance().getString(
                    R.string.mail_synerror_unknown_date,
                    errorMessage
            )
        }
        else -> {
            App.getInstance().getString(
                    R.string.mail_synerror,
                    errorMessage,
                    lastSync.toString("HH:mm"),
                    lastSync.toString("dd.MM.yyyy")
            )
        }
    }
}
