/*
 * Exposes the active color theme stored in Realm as color ints and a name, falling back to app
 * resource colors when there is no theme, no value or an unparsable value. A Realm instance and a
 * live query for active ColorTheme rows are opened at construction when the app is in the
 * foreground. They are then reopened and closed as the whole process starts and stops. When the
 * results change, the cached theme is replaced and notifyChange is posted to the UI thread so
 * bound observers re-read the getters. Every getter first checks for the main thread and that the
 * cached object is still valid.
 */
package com.selnera.studo.util.mb.themeable

import android.graphics.Color
import androidx.databinding.BaseObservable
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.selnera.studo.R
import com.selnera.studo.db.ColorTheme
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbRealm
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.requireMainThread
import io.realm.Realm
import io.realm.RealmResults

@Suppress("unused")
object MbColorTheme : BaseObservable() {

    /**
     * Null while closed; only openRealm and closeRealm assign it.
     */
    private var realm: Realm? = null
    /**
     * First active ColorTheme from the query, or null when none matches or the realm is closed, in
     * which case every getter uses its fallback.
     */
    private var colorTheme: ColorTheme? = null
    /**
     * Keeps the query results so closeRealm can detach their change listener.
     */
    private var colorThemeChangeListener: RealmResults<ColorTheme>? = null

    init {
        requireMainThread("MbColorTheme should be called from the main thread only!")
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                super.onCreate(owner)
            }

            override fun onDestroy(owner: LifecycleOwner) {
                super.onDestroy(owner)
            }

            override fun onPause(owner: LifecycleOwner) {
                super.onPause(owner)
            }

            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
            }

            override fun onStart(owner: LifecycleOwner) {
                // ProcessLifecycleOwner reports start and stop for the app as a whole, so the
                // realm is held only while the app is started.
                openRealm()
            }

            override fun onStop(owner: LifecycleOwner) {
                closeRealm()
            }
        })

        // Opens at once when already in the foreground; if onStart also fires, the early return in
        // openRealm makes that call a no-op.
        if (!MbSysinfo.isInBackground)
            openRealm()
    }

    private fun closeRealm() {
        // The listener is removed before the realm closes, so no change callback arrives for a
        // closed instance.
        colorThemeChangeListener?.removeAllChangeListeners()
        colorThemeChangeListener = null
        realm?.close()
        realm = null

        // The managed object belongs to the closed realm, so it is dropped and the getters return
        // fallback values until reopened.
        colorTheme = null

        MbLog.info("MbColorTheme realm instance closed")
    }

    private fun openRealm() {
        // Returns early when an open instance exists, so repeated starts neither open a second
        // realm nor stack a second listener.
        if (realm != null && !realm!!.isClosed)
            return
        realm = MbRealm.instance()

        // Matches rows whose active flag is true; if several match, only the first result is used.
        val colorThemes = realm!!.where(ColorTheme::class.java).equalTo(ColorTheme::active.name, true).findAll()

        MbLog.info("MbColorTheme realm instance opened")

        colorTheme = colorThemes.firstOrNull()

        colorTheme = colorThemes.firstOrNull()
        colorThemes.addChangeListener { results, _ ->
            colorTheme = results.firstOrNull()
            runOnUiThread { notifyChange() }
        }

        // Stored so closeRealm can remove the listener added above.
        colorThemeChangeListener = colorThemes
    }

    private fun parseColor(color: String): Int? {
        return try {
            // Stored values carry no leading '#'. For example, "FF0000" becomes "#FF0000" and
            // parses to 0xFFFF0000. A malformed value throws and yields null, and the caller then
            // uses its resource color.
            Color.parseColor("#$color")
        } catch (e: Exception) {
            null
        }
    }

    private fun validateFieldAccess() {
        requireMainThread("MbColorTheme should be called from the main thread only!")
        colorTheme?.let {
            // Fails when the cached managed object was deleted or its realm closed while it was
            // still referenced.
            if (!it.isValid)
                throw IllegalStateException("ColorTheme is not valid anymore")
        }
    }

    val primaryColor: Int
        get() {
            validateFieldAccess()

            // In dark mode only the DarkMode field is read; if it is null, the light value is not
            // tried and the resource color is returned.
            val colorHex = if (MbSysinfo.isAppDarkModeEnabled()) colorTheme?.primaryColorDarkMode else colorTheme?.primaryColor
            return colorHex?.let { parseColor(it) } ?: R.color.appPrimaryColor.getColor()
        }

    val secondaryColor: Int
        get() {
            validateFieldAccess()

            val colorHex = if (MbSysinfo.isAppDarkModeEnabled()) colorTheme?.secondaryColorDarkMode else colorTheme?.secondaryColor
            return colorHex?.let { parseColor(it) } ?: R.color.appSecondaryColor.getColor()
        }

    val primaryTextColor: Int
        get() {
            validateFieldAccess()

            // Has no dark-mode variant, and it falls back to appSecondaryTextColor.
            return colorTheme?.primaryTextColor?.let { parseColor(it) }
                ?: R.color.appSecondaryTextColor.getColor()
        }

    val primaryCalendarEventColor: Int
        get() {
            validateFieldAccess()

            return colorTheme?.primaryCalendarEventColor?.let { parseColor(it) }
                ?: R.color.appPrimaryColor.getColor()
        }

    val statusBarColor: Int
        get() {
            validateFieldAccess()

            val colorHex = if (MbSysinfo.isAppDarkModeEnabled()) colorTheme?.statusBarColorDarkMode else colorTheme?.statusBarColor
            return colorHex?.let { parseColor(it) } ?: R.color.appPrimaryColor.getColor()
        }

    val themeName: String
        get() {
            validateFieldAccess()

            // Falls back to the app name when no theme is loaded.
            return colorTheme?.name ?: MbSysinfo.appName
        }

}
