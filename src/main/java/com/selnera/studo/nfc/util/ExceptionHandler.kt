package com.selnera.studo.nfc.util

import android.content.Context
import com.selnera.studo.R
import com.selnera.studo.nfc.adpu.ApduStatusException

object ExceptionHandler {

    /**
     * The message shown to the user for a failure while talking to a tag.
     */
    fun getErrorMessage(context: Context, e: Exception): String = when {
        e is ApduStatusException && e.statusWord == NfcUtils.SW_APPLICATION_NOT_FOUND ->
            context.getString(R.string.this_no_tracking_nfc_tag)
        e is ApduStatusException ->
            "${context.getString(R.string.error_nfc_reading)} (${"%04X".format(e.statusWord)})"
        else -> e.message ?: context.getString(R.string.error_default)
    }
}
