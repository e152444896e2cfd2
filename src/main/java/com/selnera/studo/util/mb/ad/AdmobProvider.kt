/*
 * Shows banner ads through the Google Mobile Ads SDK, initializing that SDK lazily before the
 * first ad is built. showAd wraps all its work in runWhenInitialized, which runs the work right
 * away once the SDK is ready and otherwise initializes the SDK on a background thread before
 * posting the work to the UI thread. Each loaded AdView sits inside a centred RelativeLayout that
 * goes back to the caller only once the ad has loaded.
 */
package com.selnera.studo.util.mb.ad

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.app.NotificationManagerCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.AdPosition
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.getScreenSize
import com.selnera.studo.util.mb.extensions.pxToDp
import java.util.concurrent.Semaphore

internal object AdmobProvider : AdProvider() {
    private val adsInitializedLock = Object()

    override fun runWhenInitialized(action: () -> Unit) {
        // This fast path runs the action on the caller's thread, while the slow path below always
        // posts it to the UI thread.
        if (adsInitialized) {
            action()
        } else {
            runAsync {
                // The lock makes concurrent first callers queue up, and the re-check inside it
                // means only the first one initializes the SDK; the others go straight to posting
                // their action.
                synchronized(adsInitializedLock) {
                    if (!adsInitialized) {
                        log("initializing...")
                        // Starting at zero permits, acquire blocks this background thread until
                        // the init callback releases one.
                        val semaphore = Semaphore(0)
                        MobileAds.initialize(App.instance) {
                            val configuration = RequestConfiguration.Builder()
                                .setTestDeviceIds(
                                    listOf(
                                        "B3EEABB8EE11C2BE770B684D95219ECB",
                                    )
                                )
                                .build()
                            MobileAds.setRequestConfiguration(configuration)

                            val notificationManagerCompat =
                                NotificationManagerCompat.from(App.instance)
                            notificationManagerCompat.deleteNotificationChannel("offline_notification_channel")

                            log("initialized")
                            // The flag is set inside the callback, before release, so a thread
                            // woken by the semaphore always sees it as true.
                            adsInitialized = true
                            semaphore.release()
                        }
                        // Block until the SDK reports that initialization is complete
                        semaphore.acquire()
                    }
                    // Runs after the SDK is ready whether this thread did the initialization or
                    // found it already done.
                    runOnUiThread(action)
                }
            }
        }
    }

    override fun showAd(
        activity: Activity,
        adPosition: AdPosition,
        adIndex: Int?,
        onAdLoaded: (RelativeLayout) -> Unit,
    ) {
        runWhenInitialized {
            val layout = RelativeLayout(activity).apply {
                gravity = Gravity.CENTER
            }

            val adView = AdView(activity)
            // Debug builds always request the fixed unit id below instead of the position's own
            // adId.
            adView.adUnitId =
                if (MbSysinfo.isDebug) "ca-app-pub-3940256099942544/6300978111" else adPosition.adId
            adView.adSize = when (adPosition.positionId) {
                AdPosition.PositionId.NEWS -> AdSize.MEDIUM_RECTANGLE
                // Home banners are as wide as the screen and as tall as the ad_home_height
                // dimension, with both values converted from pixels through pxToDp before building
                // the custom AdSize.
                AdPosition.PositionId.HOME -> {
                    val width = (activity.getScreenSize().width).pxToDp()
                    val height = activity.resources.getDimension(R.dimen.ad_home_height).pxToDp()
                    AdSize(width, height)
                }
                AdPosition.PositionId.CHAT -> AdSize.MEDIUM_RECTANGLE
            }

            adView.adListener = object : AdListener() {
                override fun onAdClosed() {
                    log("Ad $adPosition: Closed")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    log("Ad $adPosition: Failed to load")
                }

                override fun onAdLoaded() {
                    log("Ad $adPosition: Loaded")
                    // The layout goes back to the caller only after a successful load; a failed
                    // load just logs, so the caller's container stays as it was.
                    onAdLoaded(layout)
                }

                override fun onAdOpened() {
                    log("Ad $adPosition: Opened")
                }
            }
            adView.loadAd(AdRequest.Builder().build())

            // The AdView joins the layout right after loadAd starts, so the layout already holds
            // it by the time onAdLoaded hands it out.
            layout.addView(adView)
        }
    }

    override fun showConsentIfNeeded(activity: Activity, viewGroup: ViewGroup) {
        return
    }
}
