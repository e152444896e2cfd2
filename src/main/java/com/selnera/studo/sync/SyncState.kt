package com.selnera.studo.sync

/**
 * The state of a parser or mail sync, per uni or mail account and in aggregate (see
 * [ClientSyncManager]).
 */
sealed class SyncState {
    object Idle : SyncState()
    object Syncing : SyncState()
    object Success : SyncState()
    object Fail : SyncState()

    override fun toString(): String = javaClass.simpleName
}
