// Stand-in for Firebase App Check, which is not served here: makes the tokens.
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;

public interface AppCheckProvider {
    Task<AppCheckToken> getToken();
}
