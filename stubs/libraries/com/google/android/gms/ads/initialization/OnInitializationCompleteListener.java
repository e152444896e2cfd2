// Stand-in for the Google Mobile Ads SDK, whose API module is not served here: no ad is ever loaded;
// told when initialization is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
