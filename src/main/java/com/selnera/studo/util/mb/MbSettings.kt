/*
 * Serves as a base for persistent app settings kept in the private SharedPreferences file named
 * PREFERENCES. Properties read directly from sharedPreferences and write through editor.
 * Subclasses supply realmKey and userId.
 */
package com.selnera.studo.util.mb

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import com.selnera.studo.app.App
import java.io.File

abstract class MbSettings(app: MbApp) {

    protected val sharedPreferences = app.getSharedPreferences(PREFERENCES, MODE_PRIVATE)
    abstract val realmKey: ByteArray
    abstract val userId: String

    /**
     * Each call opens one editor, runs the closure and applies once, so several puts in one
     * closure are saved together and asynchronously.
     */
    protected fun editor(closure: SharedPreferences.Editor.() -> Unit) {
        sharedPreferences.edit().apply {
            closure(this)
            apply()
        }
    }

    /**
     * Keys that were never written read as 0.
     */
    var lastAppVersion: Int
        get() = sharedPreferences.getInt("mb1", 0)
        set(value) = editor {
            putInt("mb1", value)
        }

    var appStartCount: Int
        get() = sharedPreferences.getInt("mb2", 0)
        set(value) = editor {
            putInt("mb2", value)
        }

    var unfinishedRealmInitCount: Int
        get() = sharedPreferences.getInt("mb6", 0)
        set(value) = editor {
            putInt("mb6", value)
        }

    companion object {
        const val PREFERENCES = "Preferences"

        /**
         * Evaluated when the companion object is first used, which requires App.instance to be set
         * by then.
         */
        val preferencesFile = File(App.instance.applicationInfo.dataDir, "shared_prefs/$PREFERENCES.xml")
    }
}
