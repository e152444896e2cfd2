// Stand-in for ML Kit barcode scanning, whose engine is native Android code that cannot load here: a code found
// in an image.
package com.google.mlkit.vision.barcode.common;

public final class Barcode {
    public static final int FORMAT_QR_CODE = 256;

    private final int format;
    private final String rawValue;

    public Barcode(int format, String rawValue) {
        this.format = format;
        this.rawValue = rawValue;
    }

    public int getFormat() {
        return format;
    }

    public String getRawValue() {
        return rawValue;
    }

    /** The value as text; for the codes decoded here the same as the raw value. */
    public String getDisplayValue() {
        return rawValue;
    }
}
