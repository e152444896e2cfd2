package com.selnera.studo.nfc.data

/**
 * The flow server's answer to `nfcTag/challenge`: the text the tag has to sign.
 */
data class NfcFlowChallenge(val challenge: String)
