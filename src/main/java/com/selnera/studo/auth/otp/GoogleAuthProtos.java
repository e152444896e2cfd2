/*
 * Decodes the migration payload with the protobuf runtime's CodedInputStream. Payload.parseFrom
 * walks the top-level fields, hands the bytes of each length-delimited field 1 to
 * OtpParameters.parseFrom, and skips every other field. Fields missing from the wire keep their
 * defaults, and enum numbers outside the known range become UNRECOGNIZED. Results are read only
 * through getters.
 */
package com.selnera.studo.auth.otp;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The payload of an authenticator's export QR code ("otpauth-migration://offline?data=..."),
 * decoded from its protobuf wire form:
 * Payload { repeated OtpParameters otp_parameters = 1; }
 * OtpParameters { bytes secret = 1; string name = 2; string issuer = 3; Algorithm algorithm = 4;
 * DigitCount digits = 5; OtpType type = 6; }
 */
public final class GoogleAuthProtos {

    private GoogleAuthProtos() {
    }

    public static final class Payload {
        /**
         * Filled only by parseFrom, in wire order.
         */
        private final List<OtpParameters> otpParameters = new ArrayList<>();

        public static Payload parseFrom(byte[] data) throws InvalidProtocolBufferException {
            Payload payload = new Payload();
            CodedInputStream input = CodedInputStream.newInstance(data);
            try {
                // readTag returns 0 at the end of the input. A tag is the field number shifted
                // left by 3, with the wire type in the low three bits.
                for (int tag; (tag = input.readTag()) != 0; ) {
                    // 1 << 3 | 2 is 10: field 1 with wire type 2, length-delimited. A field 1 that
                    // arrives with any other wire type is skipped like an unknown field.
                    if (tag == (1 << 3 | 2)) {
                        payload.otpParameters.add(OtpParameters.parseFrom(input.readBytes()));
                    } else if (!input.skipField(tag)) {
                        break;
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e);
            }
            return payload;
        }

        public List<OtpParameters> getOtpParametersList() {
            // A read-only view over the live list.
            return Collections.unmodifiableList(otpParameters);
        }

        public static final class OtpParameters {
            /**
             * Defaults for fields that never appear: an empty secret, empty strings, and the
             * UNSPECIFIED constant of each enum.
             */
            private ByteString secret = ByteString.EMPTY;
            private String name = "";
            private String issuer = "";
            private Algorithm algorithm = Algorithm.ALGORITHM_UNSPECIFIED;
            private DigitCount digits = DigitCount.DIGIT_COUNT_UNSPECIFIED;
            private OtpType type = OtpType.OTP_TYPE_UNSPECIFIED;

            /**
             * Reads one entry's bytes on their own input, so the outer parse moves past the entry
             * as a whole.
             */
            static OtpParameters parseFrom(ByteString data) throws IOException {
                OtpParameters parameters = new OtpParameters();
                CodedInputStream input = data.newCodedInput();
                // A field seen twice keeps its last value. Tags 10, 18 and 26 are
                // length-delimited; 32, 40 and 48 are varints (wire type 0).
                for (int tag; (tag = input.readTag()) != 0; ) {
                    switch (tag) {
                        case 1 << 3 | 2 -> parameters.secret = input.readBytes();
                        // Malformed UTF-8 in a name or issuer throws
                        // InvalidProtocolBufferException.
                        case 2 << 3 | 2 -> parameters.name = input.readStringRequireUtf8();
                        case 3 << 3 | 2 -> parameters.issuer = input.readStringRequireUtf8();
                        case 4 << 3 -> parameters.algorithm = Algorithm.forNumber(input.readEnum());
                        case 5 << 3 -> parameters.digits = DigitCount.forNumber(input.readEnum());
                        case 6 << 3 -> parameters.type = OtpType.forNumber(input.readEnum());
                        default -> {
                            // As in Payload, an end-group tag ends the entry with whatever was
                            // read so far.
                            if (!input.skipField(tag)) return parameters;
                        }
                    }
                }
                return parameters;
            }

            public ByteString getSecret() { return secret; }

            public String getName() { return name; }

            public String getIssuer() { return issuer; }

            public Algorithm getAlgorithm() { return algorithm; }

            public DigitCount getDigits() { return digits; }

            public OtpType getType() { return type; }

            public enum Algorithm {
                ALGORITHM_UNSPECIFIED, ALGORITHM_SHA1, ALGORITHM_SHA256, ALGORITHM_SHA512, ALGORITHM_MD5, UNRECOGNIZED;

                static Algorithm forNumber(int number) {
                    // The wire number is used as the ordinal, so declaration order is the
                    // numbering and any new constant must go just before UNRECOGNIZED. Here 4
                    // gives ALGORITHM_MD5, while 5 or -1 gives UNRECOGNIZED.
                    return number >= 0 && number < UNRECOGNIZED.ordinal() ? values()[number] : UNRECOGNIZED;
                }
            }

            public enum DigitCount {
                DIGIT_COUNT_UNSPECIFIED, DIGIT_COUNT_SIX, DIGIT_COUNT_EIGHT, UNRECOGNIZED;

                static DigitCount forNumber(int number) {
                    // Same rule: 2 gives DIGIT_COUNT_EIGHT, 3 gives UNRECOGNIZED.
                    return number >= 0 && number < UNRECOGNIZED.ordinal() ? values()[number] : UNRECOGNIZED;
                }
            }

            public enum OtpType {
                OTP_TYPE_UNSPECIFIED, OTP_TYPE_HOTP, OTP_TYPE_TOTP, UNRECOGNIZED;

                static OtpType forNumber(int number) {
                    // Same rule: 2 gives OTP_TYPE_TOTP, 3 gives UNRECOGNIZED.
                    return number >= 0 && number < UNRECOGNIZED.ordinal() ? values()[number] : UNRECOGNIZED;
                }
            }
        }
    }
}
