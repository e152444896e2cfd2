package com.selnera.studo.nfc.adpu

/**
 * The answer to GENERATE SIGNATURE: the signature of the digest with the key of the given slot.
 */
class GenerateSignatureResponseApdu(val signature: ByteArray)
