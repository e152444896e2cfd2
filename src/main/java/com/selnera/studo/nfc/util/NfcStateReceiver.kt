package com.selnera.studo.nfc.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter

/**
 * Calls [onStateChanged] whenever the NFC adapter is turned on or off.
 */
class NfcStateReceiver(private val onStateChanged: () -> Unit) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == NfcAdapter.ACTION_ADAPTER_STATE_CHANGED) onStateChanged()
    }
}
