// Stand-in for the Google Mobile Ads SDK, whose API module is not served here: no ad is ever loaded;
// an AdView tells its listener that loading failed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
