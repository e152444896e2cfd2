package com.selnera.studo.nfc.data

import com.google.gson.Gson
import org.json.JSONObject

/**
 * The body sent to the flow server's `nfcTag/execute`: the signed challenge with the tag's
 * application id and key slot; [signature] is Base64.
 */
data class NfcFlowResponse(
    val applicationId: String,
    val keyIndex: String,
    val challenge: String,
    val signature: String,
    val apiKey: String,
) {
    /**
     * A JSONObject, so that a request body set from it is sent as this object and not as a JSON
     * string.
     */
    fun toJson(): JSONObject = JSONObject(Gson().toJson(this))
}
