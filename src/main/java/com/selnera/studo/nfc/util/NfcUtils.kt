package com.selnera.studo.nfc.util

import com.selnera.studo.nfc.adpu.ApduStatusException
import com.selnera.studo.nfc.adpu.GenerateSignatureResponseApdu
import com.selnera.studo.nfc.adpu.PublicKeyResponseApdu
import com.selnera.studo.nfc.adpu.SelectApplicationResponseApdu
import java.io.IOException

/**
 * The ISO 7816-4 commands of the tag's signing applet. Every response ends in a two-byte status
 * word: [SW_SUCCESS] returns the data before it, any other one throws [ApduStatusException].
 *
 * - SELECT `00 A4 04 00 Lc AID 00` returns the application id.
 * - READ PUBLIC KEY `80 48 slot 00 00` returns the slot's public key, or [SW_KEY_NOT_FOUND].
 * - GENERATE KEY `80 46 slot 00 00` creates the slot's key pair and returns its public key.
 * - GENERATE SIGNATURE `80 2A slot 00 20 digest 00` signs the 32-byte digest with the slot's key.
 */
object NfcUtils {
    val APPLICATION_AID = byteArrayOf(0xF0.toByte(), 0x4E, 0x46, 0x43, 0x53, 0x49, 0x47)

    const val CLA_ISO = 0x00
    const val CLA_PROPRIETARY = 0x80
    const val INS_SELECT = 0xA4
    const val INS_READ_PUBLIC_KEY = 0x48
    const val INS_GENERATE_KEY = 0x46
    const val INS_GENERATE_SIGNATURE = 0x2A

    const val SW_SUCCESS = 0x9000
    const val SW_APPLICATION_NOT_FOUND = 0x6A82
    const val SW_KEY_NOT_FOUND = 0x6A88

    fun selectApplication(tag: NfcTransceiver): SelectApplicationResponseApdu {
        // P1 04: select by AID
        val id = transceive(tag, command(CLA_ISO, INS_SELECT, 0x04, 0x00, APPLICATION_AID))
        return SelectApplicationResponseApdu(id.joinToString("") { "%02X".format(it) })
    }

    /**
     * The applet signs in the clear, so [encryptionKey] must be null.
     */
    fun generateSignature(
        tag: NfcTransceiver,
        keyIndex: Int,
        challengeData: ByteArray,
        encryptionKey: ByteArray?,
    ): GenerateSignatureResponseApdu {
        require(encryptionKey == null) { "The applet takes no encrypted commands" }
        require(challengeData.size == 32) { "The applet signs a 32-byte digest" }
        val signature = transceive(tag, command(CLA_PROPRIETARY, INS_GENERATE_SIGNATURE, keyIndex, 0x00, challengeData))
        return GenerateSignatureResponseApdu(signature)
    }

    /**
     * Creates the slot's key on the tag when the slot is empty.
     */
    fun readPublicKeyOrCreateIfNotExists(nfcTag: NfcTransceiver, keyIndex: Int): PublicKeyResponseApdu {
        val publicKey = try {
            transceive(nfcTag, command(CLA_PROPRIETARY, INS_READ_PUBLIC_KEY, keyIndex, 0x00))
        } catch (e: ApduStatusException) {
            if (e.statusWord != SW_KEY_NOT_FOUND) throw e
            transceive(nfcTag, command(CLA_PROPRIETARY, INS_GENERATE_KEY, keyIndex, 0x00))
        }
        return PublicKeyResponseApdu(publicKey)
    }

    /**
     * A short APDU; Le 00 asks for up to 256 bytes of response data.
     */
    private fun command(cla: Int, ins: Int, p1: Int, p2: Int, data: ByteArray = ByteArray(0)): ByteArray {
        val header = byteArrayOf(cla.toByte(), ins.toByte(), p1.toByte(), p2.toByte())
        val body = if (data.isEmpty()) ByteArray(0) else byteArrayOf(data.size.toByte()) + data
        return header + body + 0x00
    }

    private fun transceive(tag: NfcTransceiver, command: ByteArray): ByteArray {
        val response = tag.transceive(command)
        if (response == null || response.size < 2) throw IOException("Tag answered without a status word")
        val statusWord = ((response[response.size - 2].toInt() and 0xFF) shl 8) or (response[response.size - 1].toInt() and 0xFF)
        if (statusWord != SW_SUCCESS) throw ApduStatusException(statusWord)
        return response.copyOf(response.size - 2)
    }
}
