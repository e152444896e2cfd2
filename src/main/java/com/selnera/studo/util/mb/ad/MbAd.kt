/*
 * Serves as the app-facing entry point for ads, backed by AdPosition records in Realm. The Realm
 * and a live query over all AdPositions stay open while the process is in the foreground, and any
 * insert, delete or change in that query triggers every registered callback. Callers register per
 * lifecycle owner, look up positions, and have showAd route each position to its provider.
 */
package com.selnera.studo.util.mb.ad

import android.app.Activity
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.selnera.studo.db.AdPosition
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbRealm
import com.selnera.studo.util.mb.extensions.copyFromRealm
import com.selnera.studo.util.mb.extensions.runRealm
import io.realm.Realm
import io.realm.RealmResults

object MbAd {
    private var realm: Realm? = null
    private var adPositionsChangeListener: RealmResults<AdPosition>? = null

    /**
     * Holds one callback per owner; registering the same owner again replaces its callback.
     */
    private val changeListeners = mutableMapOf<LifecycleOwner, () -> Unit>()

    init {
        // Closing on process stop and reopening on start means position changes made while in the
        // background are not reported as they happen.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                openRealm()
            }

            override fun onStop(owner: LifecycleOwner) {
                closeRealm()
            }
        })

        openRealm()
    }

    private fun getRelevantLifecycle(owner: LifecycleOwner, lifecycleOwner: LifecycleOwner) =
        when (owner) {
            is Fragment -> owner.viewLifecycleOwner.lifecycle
            is Activity -> owner.lifecycle
            else -> throw IllegalStateException("Unknown lifecycle owner: $lifecycleOwner")
        }

    private fun closeRealm() {
        adPositionsChangeListener?.removeAllChangeListeners()
        adPositionsChangeListener = null
        realm?.close()
        realm = null
        MbLog.info("$logTag realm instance closed")
    }

    private fun openRealm() {
        // Reopens only when there is no instance or it was closed, so repeated onStart calls do
        // not stack extra listeners.
        if (realm == null || realm?.isClosed == true) {
            realm = MbRealm.instance()
            MbLog.info("$logTag realm instance opened")

            adPositionsChangeListener = realm!!.where(AdPosition::class.java).findAll().apply {
                addChangeListener { _, changeSet ->
                    if (
                        changeSet.insertions.isNotEmpty() ||
                        changeSet.deletions.isNotEmpty() ||
                        changeSet.changes.isNotEmpty()
                    ) {
                        changeListeners.forEach { (_, callback) ->
                            callback()
                        }
                    }
                }
            }
        }
    }

    fun addChangeListener(listener: LifecycleOwner, callback: () -> Unit) {
        // Remove listener if the lifecycle owner has been destroyed
        val lifecycleObserver = object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                changeListeners.remove(listener)
                getRelevantLifecycle(listener, listener).removeObserver(this)
            }
        }
        getRelevantLifecycle(listener, listener).addObserver(lifecycleObserver)

        changeListeners[listener] = callback
        // Called at once so the caller can draw the current state without waiting for a change.
        callback()
    }

    fun getAdPosition(positionId: AdPosition.PositionId): AdPosition? =
        runRealm {
            where(AdPosition::class.java).equalTo("positionIdRaw", positionId.name)
                .findFirst()?.copyFromRealm()
        }

    fun isHomeAdAvailable(): Boolean =
        getAdPosition(AdPosition.PositionId.HOME) != null

    fun showAd(
        activity: Activity,
        positionId: AdPosition.PositionId,
        adIndex: Int?,
        onAdLoaded: (RelativeLayout) -> Unit,
    ) {
        // A position with no stored record is skipped silently and onAdLoaded is never called.
        getAdPosition(positionId)?.let { adPosition ->
            AdProvider.getProvider(adPosition).showAd(
                activity,
                adPosition,
                adIndex,
                onAdLoaded,
            )
        }
    }

    fun showConsentIfNeeded(activity: Activity, viewGroup: ViewGroup) {
        if (!isHomeAdAvailable()) return
        // Providers are deduplicated by class, so each backend shows consent at most once even
        // when it serves several positions.
        AdProvider.getProviders().distinctBy { it::class.qualifiedName }
            .forEach {
                it.showConsentIfNeeded(activity, viewGroup)
            }
    }

    private const val logTag = "MbAd"
}
