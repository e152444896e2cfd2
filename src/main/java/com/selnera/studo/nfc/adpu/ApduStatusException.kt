package com.selnera.studo.nfc.adpu

/**
 * Thrown when a response APDU ends in a status word other than 0x9000.
 */
class ApduStatusException(val statusWord: Int) : Exception("Tag answered with status word %04X".format(statusWord))
