/*
 * Tests NfcUtils' APDU exchanges against Applet, an in-memory card that keeps EC key pairs per
 * slot and logs every instruction byte it receives. Each test first selects the application,
 * because the applet refuses other commands until a select with its AID succeeds. The tests then
 * check the returned id, the read-or-create order for keys, signatures verified with the returned
 * public key, and the status words carried by ApduStatusException.
 */
package com.selnera.studo.nfc

import com.selnera.studo.nfc.adpu.ApduStatusException
import com.selnera.studo.nfc.util.NfcTransceiver
import com.selnera.studo.nfc.util.NfcUtils
import com.selnera.studo.util.Hashing
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.io.IOException
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

class NfcUtilsTest {

    /**
     * Acts as the signing applet: ten EC key slots, answers with data + status word.
     */
    class Applet(private val aid: ByteArray = NfcUtils.APPLICATION_AID) : NfcTransceiver {
        /**
         * Slot number to key pair; an entry is replaced on every key generation.
         */
        val keys = mutableMapOf<Int, KeyPair>()
        /**
         * Every instruction byte in arrival order, rejected ones included, so tests can check
         * which commands NfcUtils sent.
         */
        val instructions = mutableListOf<Int>()
        private var selected = false

        override fun transceive(data: ByteArray?): ByteArray {
            val apdu = data!!
            // Byte 1 is the instruction, masked to 0..255, and byte 2 is the slot. The body starts
            // at byte 5 with the length given in byte 4; a command of 5 bytes or fewer has no
            // body.
            val ins = apdu[1].toInt() and 0xFF
            val slot = apdu[2].toInt()
            val body = if (apdu.size > 5) apdu.copyOfRange(5, 5 + apdu[4].toInt()) else ByteArray(0)
            instructions += ins
            if (ins == NfcUtils.INS_SELECT) {
                // Every select decides the state, so selecting another AID also deselects. A match
                // answers with the id bytes 0A 1B 2C, which selectApplication returns as "0A1B2C".
                selected = body.contentEquals(aid)
                return if (selected) byteArrayOf(0x0A, 0x1B, 0x2C) + sw(0x9000) else sw(0x6A82)
            }
            if (!selected) return sw(0x6985)
            // Only slots 1 to 10 are accepted; slot 11 gets 0x6A86, which the read-or-create call
            // must pass on instead of generating a key.
            if (slot !in 1..10) return sw(0x6A86)
            return when (ins) {
                NfcUtils.INS_GENERATE_KEY -> {
                    val pair = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
                    keys[slot] = pair
                    // The X.509-encoded public key, the form the signature test decodes with
                    // X509EncodedKeySpec, followed by 0x9000.
                    pair.public.encoded + sw(0x9000)
                }
                // readPublicKeyOrCreateIfNotExists answers the 0x6A88 of an empty slot by
                // generating a key, and the signature test expects the same word as
                // SW_KEY_NOT_FOUND.
                NfcUtils.INS_READ_PUBLIC_KEY -> keys[slot]?.let { it.public.encoded + sw(0x9000) } ?: sw(0x6A88)
                NfcUtils.INS_GENERATE_SIGNATURE -> {
                    val key = keys[slot] ?: return sw(0x6A88)
                    // Only a 32-byte digest is signed; NONEwithECDSA signs those bytes as given,
                    // without hashing them again.
                    if (body.size != 32) return sw(0x6700)
                    val signer = Signature.getInstance("NONEwithECDSA").apply { initSign(key.private); update(body) }
                    signer.sign() + sw(0x9000)
                }
                else -> sw(0x6D00)
            }
        }

        /**
         * High byte first, e.g. 0x6A82 gives 0x6A, 0x82.
         */
        private fun sw(statusWord: Int) = byteArrayOf((statusWord shr 8).toByte(), statusWord.toByte())
    }

    @Test
    fun selectReturnsTheApplicationIdAndOtherStatusWordsThrow() {
        assertEquals("0A1B2C", NfcUtils.selectApplication(Applet()).id)
        try {
            NfcUtils.selectApplication(Applet(aid = byteArrayOf(1, 2, 3)))
            fail()
        } catch (e: ApduStatusException) {
            assertEquals(NfcUtils.SW_APPLICATION_NOT_FOUND, e.statusWord)
        }
    }

    @Test
    fun anEmptySlotGetsAKeyOnceAndIsReadAfterwards() {
        val applet = Applet()
        NfcUtils.selectApplication(applet)
        val created = NfcUtils.readPublicKeyOrCreateIfNotExists(nfcTag = applet, keyIndex = 3).publicKey
        // On an empty slot the read fails first and a key is generated.
        assertEquals(listOf(NfcUtils.INS_SELECT, NfcUtils.INS_READ_PUBLIC_KEY, NfcUtils.INS_GENERATE_KEY), applet.instructions)
        val read = NfcUtils.readPublicKeyOrCreateIfNotExists(nfcTag = applet, keyIndex = 3).publicKey
        assertArrayEquals(created, read)
        assertEquals(NfcUtils.INS_READ_PUBLIC_KEY, applet.instructions.last())
        assertEquals(setOf(3), applet.keys.keys)
        // Other errors are not taken for an empty slot
        try {
            NfcUtils.readPublicKeyOrCreateIfNotExists(nfcTag = applet, keyIndex = 11)
            fail()
        } catch (e: ApduStatusException) {
            assertEquals(0x6A86, e.statusWord)
        }
    }

    @Test
    fun theSignatureOfTheDigestVerifiesWithTheSlotsPublicKey() {
        val applet = Applet()
        NfcUtils.selectApplication(applet)
        val publicKey = NfcUtils.readPublicKeyOrCreateIfNotExists(nfcTag = applet, keyIndex = 1).publicKey
        val digest = Hashing.sha256Bytes("challenge".toByteArray())
        val signature = NfcUtils.generateSignature(tag = applet, keyIndex = 1, challengeData = digest, encryptionKey = null).signature
        val verifier = Signature.getInstance("NONEwithECDSA").apply {
            initVerify(KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(publicKey)))
            update(digest)
        }
        assertTrue(verifier.verify(signature))
        try {
            NfcUtils.generateSignature(tag = applet, keyIndex = 2, challengeData = digest, encryptionKey = null)
            fail()
        } catch (e: ApduStatusException) {
            assertEquals(NfcUtils.SW_KEY_NOT_FOUND, e.statusWord)
        }
    }

    @Test(expected = IOException::class)
    fun aResponseWithoutStatusWordThrows() {
        // One byte is too short to hold a two-byte status word.
        NfcUtils.selectApplication { byteArrayOf(0x01) }
    }
}
