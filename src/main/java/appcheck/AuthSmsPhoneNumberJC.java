package appcheck;

import java.nio.charset.StandardCharsets;

/**
 * The backend action that sends the SMS code to a phone number, after the App Check attestation
 * and the realm challenge (SmsPhoneNumberFragment).
 */
public final class AuthSmsPhoneNumberJC {
    public static final String ACTION = "/api/v1/auth/requestSmsVerification";

    private AuthSmsPhoneNumberJC() {
    }

    /**
     * Lower-case hex of the UTF-8 bytes, so that sorting by it orders texts byte by byte.
     */
    public static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
