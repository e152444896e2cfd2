/*
 * Base Application that publishes its instance, settings and analytics through a process-wide
 * companion. Startup runs in a fixed order: settings, storage check, database init with the
 * previous version code, the version-upgrade hook, analytics, then debug strict mode and, on older
 * Android, a crash filter. Subclasses supply settings, analytics and the upgrade step. Reading a
 * companion property before onCreate assigns it throws IllegalStateException.
 */
package com.selnera.studo.util.mb

import android.app.Application
import android.os.Build
import android.os.StrictMode
import com.selnera.studo.app.App
import com.selnera.studo.app.MbAnalytics
import io.sentry.android.core.performance.AppStartMetrics
import java.io.File
import kotlin.properties.Delegates

abstract class MbApp : Application() {
    companion object {
        var mbInstance: MbApp by Delegates.notNull()
        var mbSettings: MbSettings by Delegates.notNull()
        var mbAnalytics: MbAnalytics by Delegates.notNull()
    }

    protected abstract fun initSettings(): MbSettings

    protected abstract fun initAnalytics(): MbAnalytics

    /**
     * For detecting memory leaks.
     * Only enabled in debug
     */
    private fun enableStrictMode() {
        // Disk reads and writes on the main thread are allowed; every other thread violation is
        // logged and flashes the screen.
        StrictMode.setThreadPolicy(
            StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .permitDiskReads()
                .permitDiskWrites()
                .penaltyLog()
                .penaltyFlashScreen()
                .build()
        )
        StrictMode.setVmPolicy(
            StrictMode.VmPolicy.Builder()
                .detectFileUriExposure()
                .detectLeakedRegistrationObjects()
                .penaltyLog()
                .build()
        )

        MbLog.info("Strict mode enabled")
    }

    private fun isAppMigrationNeeded(): Boolean {
        File(
            App.instance.applicationInfo.dataDir,
            "app_webview"
        )
        // The migration check is disabled
        return false
    }

    protected abstract fun onAppVersionUpdate(fromVersion: Int, toVersion: Int)

    private fun logIfDeviceHasLowStorage() {
        try {
            val availableBytes = filesDir.freeSpace
            // The threshold is 100 * 1024 * 1024 = 104,857,600 bytes free in the app's files
            // directory.
            val lessThan100MbLeft = availableBytes < 100L * 1024 * 1024

            if (lessThan100MbLeft) {
                MbLog.error("Device has less than 100MB of storage left")
            }
        } catch (exception: SecurityException) {
            // File.getFreeSpace throws SecurityException when access is denied; the failure is
            // logged and startup continues.
            MbLog.info(exception.stackTraceToString())
            MbLog.error("Could not check if device has low storage")
        }
    }

    /**
     * Fixes a low-level Android framework bug.
     */
    private fun setCustomUncaughtExceptionHandler() {
        val defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Without a previous default handler there is nothing to delegate to, so no filter is
        // installed.
        if (defaultExceptionHandler == null) {
            MbLog.error("DefaultExceptionHandler is null")
            return
        }

        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            val exceptionSummary = throwable.stackTraceToString()
            // Only a NullPointerException whose stack trace mentions that Snackbar runnable is
            // swallowed with a log line; everything else is forwarded to the previous handler.
            val isExceptionFromFrameworkBug = throwable is NullPointerException
                    && exceptionSummary.contains("com.google.android.material.snackbar.BaseTransientBottomBar\$8.run(BaseTransientBottomBar.java:")

            if (isExceptionFromFrameworkBug) {
                MbLog.error("Ignore exception (old Android framework bug): ${throwable.message}")
            } else {
                defaultExceptionHandler.uncaughtException(thread, throwable)
            }
        }
    }

    override fun onCreate() {
        AppStartMetrics.onApplicationCreate(this)
        super.onCreate()

        // Remember app instance for later
        mbInstance = this

        // #################################################
        // Init order should stay unchanged!
        // #################################################

        val appMigrationNeeded: Boolean = isAppMigrationNeeded()
        // Settings must exist before lastAppVersion is read below.
        mbSettings = initSettings()
        logIfDeviceHasLowStorage()
        App.settings.deleteAllDataAndShowAppMigrationScreen = appMigrationNeeded

        val lastAppVersion: Int = mbSettings.lastAppVersion

        // MbRealm receives the old version code, so database setup runs before the stored version
        // is bumped.
        MbRealm.initialize(
            context = this,
            lastVersionCode = lastAppVersion
        )

        if (lastAppVersion != MbSysinfo.versionCode) {
            // The flag brackets onAppVersionUpdate. If the hook throws, the flag stays true and
            // lastAppVersion keeps the old value, so the upgrade runs again on the next start.
            App.settings.unfinishedAppMigration = true
            onAppVersionUpdate(
                fromVersion = lastAppVersion,
                toVersion = MbSysinfo.versionCode
            )
            mbSettings.lastAppVersion = MbSysinfo.versionCode
            App.settings.unfinishedAppMigration = false
        }

        mbAnalytics = initAnalytics()

        if (MbSysinfo.isDebug) {
            enableStrictMode()
        }

        // VERSION_CODES.P is API 28, so the filter applies on Android 9 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            setCustomUncaughtExceptionHandler()
        }

        AppStartMetrics.onApplicationPostCreate(this)
    }
}
