package com.selnera.studo.nfc.data

/**
 * The flow server's answer to `nfcTag/execute`: whether the action ran and the message to show.
 */
data class ExecuteNfcActionResponse(val success: Boolean, val message: String)
