// Stand-in for the Google Mobile Ads SDK, whose API module is not served here: no ad is ever loaded;
// a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code given when no ad could be had for a request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
