/*
 * Entry activity that picks the first screen and finishes itself on every path. The checks run in
 * a fixed order. A missing WebView wins over everything, and a pending migration flag comes next
 * and wipes local data. A logged-in user with universities then goes to chat or home, and everyone
 * else goes to sign-in.
 */
package com.selnera.studo.app

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selnera.studo.auth.SignInActivity
import com.selnera.studo.chat.ChatActivity
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.util.FragmentHostActivity
import com.selnera.studo.util.getUserInfos
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbWebView
import com.selnera.studo.util.mb.extensions.runRealm
import java.io.File

@SuppressLint("CustomSplashScreen")
class SplashScreenActivity : AppCompatActivity() {

    private fun deleteAllData() {
        // Settings and cookies are cleared first, and then the app's whole data directory is
        // deleted recursively.
        App.settings.clearSettings(false)
        App.settings.clearAllCookies()
        File(App.instance.applicationInfo.dataDir).deleteRecursively()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Startup performance reporting stays off unless the HomeActivity branch below turns it
        // back on.
        App.performanceTracking.enabled = false

        val isLoggedIn = App.session.isLoggedIn
        // Both values are read before branching, even on paths that never use them.
        val hasUnis = runRealm { App.syncManager.hasUnis(this) }

        if (!MbWebView.isWebViewAvailable()) {
            startActivity(Intent(this, FragmentHostActivity::class.java).apply {
                putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.EnableOrUpdateWebView)
            })
            MbLog.error("Cannot create a webView")
        } else if (App.settings.deleteAllDataAndShowAppMigrationScreen) {
            deleteAllData()

            startActivity(Intent(this, FragmentHostActivity::class.java).apply {
                putExtra(MbActivity.PARAMS, FragmentHostActivity.Params.AppMigration)
            })
        } else if (isLoggedIn && hasUnis) {
            val userInfos = intent.getUserInfos()

            // A startScreen value of "chat" opens the channel list directly. Any other or missing
            // value stores the infos in App.startWithUserInfos and opens HomeActivity.
            if (userInfos?.get("startScreen") == "chat") {
                val chatParams = ChatActivity.Params.Channels(userInfos, true)
                startActivity(Intent(this, ChatActivity::class.java).apply {
                    putExtra(MbActivity.PARAMS, chatParams)
                })
            } else {
                App.startWithUserInfos = userInfos
                startActivity(Intent(this, HomeActivity::class.java))
                App.performanceTracking.enabled = true
            }
        } else {
            startActivity(Intent(this, SignInActivity::class.java))
        }

        // finish runs whichever branch was taken, so the splash is never left behind the chosen
        // screen.
        finish()
    }
}
