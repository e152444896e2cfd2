/*
 * Hosts the settings screens in one activity, starting from a settings overview and, depending on
 * the Params it was launched with, adding one or two deeper settings fragments after it. The
 * toolbar title, up action and right icon are copied from whichever fragment currently fills the
 * frame layout, but only when it is a HomeFragment. This happens on every back stack change and
 * once shortly after creation. While started, the activity listens to the session and leaves for
 * sign-in or uni selection when the login or every linked uni is lost.
 */
package com.selnera.studo.home.settings

import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.FragmentManager
import com.selnera.studo.app.App
import com.selnera.studo.databinding.SettingsSettingsActivityBinding
import com.selnera.studo.home.HomeFragment
import com.selnera.studo.home.grades.HiddenGradesFragment
import com.selnera.studo.home.settings.calendar.CalendarGroupFragment
import com.selnera.studo.home.settings.calendar.CalendarHiddenEventsFragment
import com.selnera.studo.home.settings.linkedunis.LinkedUnisFragment
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSession
import com.selnera.studo.util.mb.binding.MbBindingActivity
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.runDelayedOnUiThread
import com.selnera.studo.util.toolbar.StandardToolbar
import kotlinx.parcelize.Parcelize

class SettingsActivity : MbBindingActivity<SettingsSettingsActivityBinding>(), MbSession.AuthStateListener {

    private lateinit var toolbar: StandardToolbar
    private var params: Params? = null

    override val binderInflater: (LayoutInflater) -> SettingsSettingsActivityBinding =
        SettingsSettingsActivityBinding::inflate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Launching without params throws here, so the activity cannot open without them.
        params = getMbParams<Params>()!!

        toolbar = StandardToolbar(this).withUpNavigation()

        // updateToolbar finds the visible fragment by this id, so it must be set before fragments
        // are added.
        fragmentLayoutId = binding.frameLayout.id

        // Registered before the fragments below are added, so back stack changes they cause
        // already refresh the toolbar.
        supportFragmentManager.addOnBackStackChangedListener(backStackChangedListener)
        // The overview gets no back stack entry, so it stays as the bottom page beneath any
        // deep-linked one.
        addFragment(SettingsOverviewFragment(), addToBackStack = false)
        when (params) {
            is Params.ManageLinkedUnis -> addFragment(LinkedUnisFragment())
            is Params.ManageHiddenCalendarEvents -> {
                // The calendar page is placed beneath the hidden events list, the same as the
                // CalendarHiddenEvents case.
                addFragment(SettingsCalendarFragment())
                addFragment(CalendarHiddenEventsFragment())
            }
            is Params.CalendarSettings -> {
                addFragment(SettingsCalendarFragment())
            }
            is Params.CalendarGroups -> {
                addFragment(SettingsCalendarFragment())
                addFragment(CalendarGroupFragment())
            }
            is Params.CalendarHiddenEvents -> {
                addFragment(SettingsCalendarFragment())
                addFragment(CalendarHiddenEventsFragment())
            }
            is Params.MailSettings -> {
                addFragment(SettingsMailFragment())
            }
            is Params.NotificationSettings -> {
                addFragment(SettingsNotificationFragment())
            }
            is Params.NotificationTroubleshooting -> {
                // Troubleshooting reuses the notification fragment and selects its mode through
                // the "params" argument.
                val notificationFragment = SettingsNotificationFragment()
                notificationFragment.arguments = Bundle().apply {
                    putParcelable("params", SettingsNotificationFragment.Params.NotificationTroubleshooting)
                }
                addFragment(notificationFragment)
            }
            is Params.ManageHiddenGrades -> {
                addFragment(HiddenGradesFragment())
            }
            is Params.StudoUniId -> {
            }
            Params.Default, null -> {
                // do nothing
            }
        }

        // Refreshes the toolbar after 100 ms, giving the fragments added above time to become
        // findable.
        runDelayedOnUiThread(100) { updateToolbar() }
    }

    override fun onDestroy() {
        // Undoes the registration made in onCreate.
        supportFragmentManager.removeOnBackStackChangedListener(backStackChangedListener)
        super.onDestroy()
    }

    /**
     * Although declared after onCreate, this property is initialized during construction, so it
     * already exists when onCreate registers it.
     */
    private val backStackChangedListener = FragmentManager.OnBackStackChangedListener {
        updateToolbar()
    }

    private fun updateToolbar() {
        // Fragments other than HomeFragment leave the toolbar as it was. If iconRight is null, all
        // icon values are passed as null and a click does nothing.
        fragmentLayoutId?.let { fragmentLayoutId ->
            if (supportFragmentManager.findFragmentById(fragmentLayoutId) != null) {
                supportFragmentManager.findFragmentById(fragmentLayoutId)
                    ?.let { it as? HomeFragment<*> }?.let { fragmentWithTabLayout ->
                        val iconRight = fragmentWithTabLayout.iconRight()
                        toolbar
                            .text(fragmentWithTabLayout.title())
                            .withUpNavigation(fragmentWithTabLayout.iconLeftAction())
                            .withIconRight(
                                icon = iconRight?.icon,
                                description = iconRight?.description,
                                color = iconRight?.colorInt,
                                padding = iconRight?.padding
                            ) { iconRight?.onClickListener?.invoke() }
                    }
            }
        }
    }

    override fun onAuthStateChanged(isLoggedIn: Boolean) {
        // A lost login is checked first and wins over a missing uni. In each case the listener is
        // removed before redirecting, so the redirect is not triggered twice.
        when {
            !isLoggedIn -> {
                MbLog.warning("Auth state has changed and user is not signed in any more, redirect to sign in activity")
                App.session.removeAuthStateListener(this@SettingsActivity)
                App.session.rewindToSignIn(this@SettingsActivity)
            }
            !runRealm { App.syncManager.hasUnis(it) } -> {
                MbLog.warning("Auth state has changed and user is not linked to any uni any more, redirect to select uni activity")
                App.session.removeAuthStateListener(this@SettingsActivity)
                App.session.rewindToUniSelection(this@SettingsActivity)
            }
        }
    }

    /**
     * On an app lock unlock request the settings screen closes instead of staying open.
     */
    override fun onAppLockUnlockRequest() {
        finish()
    }

    /**
     * Parcelable so it can travel with the launching intent and be read back by getMbParams in
     * onCreate.
     */
    @Parcelize
    sealed class Params : MbActivity.AbstractMbParams() {
        data object Default : Params()
        data object ManageLinkedUnis : Params()
        data object ManageHiddenCalendarEvents : Params()
        data object CalendarSettings : Params()
        data object CalendarGroups : Params()
        data object CalendarHiddenEvents : Params()
        data object MailSettings : Params()
        data object NotificationSettings : Params()
        data object ManageHiddenGrades : Params()
        data object StudoUniId : Params()
        data object NotificationTroubleshooting : Params()
    }

    override fun onStart() {
        super.onStart()
        // Listening only between onStart and onStop limits the redirects to while the activity is
        // started.
        App.session.addAuthStateListener(this)
    }

    override fun onStop() {
        App.session.removeAuthStateListener(this)
        super.onStop()
    }
}
