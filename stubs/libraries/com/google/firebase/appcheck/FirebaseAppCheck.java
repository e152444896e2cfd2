// Stand-in for Firebase App Check, which is not served here: hands out the tokens of the installed provider.
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();

    private AppCheckProvider provider;

    private FirebaseAppCheck() {
    }

    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public synchronized void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        provider = factory.create();
    }

    /** A fresh token for one use; fails when no provider is installed. */
    public synchronized Task<AppCheckToken> getLimitedUseAppCheckToken() {
        if (provider == null) {
            return Tasks.forException(new IllegalStateException("No App Check provider installed"));
        }
        return provider.getToken();
    }
}
