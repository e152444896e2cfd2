// Stand-in for Firebase App Check, which is not served here: like the debug provider, makes each token locally: 32 random bytes, base64url, valid for an hour.
package com.google.firebase.appcheck.debug;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.appcheck.AppCheckProvider;
import com.google.firebase.appcheck.AppCheckToken;

import java.security.SecureRandom;

public final class DebugAppCheckProvider implements AppCheckProvider {
    private static final long VALIDITY_MILLIS = 60 * 60 * 1000L;
    private final SecureRandom random = new SecureRandom();

    @Override
    public Task<AppCheckToken> getToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        String token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return Tasks.forResult(new AppCheckToken(token, System.currentTimeMillis() + VALIDITY_MILLIS));
    }
}
