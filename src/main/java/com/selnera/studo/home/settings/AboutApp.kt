/*
 * Opens the about-app page in a WebFragment and passes the app name, version, theme color,
 * platform and language as an encoded query string, followed by two fixed fragment markers.
 */
package com.selnera.studo.home.settings

import android.content.Context
import android.net.Uri
import com.selnera.studo.home.WebFragment
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.themeable.MbColorTheme

object AboutApp {

    fun showAboutAppScreen(context: Context) {
        // The builder has no scheme or path and only percent-encodes the parameters. For the
        // color, substring(2) drops the alpha byte from the hex ARGB value, so 0xFF3366CC is sent
        // as 3366cc.
        WebFragment.open(
            context,
            Uri
                .Builder()
                .appendQueryParameter("flavorName", MbSysinfo.appName)
                .appendQueryParameter("appVersionName", MbSysinfo.versionName)
                .appendQueryParameter("appVersionCode", MbSysinfo.versionCode.toString())
                .appendQueryParameter("primaryColor", Integer.toHexString(MbColorTheme.primaryColor).substring(2))
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("language", MbSysinfo.language)
                .build()
                .encodedQuery.let { parameters ->
                    "https://portal.example/connect/aboutApp?$parameters#noConnectShell#hideWebNavigationBar"
                },
            false,
            false
        )
    }
}
