package com.selnera.studo.nfc.util

import android.nfc.tech.IsoDep

/**
 * Sends APDUs to a connected IsoDep tag.
 */
class IsoTagWrapper private constructor(private val isoDep: IsoDep) : NfcTransceiver {

    override fun transceive(data: ByteArray?): ByteArray? = isoDep.transceive(data)

    companion object {
        fun of(isoDep: IsoDep) = IsoTagWrapper(isoDep)
    }
}
