/*
 * Sends one raw byte command to an NFC tag and returns the reply.
 */
package com.selnera.studo.nfc.util;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public interface NfcTransceiver {
    @Nullable
    byte[] transceive(@Nullable byte[] data) throws IOException;
}
