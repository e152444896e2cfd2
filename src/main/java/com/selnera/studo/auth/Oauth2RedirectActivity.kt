/*
 * Receives an OAuth2 redirect and forwards its intent data to an activity chosen from the session
 * state. With an OAuth uni id pending, a logged-in user with universities goes to
 * FragmentHostActivity and anyone else to SignInActivity. Without one, a toast reports an invalid
 * session and HomeActivity opens. CLEAR_TOP with SINGLE_TOP lets an existing instance of the
 * target receive the data, and this activity finishes at once.
 */
package com.selnera.studo.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.toast

class Oauth2RedirectActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val redirect: Class<*> =
            runRealm {
                val loggedIn = App.session.isLoggedIn
                val hasUnis = App.syncManager.hasUnis(this)
                if (App.oauthManager.currentOauthUniId != null) {
                    if (loggedIn && hasUnis) {
                        FragmentHostActivity::class.java
                    } else {
                        SignInActivity::class.java
                    }
                } else {
                    // Something went wrong
                    toast(this@Oauth2RedirectActivity, getString(R.string.oauth_invalid_session_error_message))
                    HomeActivity::class.java
                }
            }

        MbLog.info("Oauth2RedirectActivity: Redirect to already existing ${redirect.simpleName}")
        startActivity(
            Intent(this, redirect).apply {
                // Carries the redirect URI over so the target activity can read the authorization
                // response.
                data = intent.data
                flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
            },
        )

        finish()
    }
}
