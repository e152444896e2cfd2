/*
 * Eight outcomes of a pro voucher response: OK and seven others.
 */
package com.selnera.studo.home.pro

enum class ProVoucherResponse {
    OK, NETWORK_ERROR, UNKNOWN_VOUCHER, NOT_AVAILABLE, NO_CODE, TOO_LATE, NOT_AVAILABLE_ON_UNI, UNKNOWN_ERROR
}
