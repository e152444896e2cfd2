package com.selnera.studo.app

import android.content.pm.PackageManager

/**
 * Robolectric starts this in place of App (its "Test" + application class convention). On a device
 * the content providers of the manifest (Firebase's and WorkManager's start-up providers) are created
 * before Application.onCreate; Robolectric does not create them, so this does it first.
 */
class TestApp : App() {
    override fun onCreate() {
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            contentResolver.acquireContentProviderClient(it.authority)?.close()
        }
        super.onCreate()
    }
}
