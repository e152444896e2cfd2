package com.selnera.studo.nfc.adpu

/**
 * The answer to READ PUBLIC KEY and GENERATE KEY: the public key of the slot.
 */
class PublicKeyResponseApdu(val publicKey: ByteArray)
