package com.selnera.studo.nfc.util

import com.selnera.studo.home.HomeActivity

/**
 * Handles the `scanNFC` deep link: fetches the flow's challenge and lets the user scan a tag.
 */
class NfcDeeplinkHandler(private val activity: HomeActivity) {

    fun handleNfcDeeplink(flowBaseUrl: String) {
        NfcDeeplinkHandlerKt.scanNfcTag(activity, flowBaseUrl)
    }
}
