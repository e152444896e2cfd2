/*
 * Helps the user let the app run in the background on devices whose manufacturer adds its own
 * startup or power manager. A fixed table maps lowercased manufacturer names to known settings
 * activities. isPossibleBackgroundSyncBlockingDevice only checks membership in that table, while
 * openDeviceSettingsActivity tries that manufacturer's activities in order and, if none starts,
 * falls back to the platform battery optimization settings. Both look the device up through
 * MbSysinfo.manufacturer, so they agree on which devices count.
 */
package com.selnera.studo.util.mb

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.selnera.studo.R
import com.selnera.studo.util.toast
import com.selnera.studo.util.extensions.tryStartActivity

object MbEnableBackgroundSyncHelper {

    /**
     * Keys must be lowercase, because they are matched against the lowercased result of
     * MbSysinfo.manufacturer. Each list is tried in order until one activity starts.
     */
    private val manufacturers: Map<String, List<ComponentName>> = mapOf(
        "xiaomi" to listOf(
            ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        ),
        "letv" to listOf(
            ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
        ),
        "asus" to listOf(
            ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.powersaver.PowerSaverSettings"),
            ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity")
        ),
        "honor" to listOf(
            ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")
        ),
        "huawei" to listOf(
            ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"
            )
        ),
        "oppo" to listOf(
            ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            ComponentName("com.coloros.safecenter", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity")
        ),
        "vivo" to listOf(
            ComponentName(
                "com.vivo.permissionmanager",
                "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
            ),
            ComponentName(
                "com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"
            ),
            ComponentName("com.vivo.permissionmanager", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")
        ),
        "nokia" to listOf(
            ComponentName(
                "com.evenwell.powersaving.g3",
                "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity"
            )
        ),
        "samsung" to listOf(
            ComponentName(
                "com.samsung.android.lool",
                "com.samsung.android.sm.ui.battery.BatteryActivity"
            )
        ),
        "oneplus" to listOf(
            ComponentName(
                "com.oneplus.security",
                "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"
            )
        )
    )

    /**
     * True only for manufacturers listed in the table; it does not check whether any listed
     * activity is installed.
     */
    fun isPossibleBackgroundSyncBlockingDevice(): Boolean {
        return manufacturers.containsKey(MbSysinfo.manufacturer.lowercase())
    }

    /**
     * Opens a device manufacturer specific settings screen, so the user can disable unwanted background sync blocking.
     */
    fun openDeviceSettingsActivity(context: Context) {
        // Null when the manufacturer is not in the table; the loop below then does nothing and the
        // fallback runs directly.
        val applications = manufacturers[MbSysinfo.manufacturer.lowercase()]?.map {
            // Each intent is explicit, naming only a component, so it targets exactly that
            // activity.
            Intent().also { intent -> intent.component = it }
        }

        var successfullyOpened = false

        // Once one intent starts, the flag makes the remaining intents be skipped; return@forEach
        // only ends the current iteration, not the loop.
        applications?.forEach {
            if (!successfullyOpened) {
                successfullyOpened = it.tryStartActivity(context)
            } else return@forEach
        }

        // If no manufacturer-specific settings activity was found, open main Android power saver settings activity
        if (!successfullyOpened) {
            // This platform screen lists battery optimization exemptions on any manufacturer's
            // device; the trailing block passed to tryStartActivity shows a not-found toast, logs
            // an error and returns false.
            Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).tryStartActivity(context) {
                context.toast(R.string.settings_task_manager_not_found)
                MbLog.error("Settings app couldn't be opened!")
                false
            }
        }
    }
}
