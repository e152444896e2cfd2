// Stand-in for Firebase App Check, which is not served here: makes the provider that FirebaseAppCheck asks for tokens.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
    AppCheckProvider create();
}
