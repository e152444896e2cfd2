package com.selnera.studo.home

import androidx.annotation.StringRes
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.mikepenz.iconics.typeface.IIcon
import com.selnera.studo.app.App
import com.selnera.studo.sync.SyncState
import com.selnera.studo.util.mb.themeable.MbColorTheme
import com.selnera.studo.util.runOnUiThread

/**
 * A screen of the home area. The hosting activity builds its toolbar from [title],
 * [iconLeftAction] and [iconRight].
 */
abstract class HomeFragment<B : ViewBinding> : MbLazyFragment<B>() {

    /** The page of this screen in the home view pager, if it has one. */
    val position: Int? get() = getMbParams(HomeParams::class.java)?.position

    /** The toolbar title. */
    open fun title(): String = ""

    /** The action of the toolbar's left icon, or null for the host's default. */
    open fun iconLeftAction(): (() -> Unit)? = null

    /** The toolbar's right icon, or null for none. */
    open fun iconRight(): IconAction? = null

    class IconAction(
        val icon: IIcon,
        @StringRes val description: Int,
        val colorInt: Int,
        val padding: Int,
        val onClickListener: () -> Unit,
    )

    /** Params of a home screen; [position] is its page in the home view pager, if it has one. */
    open class HomeParams(open val position: Int? = null) : MbLazyFragment.AbstractMbLazyFragmentParams()

    private var syncRefreshLayout: SwipeRefreshLayout? = null

    /** Pulling [layout] down starts a full sync; it shows the refresh indicator while syncing. */
    fun withPullToRefresh(layout: SwipeRefreshLayout) = layout.withPullToRefresh()

    /**
     * Pulling down runs [onRefresh]; the caller then ends the indicator. Without [onRefresh] a full
     * sync starts, and the indicator follows the sync state.
     */
    fun SwipeRefreshLayout.withPullToRefresh(onRefresh: (() -> Unit)? = null) {
        setColorSchemeColors(MbColorTheme.primaryColor)
        if (onRefresh != null) {
            setOnRefreshListener { onRefresh() }
            return
        }
        val layout = this
        syncRefreshLayout?.let { App.syncManager.removeSyncStateListener(it) }
        syncRefreshLayout = layout
        App.syncManager.addSyncStateListener(layout) { syncState ->
            layout.isRefreshing = syncState is SyncState.Syncing
        }
        setOnRefreshListener {
            App.syncManager.sync(
                forceFullSync = true,
                appIsInForeground = true,
                onSyncThrottled = { runOnUiThread { layout.isRefreshing = false } },
            )
        }
    }

    override fun onDestroyView() {
        syncRefreshLayout?.let { App.syncManager.removeSyncStateListener(it) }
        syncRefreshLayout = null
        super.onDestroyView()
    }
}
