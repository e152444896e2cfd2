package com.selnera.studo.nfc.adpu

/**
 * The answer to SELECT: [id] is the application id that the applet returns as its response data,
 * in upper-case hex.
 */
class SelectApplicationResponseApdu(val id: String)
