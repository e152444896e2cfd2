// Stand-in for Firebase App Check, which is not served here: the Kotlin extension of the Firebase entry point.
package com.google.firebase.appcheck

import com.google.firebase.Firebase

val Firebase.appCheck: FirebaseAppCheck
    get() = FirebaseAppCheck.getInstance()
