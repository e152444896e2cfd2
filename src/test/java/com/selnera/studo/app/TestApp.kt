package com.selnera.studo.app

import android.content.pm.PackageManager
import com.selnera.studo.stubs.StandInServers

/**
 * Robolectric starts this in place of App (its "Test" + application class convention). On a device
 * the content providers of the manifest (Firebase's and WorkManager's start-up providers) are created
 * before Application.onCreate; Robolectric does not create them, so this does it first. The app's
 * hosts point at the server stand-ins before the app starts.
 */
class TestApp : App() {
    override fun onCreate() {
        StandInServers.running
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            contentResolver.acquireContentProviderClient(it.authority)?.close()
        }
        super.onCreate()
    }
}
