/*
 * Defines the common contract for ad backends and picks the backend for each stored ad position.
 * Callers ask for a provider by an AdPosition's provider id, then ask it to show an ad or consent
 * UI; each subclass reports through adsInitialized once its backend is ready.
 */
package com.selnera.studo.util.mb.ad

import android.app.Activity
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.selnera.studo.db.AdPosition
import com.selnera.studo.util.mb.MbLog

internal sealed class AdProvider {
    /**
     * Only subclasses in this module can set it, so outside code can read readiness but never fake
     * it.
     */
    var adsInitialized = false
        internal set

    internal abstract fun runWhenInitialized(action: () -> Unit)

    abstract fun showAd(
        activity: Activity,
        adPosition: AdPosition,
        adIndex: Int?,
        onAdLoaded: (RelativeLayout) -> Unit,
    )

    abstract fun showConsentIfNeeded(activity: Activity, viewGroup: ViewGroup)

    internal fun log(event: String) = MbLog.info("${this::class.simpleName}: $event")

    companion object {
        // The when is exhaustive over ProviderId, so adding a provider id fails to compile until
        // it is mapped here.
        fun getProvider(adPosition: AdPosition): AdProvider = when (adPosition.providerId) {
            AdPosition.ProviderId.ADMOB -> AdmobProvider
            AdPosition.ProviderId.WEBVIEW -> WebViewAdProvider
        }

        // Gives one entry per position id that has a stored AdPosition, so the same provider
        // object can appear more than once.
        fun getProviders(): List<AdProvider> = AdPosition.PositionId.entries.mapNotNull { positionId ->
            MbAd.getAdPosition(positionId)?.let { getProvider(it) }
        }
    }
}
