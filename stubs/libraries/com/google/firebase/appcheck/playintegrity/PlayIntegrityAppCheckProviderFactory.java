// Stand-in for Firebase App Check, which is not served here: no Play Integrity verdict can be exchanged for a token here, so this factory's tokens are made
// locally, as the debug provider makes them.
package com.google.firebase.appcheck.playintegrity;

import com.google.firebase.appcheck.AppCheckProvider;
import com.google.firebase.appcheck.AppCheckProviderFactory;
import com.google.firebase.appcheck.debug.DebugAppCheckProvider;

public final class PlayIntegrityAppCheckProviderFactory implements AppCheckProviderFactory {
    private static final PlayIntegrityAppCheckProviderFactory INSTANCE = new PlayIntegrityAppCheckProviderFactory();

    public static PlayIntegrityAppCheckProviderFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public AppCheckProvider create() {
        return new DebugAppCheckProvider();
    }
}
