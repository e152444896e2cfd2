// Stand-in for the Google Mobile Ads SDK, whose API module is not served here: no ad is ever loaded;
// the state initialization ends in.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
