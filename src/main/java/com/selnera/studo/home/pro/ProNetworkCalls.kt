/*
 * Sends two requests to the backend through App.networkManager.getRaw, each with a one-field JSON
 * body, and hands the outcome to a caller-supplied callback. The invite-link call parses the reply
 * with JsonHandler into an EnteredInviteLinkResponse. The voucher call maps fixed reply strings
 * onto ProVoucherResponse values and sets App.settings.isPro when the reply is "ok". The work runs
 * inside runAsync, and parsed results are passed on through runOnUiThread.
 */
package com.selnera.studo.home.pro

import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.EnteredInviteLinkResponse
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import org.json.JSONObject

internal object ProNetworkCalls {

    fun enteredInviteLink(link: String, callback: (EnteredInviteLinkResponse?) -> Unit) {
        runAsync {
            MbLog.info("EnteredInviteLink: $link")
            val jsonObject = JSONObject().put("link", link)
            val responseString = App.networkManager.getRaw("${App.STUDO_BACKEND}/api/v1/pro/enterInviteLink", jsonObject)
            // Stays null when getRaw returns null or fromJson throws, so the callback gets null
            // both for no reply and for a reply that cannot be parsed.
            var response: EnteredInviteLinkResponse? = null
            if (responseString != null) {
                try {
                    // The target type of fromJson is taken from the declared type of response.
                    response = JsonHandler.fromJson(responseString)
                } catch (e: Exception) {
                    // The raw reply is logged before the error so the body that failed to parse
                    // can be seen.
                    MbLog.info(responseString)
                    MbLog.error("Could not deserialize enterInviteLink response")
                }
            }
            runOnUiThread {
                callback(response)
            }
        }
    }

    fun validateProVoucherCode(code: String, callback: (ProVoucherResponse) -> Unit) {
        runAsync {
            MbLog.info("Validate: $code")
            val jsonObject = JSONObject().put("code", code)
            val text = App.networkManager.getRaw("${App.STUDO_BACKEND}/api/v1/voucher/redeem", jsonObject)
            if (text == null) {
                MbLog.warning("Pro voucher api response was null.")
                callback(ProVoucherResponse.NETWORK_ERROR)
                return@runAsync
            }
            runOnUiThread {
                // Any reply that is not one of the listed strings becomes UNKNOWN_ERROR.
                when (text) {
                    "ok" -> {
                        // The flag is set before the callback runs, so a caller handling OK
                        // already sees isPro as true.
                        App.settings.isPro = true
                        callback(ProVoucherResponse.OK)
                    }

                    "unknown_voucher" -> callback(ProVoucherResponse.UNKNOWN_VOUCHER)
                    "not_avaiable" -> callback(ProVoucherResponse.NOT_AVAILABLE)
                    "no_code" -> callback(ProVoucherResponse.NO_CODE)
                    "too_late" -> callback(ProVoucherResponse.TOO_LATE)
                    "not_available_on_uni" -> callback(ProVoucherResponse.NOT_AVAILABLE_ON_UNI)
                    else -> callback(ProVoucherResponse.UNKNOWN_ERROR)
                }
            }
        }
    }
}
