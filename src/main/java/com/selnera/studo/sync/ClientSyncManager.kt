/*
 * Tracks login, parser-sync and mail-sync state per uni or mail account, decides when a sync may
 * run, drives it against the backend and the parser, and keeps the local Realm data in step with
 * the linked unis. State lives in three id-keyed maps, each guarded by its own lock. Setters
 * update them and notify per-id listeners, plus aggregate listeners registered under the
 * empty-string key, on the UI thread. sync() decides under a try-lock whether to run and marks
 * states Syncing; on a background thread it then fetches settings and uni descriptors and hands
 * each stored credential to syncUni, which starts the mail downloads and the parser. The
 * background worker entry point blocks until both aggregates leave Syncing, so each finished run
 * has to end in Success or Fail.
 */
package com.selnera.studo.sync

import androidx.work.ListenableWorker
import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.StudoIsDownJson
import com.selnera.studo.auth.AuthManager
import com.selnera.studo.db.BlockedWebsite
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.ColorTheme
import com.selnera.studo.db.Course
import com.selnera.studo.db.CustomizeNewsItem
import com.selnera.studo.db.ExamResult
import com.selnera.studo.db.FaqElement
import com.selnera.studo.db.FilterSection
import com.selnera.studo.db.InfoAction
import com.selnera.studo.db.Mail
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MailAccountDescriptor
import com.selnera.studo.db.MailAttachment
import com.selnera.studo.db.Mailbox
import com.selnera.studo.db.MenuEntry
import com.selnera.studo.db.NavigationItem
import com.selnera.studo.db.NewsFeedItem
import com.selnera.studo.db.ParsedUrl
import com.selnera.studo.db.ParserKeyValue
import com.selnera.studo.db.RemoteConfig
import com.selnera.studo.db.Room
import com.selnera.studo.db.Search
import com.selnera.studo.db.StudentCard
import com.selnera.studo.db.StudyState
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.db.UniDescriptor
import com.selnera.studo.sync.parsers.CloudParser
import com.selnera.studo.sync.persistence.LocalPersistenceManager
import com.selnera.studo.util.mail.MailClient
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.MbSysinfo
import com.selnera.studo.util.mb.extensions.copyFromRealm
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.isMainThread
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import com.selnera.studo.util.mb.extensions.copyAndDelete
import com.selnera.studo.util.mb.extensions.toList
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.backoffExponential
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Semaphore

/**
 * All login, sync and mail states are held only in memory; the Realm-backed data is what survives
 * between instances.
 */
class ClientSyncManager {
    /**
     * Receives the ParserConfig built in syncUniClientSync; the code there reaches it through
     * App.syncManager, not through this reference.
     */
    val cloudParser = CloudParser(LocalPersistenceManager())

    /**
     * Epoch milliseconds of the last sync that passed the throttle; it is 0 until then, so the
     * first non-forced sync always passes the 15-minute check.
     */
    private var lastSyncStart: Long = 0L
    /**
     * Used only as a try-lock in sync(): a second caller that finds it taken is throttled instead
     * of waiting.
     */
    private val lastSyncStartLock = Semaphore(1)

    /**
     * Value stored for an id on first listener registration or when a uni is added, and returned
     * for ids that have no entry.
     */
    private val defaultLoginState: LoginState = LoginState.Idle
    private val defaultSyncState: SyncState = SyncState.Idle
    private val defaultMailSyncState: SyncState = SyncState.Idle

    /**
     * Keyed by uniId; the aggregate for a null id is computed from these values and never stored.
     */
    private val loginStates = HashMap<String, LoginState>()
    private val syncStates = HashMap<String, SyncState>()
    /**
     * Keyed by mailAccountId, not by uniId.
     */
    private val mailSyncStates = HashMap<String, SyncState>()

    /**
     * Outer key is the id, or the empty string for listeners of the aggregate state. The inner
     * LinkedHashMap keys by subscriber, so a subscriber has at most one listener per id, and it
     * keeps registration order for firing.
     */
    private val loginStateListeners = HashMap<String, LinkedHashMap<Any, (LoginState) -> Unit>>()
    private val syncStateListeners = HashMap<String, LinkedHashMap<Any, (SyncState) -> Unit>>()
    private val mailSyncStateListeners = HashMap<String, LinkedHashMap<Any, (SyncState) -> Unit>>()

    /**
     * Each lock guards both the state map and the listener map of one kind; the three kinds never
     * share a lock.
     */
    private val loginStatesLock = Any()
    private val syncStatesLock = Any()
    private val mailSyncStatesLock = Any()

    /**
     * Registers a listener for one uni or, with a null uniId, for the aggregate state, then
     * delivers the current state once on the UI thread before returning. Registering an unknown
     * uni stores Idle for it, and that entry then counts toward the aggregate. The same subscriber
     * on the same key throws IllegalStateException, though it may still subscribe to other keys.
     */
    fun addLoginStateListener(subscriber: Any, uniId: String? = null, listener: (LoginState) -> Unit) {
        val loginState = synchronized(loginStatesLock) {
            if (uniId != null && loginStates[uniId] == null) {
                MbLog.info("Add default loginState (Idle) for $uniId.")
                loginStates[uniId] = defaultLoginState
            }
            if (loginStateListeners[uniId ?: ""]?.get(subscriber) != null) {
                throw IllegalStateException("Tried to add a subscriber which is already subscribed to the login state")
            }
            (loginStateListeners.getOrPut(uniId ?: "") { LinkedHashMap() })[subscriber] = listener
            getLoginState(uniId)
        }
        runBlockingOnUiThread {
            listener(loginState)
        }
    }

    /**
     * Same contract as addLoginStateListener, keyed by mailAccountId; a null id subscribes to the
     * aggregate mail state.
     */
    fun addMailSyncStateListener(subscriber: Any, uniId: String? = null, listener: (SyncState) -> Unit) {
        val mailSyncState = synchronized(mailSyncStatesLock) {
            if (uniId != null && mailSyncStates[uniId] == null) {
                MbLog.info("Add default mailSyncState (Idle) for $uniId.")
                mailSyncStates[uniId] = defaultMailSyncState
            }
            if (mailSyncStateListeners[uniId ?: ""]?.get(subscriber) != null) {
                throw IllegalStateException("Tried to add a subscriber which is already subscribed to the mail sync state")
            }
            (mailSyncStateListeners.getOrPut(uniId ?: "") { LinkedHashMap() })[subscriber] = listener
            getMailSyncState(uniId)
        }
        runBlockingOnUiThread {
            listener(mailSyncState)
        }
    }

    /**
     * Same contract as addLoginStateListener, for the parser sync state of one uni or of all unis.
     */
    fun addSyncStateListener(subscriber: Any, uniId: String? = null, listener: (SyncState) -> Unit) {
        val syncState = synchronized(syncStatesLock) {
            if (uniId != null && syncStates[uniId] == null) {
                MbLog.info("Add default syncState (Idle) for $uniId.")
                syncStates[uniId] = defaultSyncState
            }

            if (syncStateListeners[uniId ?: ""]?.get(subscriber) != null) {
                throw IllegalStateException("Tried to add a subscriber which is already subscribed to the sync state")
            }
            (syncStateListeners.getOrPut(uniId ?: "") { LinkedHashMap() })[subscriber] = listener
            getSyncState(uniId)
        }
        runBlockingOnUiThread {
            listener(syncState)
        }
    }

    /**
     * Runs function on the UI thread and returns only after it has finished. On the main thread it
     * runs inline, since posting it and then waiting there would block the very thread that has to
     * run it.
     */
    private fun runBlockingOnUiThread(function: () -> Unit) {
        if (Thread.currentThread().isMainThread()) {
            function()
            return
        }
        // Block the calling thread until the UI thread has executed the function.
        val semaphore = Semaphore(0)
        runOnUiThread {
            function()
            semaphore.release()
        }
        semaphore.acquire()
    }

    /**
     * With a uniId, returns that uni's state or Idle. With null, returns the aggregate by
     * priority: any LoggingIn wins, otherwise any Fail gives Fail(null) with its detail dropped,
     * otherwise Success. Idle entries and an empty map both count as Success. Example: {A:
     * Success, B: Fail(e)} gives Fail(null); adding C: LoggingIn gives LoggingIn.
     */
    fun getLoginState(uniId: String? = null): LoginState {
        synchronized(loginStatesLock) {
            return if (uniId == null) {
                when {
                    loginStates.values.any { it is LoginState.LoggingIn } -> LoginState.LoggingIn
                    loginStates.values.any { it is LoginState.Fail } -> LoginState.Fail(null)
                    else -> LoginState.Success
                }
            } else {
                loginStates[uniId] ?: defaultLoginState
            }
        }
    }

    /**
     * Same aggregation as getLoginState, over mail accounts: Syncing beats Fail, and Fail beats
     * Success. With no mail accounts the aggregate is Success.
     */
    fun getMailSyncState(mailAccountId: String? = null): SyncState {
        synchronized(mailSyncStatesLock) {
            return if (mailAccountId == null) {
                when {
                    mailSyncStates.values.any { it is SyncState.Syncing } -> SyncState.Syncing
                    mailSyncStates.values.any { it is SyncState.Fail } -> SyncState.Fail
                    else -> SyncState.Success
                }
            } else {
                mailSyncStates[mailAccountId] ?: defaultMailSyncState
            }
        }
    }

    /**
     * Same aggregation over unis. The aggregate leaves Syncing only once no uni is Syncing, which
     * sync() and the background worker rely on.
     */
    fun getSyncState(uniId: String? = null): SyncState {
        synchronized(syncStatesLock) {
            return if (uniId == null) {
                when {
                    syncStates.values.any { it is SyncState.Syncing } -> SyncState.Syncing
                    syncStates.values.any { it is SyncState.Fail } -> SyncState.Fail
                    else -> SyncState.Success
                }
            } else {
                syncStates[uniId] ?: defaultSyncState
            }
        }
    }

    /**
     * Removes the subscriber under every id, the aggregate key included. Inner maps left empty
     * stay in place, and an unknown subscriber is a no-op.
     */
    fun removeLoginStateListener(subscriber: Any) {
        synchronized(loginStatesLock) {
            loginStateListeners.forEach {
                it.value.remove(subscriber)
            }
        }
    }

    /**
     * Same removal rule as removeLoginStateListener, for mail listeners.
     */
    fun removeMailSyncStateListener(subscriber: Any) {
        synchronized(mailSyncStatesLock) {
            mailSyncStateListeners.forEach {
                it.value.remove(subscriber)
            }
        }
    }

    /**
     * Same removal rule as removeLoginStateListener, for sync listeners.
     */
    fun removeSyncStateListener(subscriber: Any) {
        synchronized(syncStatesLock) {
            syncStateListeners.forEach {
                it.value.remove(subscriber)
            }
        }
    }

    /**
     * With a uniId, updates only that uni, and only if its current state (Idle when absent)
     * differs. With null, sets every uni to loginState. Per-id listeners, and the aggregate
     * listeners when the aggregate changed, are notified later on the UI thread, never on the
     * caller's thread. The whole body holds loginStatesLock; the nested getLoginState calls
     * re-enter it, which JVM monitors allow.
     */
    fun setLoginState(uniId: String?, loginState: LoginState) {
        synchronized(loginStatesLock) {
            // Aggregate before the change; the end of the method compares against it to decide
            // whether aggregate listeners fire.
            val allLoginState = getLoginState()
            if (uniId == null) {
                // update all loginState
                val changedUniIds = mutableListOf<String>()
                // Overwriting the values of existing keys is not a structural change to the
                // HashMap, so writing while iterating does not throw
                // ConcurrentModificationException.
                for ((uniId, value) in loginStates) {
                    if (value != loginState) {
                        loginStates[uniId] = loginState
                        changedUniIds.add(uniId)
                    }
                }
                // Only ids whose value changed in the loop are notified, and the listeners run
                // after this method has returned and released the lock.
                runOnUiThread {
                    fireLoginListeners(changedUniIds, loginState)
                }
                // Also sets the state for every stored credential, including unis not yet in the
                // map. Entries added this way trigger no per-id listener, but they do feed the
                // aggregate computed below.
                runRealm {
                    where(UniCredentials::class.java).findAll().forEach {
                        loginStates[it.uniId] = loginState
                    }
                }
            } else if (getLoginState(uniId) != loginState) {
                loginStates[uniId] = loginState
                runOnUiThread {
                    // Listeners are copied under the lock and called outside it, so a listener may
                    // unsubscribe or call back into this manager without changing the map being
                    // iterated.
                    synchronized(loginStatesLock) {
                        loginStateListeners[uniId]?.values?.toList()
                    }?.forEach {
                        it(loginState)
                    }
                }
            }

            // Example: with {A: Success, B: Success}, setLoginState(B, LoggingIn) moves the
            // aggregate from Success to LoggingIn, so both B's listeners and the aggregate
            // listeners get LoggingIn.
            val newAllLoginState = getLoginState()
            if (allLoginState != newAllLoginState) {
                runOnUiThread {
                    synchronized(loginStatesLock) {
                        loginStateListeners[""]?.values?.toList()
                    }?.forEach {
                        it(newAllLoginState)
                    }
                }
            }
        }
    }

    /**
     * Collects the listeners of all given unis under the lock, in id order and then registration
     * order, and calls them outside it with the same state. Ids without listeners are skipped, and
     * a subscriber listening to several of these ids is called once per id.
     */
    private fun fireLoginListeners(uniIds: List<String>, state: LoginState) {
        val fs = mutableListOf<(LoginState) -> Unit>()
        synchronized(loginStatesLock) {
            uniIds.forEach {
                loginStateListeners[it]?.values?.let { fs.addAll(it) }
            }
        }
        fs.forEach {
            it(state)
        }
    }

    /**
     * Mirrors setLoginState for mail accounts. The null branch sets every known account and every
     * stored MailAccountCredential; the id branch touches only an account whose state changes.
     * Aggregate listeners fire only when the aggregate changed.
     */
    fun setMailSyncState(mailAccountId: String?, syncState: SyncState) {
        synchronized(mailSyncStatesLock) {
            val allMailSyncState = getMailSyncState()
            if (mailAccountId == null) {
                // update all mailSyncState
                val changedMailAccountIds = mutableListOf<String>()
                for ((mailAccountId, value) in mailSyncStates) {
                    if (value != syncState) {
                        mailSyncStates[mailAccountId] = syncState
                        changedMailAccountIds.add(mailAccountId)
                    }
                }
                runOnUiThread {
                    fireMailSyncListeners(changedMailAccountIds, syncState)
                }
                // Accounts first seen here are stored without any per-id notification.
                runRealm {
                    where(MailAccountCredential::class.java).findAll().forEach {
                        mailSyncStates[it.mailAccountId] = syncState
                    }
                }
            } else if (getMailSyncState(mailAccountId) != syncState) {
                mailSyncStates[mailAccountId] = syncState
                runOnUiThread {
                    synchronized(mailSyncStatesLock) {
                        mailSyncStateListeners[mailAccountId]?.values?.toList()
                    }?.forEach {
                        it(syncState)
                    }
                }
            }

            // Computed after the Realm pass, so accounts added there count toward the new
            // aggregate.
            val newAllMailSyncState = getMailSyncState()
            if (allMailSyncState != newAllMailSyncState) {
                runOnUiThread {
                    synchronized(mailSyncStatesLock) {
                        mailSyncStateListeners[""]?.values?.toList()
                    }?.forEach {
                        it(newAllMailSyncState)
                    }
                }
            }
        }
    }

    /**
     * Same collect-then-call pattern as fireLoginListeners, for mail accounts.
     */
    private fun fireMailSyncListeners(mailAccountIds: List<String>, state: SyncState) {
        val fs = mutableListOf<(SyncState) -> Unit>()
        synchronized(mailSyncStatesLock) {
            mailAccountIds.forEach {
                mailSyncStateListeners[it]?.values?.let { fs.addAll(it) }
            }
        }
        fs.forEach {
            it(state)
        }
    }

    /**
     * Same rules as setLoginState, for the parser sync state. sync() relies on the null branch to
     * mark all unis Syncing before its background work starts.
     */
    fun setSyncState(uniId: String?, syncState: SyncState) {
        synchronized(syncStatesLock) {
            val allSyncState = getSyncState()
            if (uniId == null) {
                // update all syncState
                val changedUniIds = mutableListOf<String>()
                for ((uniId, value) in syncStates) {
                    if (value != syncState) {
                        syncStates[uniId] = syncState
                        changedUniIds.add(uniId)
                    }
                }
                runOnUiThread {
                    fireSyncListeners(changedUniIds, syncState)
                }
                // Covers credentials whose uni had no entry yet, so a later getSyncState() sees
                // them too.
                runRealm {
                    where(UniCredentials::class.java).findAll().forEach {
                        syncStates[it.uniId] = syncState
                    }
                }
            } else if (getSyncState(uniId) != syncState) {
                syncStates[uniId] = syncState
                runOnUiThread {
                    synchronized(syncStatesLock) {
                        syncStateListeners[uniId]?.values?.toList()
                    }?.forEach {
                        it(syncState)
                    }
                }
            }

            // Like the mail variant, this includes unis added by the Realm pass above.
            val newAllSyncState = getSyncState()
            if (allSyncState != newAllSyncState) {
                runOnUiThread {
                    synchronized(syncStatesLock) {
                        syncStateListeners[""]?.values?.toList()
                    }?.forEach {
                        it(newAllSyncState)
                    }
                }
            }
        }
    }

    /**
     * Same collect-then-call pattern as fireLoginListeners, for sync listeners.
     */
    private fun fireSyncListeners(uniIds: List<String>, state: SyncState) {
        val fs = mutableListOf<(SyncState) -> Unit>()
        synchronized(syncStatesLock) {
            uniIds.forEach {
                syncStateListeners[it]?.values?.let { fs.addAll(it) }
            }
        }
        fs.forEach {
            it(state)
        }
    }

    /**
     * True when no non-temporary uni is linked, or when the descriptor of every linked uni has
     * authViaMail. Temporary credentials are ignored because getUniDescriptors filters them out.
     */
    fun hasOnlyAuthViaMailUnis(): Boolean {
        return runRealm {
            val uniDescriptors = getUniDescriptors(this)
            uniDescriptors.isEmpty() || uniDescriptors.all { it.authViaMail }
        }
    }

    /**
     * Counts only non-temporary credentials, so a uni that is still being added as temporary does
     * not make this true.
     */
    fun hasUnis(realm: Realm): Boolean {
        return realm.where(UniCredentials::class.java).equalTo("temporary", false).findFirst() != null
    }

    /**
     * In one transaction, deletes per-uni rows whose uniId has no stored credential (temporary
     * ones count as linked) and mail rows whose mailAccountId is not listed by any linked uni's
     * descriptor.
     */
    fun removeDataFromNotLinkedUnis() {
        runRealm {
            val realm = this
            val allUniIdsWithCredentials = realm.where(UniCredentials::class.java).findAll().map { it.uniId }.toMutableList()
            // With no credentials at all, nothing is deleted.
            if (allUniIdsWithCredentials.isEmpty()) return@runRealm
            // Mail account ids are collected before the extra ids are appended, so those extras
            // only protect rows keyed by uniId.
            val mailAccountDescriptors = realm.where(UniDescriptor::class.java).`in`("uniId",
                allUniIdsWithCredentials.toTypedArray()
            )
                .findAll().filter { it.mailAccountDescriptors.isNotEmpty() }
                .flatMap { it.mailAccountDescriptors }
                .map { it.mailAccountId }.toTypedArray()
            // Rows stored under these two uniIds are kept even though no credential has them.
            allUniIdsWithCredentials += listOf("", "_LOCAL_")
            val allUniIdsWithCredentialsArray = allUniIdsWithCredentials.toTypedArray()
            realm.executeTransaction {
                realmClassesWithUniId.forEach {
                    realm.where(it).not().`in`("uniId", allUniIdsWithCredentialsArray).findAll().deleteAllFromRealm()
                }
                realmClassesWithUniRelatedMailAccountId.forEach {
                    realm.where(it).not().`in`("mailAccountId", mailAccountDescriptors).findAll().deleteAllFromRealm()
                }
            }
        }
    }

    /**
     * Removes temporary credentials and every mail credential not held by a non-temporary uni,
     * prunes news and menu data of unis without a linked descriptor, and then drops in-memory
     * states of ids that are gone. It opens its own transaction on the passed realm, and Realm
     * rejects nested write transactions.
     */
    fun deleteTemporaryRealmObjects(realm: Realm) {
        val temporaryCredentialsInTransaction = realm.where(UniCredentials::class.java).equalTo("temporary", true).findAll()
        val temporaryCredentialUniIds = temporaryCredentialsInTransaction.map { it.uniId }.toSet()
        // Temporary unis are removed from the oauth list before their credentials are deleted.
        App.settings.oauthUniIds = App.settings.oauthUniIds.filter { !temporaryCredentialUniIds.contains(it) }
        // Ids held by non-temporary credentials; any MailAccountCredential outside this set,
        // whether attached to a temporary uni or to none, is deleted below.
        val allMailAccountCredentialIds = realm.where(UniCredentials::class.java).equalTo("temporary", false).findAll().flatMap {
            it.mailAccountCredentials
        }.map { it.mailAccountId }.toTypedArray()
        val temporaryMailAccountCredentialsInTransaction = realm.where(MailAccountCredential::class.java)
            .not().`in`("mailAccountId", allMailAccountCredentialIds)
            .findAll()
        // Both result sets were queried before the transaction and are live, so they are deleted
        // as they stand at this point.
        realm.executeTransaction {
            if (temporaryCredentialsInTransaction.isNotEmpty()) {
                temporaryCredentialsInTransaction.deleteAllFromRealm()
            }
            if (temporaryMailAccountCredentialsInTransaction.isNotEmpty()) {
                temporaryMailAccountCredentialsInTransaction.deleteAllFromRealm()
            }
            // Queried after the deletions, so only descriptors of the remaining non-temporary unis
            // are kept.
            val allUniIds = getUniDescriptors(realm).map { uniDescriptor -> uniDescriptor.uniId }.toTypedArray()

            // With no linked uni left, this cleanup is skipped and news and menu rows stay
            // untouched.
            if (allUniIds.isNotEmpty()) {
                // clear remaining data where no uniCredentials exists anymore
                NewsFeedItem.realmDataTypes.forEach {
                    realm.where(it).not().`in`("uniId", allUniIds).findAll().deleteAllFromRealm()
                }
                realm.where(MenuEntry::class.java).not().`in`("uniId", allUniIds).findAll().deleteAllFromRealm()
            }
        }

        // Each map is pruned under its own lock: login and sync states by the uniIds of linked
        // descriptors, mail states by the remaining MailAccountCredential ids.
        if (loginStates.isNotEmpty() || syncStates.isNotEmpty() || mailSyncStates.isNotEmpty()) {
            val uniDescriptors = getUniDescriptors(realm)
            val uniIds = uniDescriptors.map { it.uniId }
            val mailAccountCredentials = realm.where(MailAccountCredential::class.java).findAll().map { it.mailAccountId }

            synchronized(loginStatesLock) {
                loginStates.keys.filter { it !in uniIds }.forEach { loginStates.remove(it) }
            }
            synchronized(syncStatesLock) {
                syncStates.keys.filter { it !in uniIds }.forEach { syncStates.remove(it) }
            }
            synchronized(mailSyncStatesLock) {
                mailSyncStates.keys.filter { it !in mailAccountCredentials }.forEach { mailSyncStates.remove(it) }
            }
        }
    }

    /**
     * Returns live results of the descriptors whose uni has a non-temporary credential;
     * descriptors of temporary or unlinked unis are excluded.
     */
    fun getUniDescriptorResults(realm: Realm): RealmResults<UniDescriptor> {
        val nonTemporaryUniIds = realm.where(UniCredentials::class.java)
            .equalTo("temporary", false)
            .findAll()
            .map { it.uniId }
        return realm.where(UniDescriptor::class.java).`in`("uniId", nonTemporaryUniIds.toTypedArray()).findAll()
    }

    /**
     * Same set, returned as a plain list.
     */
    fun getUniDescriptors(realm: Realm): List<UniDescriptor> {
        return getUniDescriptorResults(realm).toList()
    }

    /**
     * Stores credentials for a uni, temporary by default, and resets its login, sync and mail
     * states to Idle. Earlier temporary credentials are removed first, so this call leaves only
     * its own credential temporary.
     */
    fun addUni(uniId: String, username: String, password: String, temporary: Boolean = true) {
        runRealm {
            val realm = this
            // Must run before the state reset below, because it prunes state entries of unis
            // without a non-temporary descriptor and would remove the entries just set for a
            // temporary uni.
            deleteTemporaryRealmObjects(realm)

            MbLog.info("Reset syncState to Idle to trigger a new sync.")
            synchronized(syncStatesLock) {
                syncStates[uniId] = defaultSyncState
            }
            synchronized(loginStatesLock) {
                loginStates[uniId] = defaultLoginState
            }

            // Mail states are reset only for the accounts the descriptor lists. Without a
            // descriptor the error is logged, and the credential is still stored.
            realm.where(UniDescriptor::class.java).equalTo("uniId", uniId).findFirst()?.let {
                it.mailAccountDescriptors.forEach {
                    synchronized(mailSyncStatesLock) {
                        mailSyncStates[it.mailAccountId] = defaultMailSyncState
                    }
                }
            } ?: run {
                MbLog.info("uniId: $uniId")
                MbLog.error("Trying to add an uni but UniDescriptor does not exist")
            }

            // Sets every uni to Idle and notifies listeners; since Idle counts as Success, the
            // aggregate no longer reads Syncing, so the next sync() is not throttled as already
            // running.
            App.syncManager.setSyncState(null, SyncState.Idle)

            // Existing mail credentials stored under this uniId are attached to the new
            // credential.
            val credentials = UniCredentials().apply {
                this.username = username
                this.password = password
                this.uniId = uniId
                this.temporary = temporary
                this.mailAccountCredentials.addAll(realm.where(MailAccountCredential::class.java).findAll().filter {
                    it.uniId == uniId
                })
            }

            realm.executeTransaction {
                realm.insertOrUpdate(credentials)
            }
        }
    }

    /**
     * Deletes everything stored for one uni: all rows keyed by its uniId (its credential
     * included), the mail rows of the accounts its descriptor lists, and every RemoteConfig row.
     * Cookies are cleared for all unis, not just this one. The descriptor itself stays, because
     * UniDescriptor is not in realmClassesWithUniId.
     */
    fun removeUni(uniId: String) {
        App.settings.oauthUniIds = App.settings.oauthUniIds.filter { it != uniId }
        runRealm {
            val realm = this
            // Looked up before the transaction so its mail account ids are known; without a
            // descriptor the mail data stays and only a warning is logged.
            val uniDescriptor = realm.where(UniDescriptor::class.java).equalTo("uniId", uniId).findFirst()
            App.settings.clearAllCookies()
            realm.executeTransaction {
                realmClassesWithUniId.forEach {
                    realm.where(it).equalTo("uniId", uniId).findAll().deleteAllFromRealm()
                }
                if (uniDescriptor != null) {
                    val mailAccountIds = uniDescriptor.mailAccountDescriptors.map { it.mailAccountId }.toTypedArray()
                    realmClassesWithUniRelatedMailAccountId.forEach {
                        realm.where(it).`in`("mailAccountId", mailAccountIds).findAll().deleteAllFromRealm()
                    }
                } else {
                    MbLog.info(uniId)
                    MbLog.warning("Could not delete realmClassesWithUniRelatedMailAccountId")
                }
                realm.where(RemoteConfig::class.java).findAll().deleteAllFromRealm()
            }
            // Runs after the transaction closes, since it opens its own, and it also prunes the
            // in-memory states of the removed uni.
            App.syncManager.deleteTemporaryRealmObjects(realm)
            App.settings.lastUsedEmailAccountId = ""
        }
    }

    /**
     * Decides whether a sync may start, marks the states, and hands the work to a background
     * thread, returning before any data is fetched. Throttled calls invoke onSyncThrottled and
     * return. forceFullSync skips the 15-minute wait but not the check for a sync already running.
     */
    fun sync(
        forceFullSync: Boolean,
        appIsInForeground: Boolean,
        partial: Boolean = true,
        onSyncThrottled: (() -> Unit)? = null,
        onlySpecificUnis: Boolean? = null,
    ) {
        var syncThrottled = false
        var mailSyncThrottled = false
        // tryAcquire never waits: when another thread holds the lock, this call is throttled.
        if (lastSyncStartLock.tryAcquire()) {
            val now = System.currentTimeMillis()
            // Seconds since the last started sync. Example: a start 10 minutes ago gives 600,
            // below 900, so a non-forced call is throttled; after 16 minutes, 960 passes.
            val timeSinceLastSyncStart = (now - lastSyncStart) / 1000

            if (App.syncManager.getSyncState() is SyncState.Syncing) {
                syncThrottled = true
                syncLog("Sync throttled: Another sync is in progress.", warning = false)
            } else if (forceFullSync || timeSinceLastSyncStart >= 15 * 60) {
                // Only an accepted sync moves the timestamp, so throttled calls do not push the
                // next window back.
                lastSyncStart = now
                // Mark all unis as syncing.
                setSyncState(null, SyncState.Syncing)
                setLoginState(null, LoginState.LoggingIn)
            } else {
                syncThrottled = true
                syncLog("Sync throttled: Wait 15min for not forced syncs.", warning = false)
            }

            // A running mail sync throttles only the mail part; the parser sync still goes ahead,
            // with mailSyncThrottled set.
            if (!syncThrottled) {
                if (App.syncManager.getMailSyncState() is SyncState.Syncing) {
                    mailSyncThrottled = true
                    syncLog("MailSync throttled: Another mailSync is in progress.", warning = false)
                } else {
                    // With no mail account credential the mail state is left alone, so the mail
                    // aggregate does not turn Syncing with nothing to end it.
                    var syncAnyUni = false
                    // Only mark mails as syncing if any mail account exists.
                    runRealm {
                        where(MailAccountCredential::class.java).findAll().map { it.mailAccountId }.forEach {
                            syncAnyUni = true
                            MbLog.info("MailSyncState for mailAccountId: $it -> ${App.syncManager.getMailSyncState(it)}")
                        }
                    }
                    if (syncAnyUni) {
                        setMailSyncState(null, SyncState.Syncing)
                    }
                }
            }
            // Released before the throttle callback and before the async work, so the next caller
            // can evaluate right away.
            lastSyncStartLock.release()
        } else {
            syncLog("Sync throttled: Another thread is evaluating if a sync should be done.", warning = false)
            syncThrottled = true
        }
        if (syncThrottled) {
            onSyncThrottled?.invoke()
            return
        }

        syncLog("Start sync for ${App.settings.getUnisString()}.", warning = false)

        // Nothing here waits for the work; syncRunAsync and the tasks it starts set the resulting
        // states.
        runAsync {
            syncRunAsync(forceFullSync, appIsInForeground, partial, mailSyncThrottled, onlySpecificUnis)
        }
    }

    /**
     * Runs on the background thread. It checks the session, refreshes settings in the foreground,
     * fetches partial uni descriptors, then syncs each stored credential one after another. Each
     * early exit sets failure states, so waiting listeners get a terminal event.
     */
    private fun syncRunAsync(
        forceFullSync: Boolean,
        appIsInForeground: Boolean,
        partial: Boolean,
        mailSyncThrottled: Boolean,
        onlySpecificUnis: Boolean?,
    ) {
        val studoSessionToken = App.session.studoSessionToken
        // Without a session token, all three states fail and the session is logged out; no request
        // is made.
        if (studoSessionToken == null) {
            syncLog("No valid session", warning = true)
            MbLog.warning("No valid session")
            setLoginState(null, LoginState.Fail(null))
            setSyncState(null, SyncState.Fail)
            setMailSyncState(null, SyncState.Fail)
            App.session.logout()
            return
        }

        // Settings are fetched only in the foreground and retried with exponential backoff; here
        // the response is only passed to verifyResponse.
        if (appIsInForeground) {
            val fetchSettingUrl = "${App.STUDO_BACKEND}/api/v1/settings/getLatest"
            backoffExponential {
                val response = App.networkManager.getRaw(fetchSettingUrl)
                App.networkDispatcher.verifyResponse(response, fetchSettingUrl)
            }
        }

        val uniDescriptorFetchSuccess = fetchUniDescriptors(
            source = "get-partial-uni-descriptors-for-client-sync",
            partial = partial,
            appIsInForeground = appIsInForeground
        )
        // On failure, all three states fail and a newspost from getStudoIsDownObject may be
        // stored.
        if (!uniDescriptorFetchSuccess) {
            syncLog("Load Uni descriptors error", warning = true)
            setLoginState(null, LoginState.Fail(null))
            setSyncState(null, SyncState.Fail)
            setMailSyncState(null, SyncState.Fail)
            showStudoIsDownNewspost()
            return
        }

        runRealm {
            // Credentials are copied out of Realm, temporary ones included, so syncUni and the
            // tasks it starts get objects not tied to this realm.
            val credentials = this.copyFromRealm(where(UniCredentials::class.java).findAll())

            // The mail state is not touched on this path.
            if (credentials.isEmpty()) {
                syncLog("No uni pending for a sync", warning = true)
                setLoginState(null, LoginState.Fail(null))
                setSyncState(null, SyncState.Fail)
                return@runRealm
            }

            MbLog.info("Syncing ${credentials.size} unis")

            for (credential in credentials) {
                syncUni(
                    credentialDetachedFromRealm = credential,
                    realm = this,
                    forceFullSync = forceFullSync,
                    appIsInForeground = appIsInForeground,
                    mailSyncThrottled = mailSyncThrottled,
                    onlySpecificUnis = onlySpecificUnis,
                )
            }
        }
    }

    /**
     * Plans and starts the work for one uni: one parser task, plus one mail task per mail account
     * credential, each chosen by SyncTask. The FULL and ONLY_NEW mail tasks run on other threads,
     * while the parser start runs on this thread. States that the chosen tasks do not end are set
     * to Fail here.
     */
    private fun syncUni(
        credentialDetachedFromRealm: UniCredentials,
        realm: Realm,
        forceFullSync: Boolean,
        appIsInForeground: Boolean,
        mailSyncThrottled: Boolean,
        onlySpecificUnis: Boolean?,
    ) {
        // Managed Realm objects are tied to the thread of their Realm, so only detached copies can
        // go into the async mail tasks. An attached object throws IllegalStateException here.
        check(credentialDetachedFromRealm.realm == null) { "credentialDetachedFromRealm is NOT detached from realm!" }
        val uniId = credentialDetachedFromRealm.uniId
        // The descriptor is detached as well, for the same reason.
        val uniDescriptor = realm.where(UniDescriptor::class.java).equalTo("uniId", uniId).findFirst()?.copyFromRealm()

        // A credential without a descriptor fails both states, and its uni is removed along with
        // all its data.
        if (uniDescriptor == null) {
            MbLog.info("No uniDescriptor found for existing credential, uniId = $uniId")
            MbLog.error("No uniDescriptor found for existing credential")
            setLoginState(uniId, LoginState.Fail(null))
            setSyncState(uniId, SyncState.Fail)
            App.syncManager.removeUni(uniId)
            return
        }

        val lastSuccessfulFullSync = credentialDetachedFromRealm.lastSuccessfulFullSync
        val parserSyncTask = SyncTask.getParserSyncTask(
            forceFullSync,
            appIsInForeground,
            credentialDetachedFromRealm,
            uniDescriptor,
        )

        // download mails
        val mailSyncTasks = credentialDetachedFromRealm.mailAccountCredentials.associate { mailAccountCredential ->
            val mailAccountDescriptor = uniDescriptor.mailAccountDescriptors.first {
                // Every mail credential needs a descriptor with the same id in this uni's
                // descriptor; otherwise first throws NoSuchElementException.
                it.mailAccountId == mailAccountCredential.mailAccountId
            }
            mailAccountCredential.mailAccountId to SyncTask.getMailSyncTask(
                forceFullSync,
                appIsInForeground,
                mailSyncThrottled,
                mailAccountCredential,
                mailAccountDescriptor,
                credentialDetachedFromRealm,
                uniDescriptor,
            )
        }
        // Built only for the log line below.
        val debugMailSyncs = mailSyncTasks.entries.joinToString("  |  ") {
            "${it.key} -> ${it.value}"
        }

        syncLog("Sync uni: $uniId parser: ${parserSyncTask} mail: $debugMailSyncs ", warning = false)

        // NONE marks the account Fail right away, so the mail aggregate can leave Syncing.
        mailSyncTasks.forEach { (mailAccountId, syncTask) ->
            when (syncTask) {
                SyncTask.Mail.FULL -> {
                    runAsync {
                        syncUniHandleFullMailSyncRequest(
                            credentialDetachedFromRealm = credentialDetachedFromRealm,
                            uniDescriptorDetachedFromRealm = uniDescriptor,
                            mailSyncThrottled = mailSyncThrottled,
                            appIsInForeground = appIsInForeground,
                            manager = this,
                            mailAccountId = mailAccountId
                        )
                    }
                }
                SyncTask.Mail.ONLY_NEW -> {
                    runAsync {
                        MailClient.downloadMails(mailAccountId, MailClient.DownloadMode.BACKGROUND)
                    }
                }
                SyncTask.Mail.NONE -> {
                    MbLog.info("Skip mailDownload for mailAccountId: $mailAccountId")
                    setMailSyncState(mailAccountId, SyncState.Fail)
                }
            }
        }

        // FULL and ONLY_LOGIN differ only in syncWithLogin, which becomes the task all or
        // onlyLogin in ParserConfig.
        when (parserSyncTask) {
            SyncTask.Parser.FULL -> syncUniClientSync(
                uniCredentialDetachedFromRealm = credentialDetachedFromRealm,
                lastFullSync = lastSuccessfulFullSync,
                forceFullSync = forceFullSync,
                appIsInForeground = appIsInForeground,
                uniDescriptorDetachedFromRealm = uniDescriptor,
                onlySpecificUnis = onlySpecificUnis,
                syncWithLogin = true
            )
            SyncTask.Parser.ONLY_LOGIN -> {
                // only login & do not sync any data.
                syncUniClientSync(
                    uniCredentialDetachedFromRealm = credentialDetachedFromRealm,
                    lastFullSync = lastSuccessfulFullSync,
                    forceFullSync = forceFullSync,
                    appIsInForeground = appIsInForeground,
                    uniDescriptorDetachedFromRealm = uniDescriptor,
                    onlySpecificUnis = onlySpecificUnis,
                    syncWithLogin = false
                )
            }
            SyncTask.Parser.NONE -> {
                // Example: a last full sync three hours ago gives 10800 seconds, logged as 3h.
                val timeSinceLastFullSync = (System.currentTimeMillis() - lastSuccessfulFullSync) / 1000
                syncLog(
                    "DONT ParserSync ${credentialDetachedFromRealm.uniId}: " +
                            "${timeSinceLastFullSync / 60 / 60}h " +
                            (if (forceFullSync) "forceFullSync " else "") +
                            if (appIsInForeground) "foreground " else "",
                    warning = false
                )
                // No parser run follows, so login and sync end as Fail for this uni here;
                // otherwise the aggregate would stay Syncing.
                setLoginState(uniId, LoginState.Fail(null))
                setSyncState(uniId, SyncState.Fail)
            }
        }
    }

    /**
     * Runs on a worker thread for a FULL mail task. When the descriptor lacks IMAP or SMTP
     * settings (-1), it tries autodetection first. It then either downloads mails or marks the
     * account Fail, and marks the stored credential invalid when enableLoginUI is set.
     */
    private fun syncUniHandleFullMailSyncRequest(
        credentialDetachedFromRealm: UniCredentials,
        uniDescriptorDetachedFromRealm: UniDescriptor,
        mailSyncThrottled: Boolean,
        appIsInForeground: Boolean,
        manager: ClientSyncManager,
        mailAccountId: String
    ) {
        // Both lookups use first and throw NoSuchElementException when the id is missing; syncUni
        // built this task from these same lists.
        val mailAccountCredential = credentialDetachedFromRealm.mailAccountCredentials.first {
            it.mailAccountId == mailAccountId
        }
        // handle server settings autodetection
        val mailAccountDescriptor = uniDescriptorDetachedFromRealm.mailAccountDescriptors.first {
            it.mailAccountId == mailAccountId
        }
        val successfulAutodetected: Boolean? = if (mailAccountDescriptor.imapConnectionType == -1 || mailAccountDescriptor.smtpConnectionType == -1) {
            // Autodetection is only reachable in the foreground; otherwise check throws
            // IllegalStateException.
            check(appIsInForeground) { "State should not happen: appIsInForeground=$appIsInForeground" }
            // Detection runs only for valid, non-temporary credentials that have no forced
            // password change and no mail throttle; in every other case the result counts as
            // failed.
            if (credentialDetachedFromRealm.valid && mailAccountCredential.valid &&
                !credentialDetachedFromRealm.forcePasswordChange &&
                !mailSyncThrottled && !credentialDetachedFromRealm.temporary
            ) {
                syncUniMailAutoDetection(credentialDetachedFromRealm, mailAccountDescriptor, mailAccountCredential)
            } else {
                false
            }
        } else {
            // imap and smtp settings are already known, no autodetection needed.
            null
        }

        // Truth table: null or true with oneTimeAutoDetect false downloads; false, or
        // oneTimeAutoDetect true, skips the download.
        if (successfulAutodetected != false && !mailAccountDescriptor.oneTimeAutoDetect) {
            MailClient.downloadMails(mailAccountId, MailClient.DownloadMode.DEFAULT)
        } else {
            // The invalid flag is written to the stored credential, not to the detached copy
            // passed in.
            if (mailAccountDescriptor.enableLoginUI) {
                runRealmTransaction {
                    where(MailAccountCredential::class.java).equalTo("mailAccountId", mailAccountId).findFirst()?.apply {
                        valid = false
                    }
                }
            }
            MbLog.info("Skip mailDownload for mailAccountId: $mailAccountId because successfulAutodetected=$successfulAutodetected and oneTimeAutoDetect=${mailAccountDescriptor.oneTimeAutoDetect}")
            // Ends the account's mail state so the aggregate can leave Syncing.
            manager.setMailSyncState(mailAccountId, SyncState.Fail)
            return
        }
    }

    companion object {
        /**
         * Asks the backend for descriptors of the linked unis and rewrites the local descriptor
         * and mail credential data in one Realm transaction. partial selects the fetchPartial
         * endpoint, otherwise fetch is used. Returns false when the request yields null or any
         * step inside throws.
         */
        fun fetchUniDescriptors(source: String, partial: Boolean, appIsInForeground: Boolean = true): Boolean {
            val uniIds = App.settings.unis
            syncLog("Fetching ${if (partial) "partial" else "all"} uni descriptors ($source): $uniIds ...", warning = false)

            // Device, app and account details sent with the request; every value is a string
            // except uniIds and appIsInForeground.
            val requestBodyObj = JSONObject()
                .put("debug", MbSysinfo.isDebug().toString())
                .put("operatingSystem", "android")
                .put("appVersionCode", MbSysinfo.versionCode.toString())
                .put("appVersionName", MbSysinfo.versionName)
                .put("osVersion", MbSysinfo.osVersion)
                .put("deviceName", MbSysinfo.deviceName)
                .put("appStarts", App.settings.appStartCount.toString())
                .put("language", MbSysinfo.language)
                .put("proStatus", App.settings.isPro.toString())
                .put("installationId", App.settings.installationId)
                .put("architecture", MbSysinfo.architecture)
                .put("userId", App.session.userId)
                .put("uniIds", JSONArray(uniIds))
                .put("source", source)
                .put("appIsInForeground", appIsInForeground)

            val url = "${App.STUDO_BACKEND}/api/v1/unis/client/fetch${if (partial) "Partial" else ""}"
            val rawJsonResultObj = App.networkManager.getRaw(url, requestBodyObj)

            // Checked after the request, so the call is still made with an empty uni list.
            if (partial && uniIds.isEmpty()) {
                MbLog.error("Requested partial uni fetch, with no linked unis.")
            }

            if (rawJsonResultObj == null) {
                syncLog("Failed to load uni descriptors!", warning = false)
                return false
            } else {
                var success = true
                // The catch sits inside the transaction block, so an exception ends the block
                // normally and is reported only through success.
                runRealmTransaction {
                    val realm = this
                    try {
                        // Update UniDescriptors; the MailAccountDescriptors no UniDescriptor links any more go.
                        realm.copyAndDelete(JSONArray(rawJsonResultObj).toList(), UniDescriptor::class.java, null)
                        // linkedUniDescriptors is asserted non-null with !!, so a null throws and
                        // lands in the catch.
                        realm.where(MailAccountDescriptor::class.java).findAll().filter { it.linkedUniDescriptors!!.isEmpty() }.forEach { it.deleteFromRealm() }

                        // Add MailAccountCredentials for new MailAccountDescriptors
                        val uniCredentials = realm.where(UniCredentials::class.java).findAll()
                        // Adds a MailAccountCredential for each descriptor account the credential
                        // lacks; ids ending in oneTimeAutoDetect copy the account-specific logins
                        // of their base account.
                        for (credential in uniCredentials) {
                            val uniDescriptor = realm.where(UniDescriptor::class.java).equalTo("uniId", credential.uniId).findFirst()
                            uniDescriptor?.mailAccountDescriptors?.forEach { mailAccountDescriptor ->
                                if (credential.mailAccountCredentials.isEmpty() || credential.mailAccountCredentials.all {
                                        it.mailAccountId != mailAccountDescriptor.mailAccountId
                                    }
                                ) {
                                    MbLog.info("Adding new MailAccountCredential with id: ${mailAccountDescriptor.mailAccountId}")
                                    val newCredential = if (mailAccountDescriptor.mailAccountId.endsWith("oneTimeAutoDetect")) {
                                        createOneTimeAutoDetectCredential(mailAccountDescriptor, credential)
                                    } else {
                                        MailAccountCredential(mailAccountDescriptor.mailAccountId)
                                    }
                                    credential.mailAccountCredentials.add(newCredential)
                                }
                            }
                        }

                        // Remove MailAccountCredentials that are not in MailAccountDescriptors anymore
                        val existingDescriptors = realm.where(MailAccountDescriptor::class.java).findAll()
                        // Each removed account first gets its mail state set to Success, so anyone
                        // waiting on the mail aggregate is not left at Syncing.
                        for (credential in realm.where(MailAccountCredential::class.java).findAll()) {
                            if (existingDescriptors.isEmpty() || existingDescriptors.all { it.mailAccountId != credential.mailAccountId }) {
                                MbLog.info("Removing MailAccountCredential with id: ${credential.mailAccountId}")
                                App.syncManager.setMailSyncState(credential.mailAccountId, SyncState.Success)
                                credential.deleteFromRealm()
                            }
                        }

                        // Handle descriptor changes
                        val uniDescriptors = realm.where(UniDescriptor::class.java).findAll()
                        // Example: with email usernames and uppercase letters both disallowed,
                        // AB12@x becomes AB12 and then ab12.
                        for (credential in realm.where(UniCredentials::class.java).findAll()) {
                            val descriptor = uniDescriptors.firstOrNull { it.uniId == credential.uniId }
                            if (descriptor != null) {
                                if (!descriptor.uniSystemAllowEmailAsUsername && credential.username.contains("@")) {
                                    credential.username = credential.username.substringBefore("@")
                                    MbLog.info("Migrated ${descriptor.uniId} username because uniSystemAllowEmailAsUsername got deactivated")
                                }
                                if (!descriptor.uniSystemAllowUsernameWithUppercaseCharacters && credential.username.any { it.isUpperCase() }) {
                                    credential.username = credential.username.lowercase()
                                    MbLog.info("Migrated ${descriptor.uniId} username because uniSystemAllowUsernameWithUppercaseCharacters got deactivated")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        MbLog.info("Failed to parse uni descriptors JSON from backend: $rawJsonResultObj")
                        MbLog.error(e)
                        success = false
                    }
                }
                if (success) {
                    syncLog("Successfully loaded uni descriptors!", warning = false)
                }
                return success
            }
        }

        /**
         * Derives the base id by removing the suffix, for example acc1oneTimeAutoDetect gives
         * acc1, and copies that account's specific IMAP and SMTP usernames and passwords, with
         * null becoming an empty string. The base credential must already be in the list, either
         * from before or added earlier in the same descriptor loop; otherwise first throws and
         * fetchUniDescriptors returns false.
         */
        private fun createOneTimeAutoDetectCredential(
            mailAccountDescriptor: MailAccountDescriptor,
            credential: UniCredentials
        ): MailAccountCredential {
            val mailAccountId = mailAccountDescriptor.mailAccountId.removeSuffix("oneTimeAutoDetect")
            val mailAccountCredential = credential.mailAccountCredentials.first {
                it.mailAccountId == mailAccountId
            }
            val imapUsername = mailAccountCredential.mailAccountSpecificImapUsername ?: ""
            val smtpUsername = mailAccountCredential.mailAccountSpecificSmtpUsername ?: ""
            val imapPassword = mailAccountCredential.mailAccountSpecificImapPassword ?: ""
            val smtpPassword = mailAccountCredential.mailAccountSpecificSmtpPassword ?: ""
            return MailAccountCredential(
                mailAccountDescriptor.mailAccountId,
                imapUsername,
                smtpUsername,
                imapPassword,
                smtpPassword,
            )
        }

        /**
         * Warnings are logged as warnings only in debug builds; in other builds every message goes
         * to info.
         */
        fun syncLog(message: String, warning: Boolean = false) {
            if (warning && MbSysinfo.isDebug()) {
                MbLog.warning(message)
            } else {
                MbLog.info(message)
            }
        }

    }

    /**
     * Builds the ParserConfig for one uni and starts the cloud parser. This method sets no login
     * or sync state itself.
     */
    private fun syncUniClientSync(
        uniCredentialDetachedFromRealm: UniCredentials,
        lastFullSync: Long,
        forceFullSync: Boolean,
        appIsInForeground: Boolean,
        uniDescriptorDetachedFromRealm: UniDescriptor,
        onlySpecificUnis: Boolean?,
        syncWithLogin: Boolean,
     ) {
        val task = if (syncWithLogin) {
            "all"
        } else {
            "onlyLogin"
        }
        syncLog(
            "Sync ${uniCredentialDetachedFromRealm.uniId}: START " +
                    (if (syncWithLogin) "fullSync " else "") + " " +
                    "${(System.currentTimeMillis() - lastFullSync) / 1000 / 60 / 60}h " +
                    (if (forceFullSync) "forceFullSync " else "") +
                    (if (appIsInForeground) "foreground " else "") +
                    "task=$task",
            warning = false
        )

        // Notification settings as they are at start; later changes do not reach this run.
        val pushNotificationsStates = ParserConfig.PushNotificationsStates(
            App.settings.mailNotificationsEnabled,
            App.settings.gradeNotificationsEnabled,
            App.settings.examRegistrationNotificationsEnabled,
            App.settings.calendarEventChangeNotifications,
        )

        // matches requires the whole password to fit the regex, so a single character outside it
        // sets this flag.
        val containsUmlautsOrSymbolsNotAllowedInEmails = !MailClient.mostCompatiblePasswordCharactersRegex.matches(uniCredentialDetachedFromRealm.password)
        // A missing token is passed as an empty string.
        val studoSessionToken = App.session.studoSessionToken ?: ""
        // Names of all stored study states, not filtered by this uni.
        val studyStates = runRealm { where(StudyState::class.java).findAll().map { studyState -> studyState.name } }
        val uniId = uniDescriptorDetachedFromRealm.uniId

        val parserConfig = ParserConfig(
            uniDescriptorDetachedFromRealm,
            uniCredentialDetachedFromRealm,
            studoSessionToken,
            studyStates,
            task,
            appIsInForeground,
            forceFullSync,
            uniId,
            pushNotificationsStates,
            onlySpecificUnis,
            containsUmlautsOrSymbolsNotAllowedInEmails,
        )

        App.syncManager.cloudParser.start(parserConfig)
    }

    /**
     * Detects one side per call: IMAP when its type is -1, otherwise SMTP, so with both unknown
     * only IMAP runs now. Returns false on unsupported emulators, which makes the caller skip the
     * download and fail the account.
     */
    private fun syncUniMailAutoDetection(
        uniCredentialDetachedFromRealm: UniCredentials,
        mailAccountDescriptorDetachedFromRealm: MailAccountDescriptor,
        mailAccountCredentialDetachedFromRealm: MailAccountCredential
    ) = if (MbSysinfo.isRealDeviceOrMailcoreSupportedEmulator()) {
        // An account-specific IMAP username wins over the uni username only when it is not empty.
        if (mailAccountDescriptorDetachedFromRealm.imapConnectionType == -1) {
            // An account specific username takes precedence over the uni username.
            val username = mailAccountCredentialDetachedFromRealm.mailAccountSpecificImapUsername.emptyToNull()
                ?: uniCredentialDetachedFromRealm.username
            // The choice between the account-specific password and the uni password is left to
            // getPassword.
            val password = MailAccountCredential.getPassword(mailAccountCredentialDetachedFromRealm.mailAccountSpecificImapPassword, uniCredentialDetachedFromRealm.password)
            MailClient.detectImapServerSettings(mailAccountDescriptorDetachedFromRealm, username, password)
        } else if (mailAccountDescriptorDetachedFromRealm.smtpConnectionType == -1) {
            val username = mailAccountCredentialDetachedFromRealm.mailAccountSpecificSmtpUsername.emptyToNull()
                ?: uniCredentialDetachedFromRealm.username
            val password = MailAccountCredential.getPassword(mailAccountCredentialDetachedFromRealm.mailAccountSpecificSmtpPassword, uniCredentialDetachedFromRealm.password)
            MailClient.detectSmtpServerSettings(mailAccountDescriptorDetachedFromRealm, username, password)
        } else {
            // error throws IllegalStateException when neither side needs detection.
            error("Only run this function when we need to do a mailAutoDetection")
        }
    } else {
        MbLog.info("Mail download does not work on the Emulator. Skip it.")
        false
    }


    /**
     * Fetches a status object and, when one is present, stores it as the news feed type named by
     * its newsFeedItemType. Any failure, including no matching type (first throws), is logged and
     * swallowed.
     */
    private fun showStudoIsDownNewspost() {
        try {
            val result = AuthManager.getStudoIsDownObject("newspost")
            MbLog.info(result ?: "no network")
            // Results of two characters or fewer are ignored.
            if (result != null && result.length > 2) {
                val studoIsDownJson = JsonHandler.fromJson<StudoIsDownJson>(result)

                runRealmTransaction {
                    val newsFeedItemType = NewsFeedItem.realmDataTypes.first {
                        it.simpleName == studoIsDownJson.newsFeedItemType
                    }
                    // The raw string, not the parsed object, is what gets stored.
                    createOrUpdateObjectFromJson(newsFeedItemType, result)
                }
            }
        } catch (e: Exception) {
            MbLog.error(e)
        }
    }

    /**
     * Classes whose rows carry a uniId field; removeUni and removeDataFromNotLinkedUnis delete
     * from each of them by that field. UniCredentials is included, UniDescriptor is not.
     */
    private val realmClassesWithUniId: List<Class<out RealmObject>> = listOf(
        CalendarEvent::class.java,
        Course::class.java,
        InfoAction::class.java,
        FilterSection::class.java,
        Room::class.java,
        Search::class.java,
        StudyState::class.java,
        UniCredentials::class.java,
        ExamResult::class.java,
        MenuEntry::class.java,
        NavigationItem::class.java,
        FaqElement::class.java,
        ParserKeyValue::class.java,
        BlockedWebsite::class.java,
        CustomizeNewsItem::class.java,
        ColorTheme::class.java,
        StudentCard::class.java,
        ParsedUrl::class.java,
    ) + NewsFeedItem.realmDataTypes

    /**
     * Classes filtered by mailAccountId when a uni's mail data is deleted; MailAccountCredential
     * is among them.
     */
    private val realmClassesWithUniRelatedMailAccountId: List<Class<out RealmObject>> = listOf(
        Mailbox::class.java,
        Mail::class.java,
        MailAttachment::class.java,
        MailAccountCredential::class.java,
    )

    /**
     * Cancels parser and mail work and blocks until the mail aggregate reaches Success or Fail.
     * Registration delivers the current aggregate at once, so when no mail sync is running (Idle
     * counts as Success) it returns right away. The parser state is not awaited.
     */
    fun cancelAllSyncsBlocking() {
        val endSyncSemaphore = Semaphore(0)
        // A fresh subscriber object, so registration can never hit the duplicate check.
        val context = Any()
        App.syncManager.addMailSyncStateListener(context) { state ->
            syncLog("--> cancelAllSyncsBlocking: MailBackground sync: Got $state event.")
            when (state) {
                is SyncState.Success -> {
                    endSyncSemaphore.release()
                }
                is SyncState.Fail -> {
                    endSyncSemaphore.release()
                }
                SyncState.Idle -> {
                }
                SyncState.Syncing -> {
                }
            }
        }
        // Cancellation starts after the listener is in place, so the resulting mail state change
        // is not missed.
        cancelAllSyncsAsync()
        endSyncSemaphore.acquire()
        App.syncManager.removeMailSyncStateListener(context)
    }

    /**
     * Returns without waiting for either cancellation to finish.
     */
    fun cancelAllSyncsAsync() {
        MbLog.info("Cancel all syncs...")
        // cancel running background parser synchronisation
        App.parserManager.disconnect()
        // cancel running background mail synchronisation
        MailClient.cancelAllImapOperationsAsync()
    }

    /**
     * Starts a non-forced background sync and blocks until both the parser and the mail aggregate
     * reach a terminal state, or until the sync is throttled, then cancels leftovers. Returns
     * success when either side succeeded, otherwise retry.
     */
    private fun startBackgroundSync(): ListenableWorker.Result {
        var result = ListenableWorker.Result.retry()
        val endBackgroundSyncSemaphore = Semaphore(0)
        // Written by listeners on the UI thread and read here after acquire; the release and
        // acquire of the semaphores order those writes before the read.
        var mailResult = ListenableWorker.Result.retry()
        val endMailBackgroundSyncSemaphore = Semaphore(0)
        val context = Any()
        // sync() marks the states Syncing before returning, so the listeners registered next first
        // see Syncing, unless the async work has already finished.
        App.syncManager.sync(
            forceFullSync = false, // sync only when not done since 15 minutes
            appIsInForeground = false,
            onSyncThrottled = {
                if (App.syncManager.getSyncState() is SyncState.Syncing) {
                    MbLog.warning("Another sync is running while we wanted to do a background sync.")
                }
                result = ListenableWorker.Result.retry()
                endBackgroundSyncSemaphore.release()

                mailResult = ListenableWorker.Result.retry()
                endMailBackgroundSyncSemaphore.release()
            }
        )

        // Listens to the aggregate, which leaves Syncing only once no uni is Syncing any more. A
        // semaphore may be released more than once, for example by the throttle callback and then
        // by the initial delivery; the extra permits on these local semaphores are never used.
        App.syncManager.addSyncStateListener(context) { state ->
            syncLog("--> ParserBackground sync: Got $state event.")
            when (state) {
                is SyncState.Success -> {
                    result = ListenableWorker.Result.success()
                    BackgroundTaskTracking.trackParserSyncFinished()
                    endBackgroundSyncSemaphore.release()
                    App.settings.lastBackgroundParserSyncStart = null
                }
                is SyncState.Fail -> {
                    result = ListenableWorker.Result.retry()
                    BackgroundTaskTracking.trackParserSyncFinished()
                    endBackgroundSyncSemaphore.release()
                    App.settings.lastBackgroundParserSyncStart = null
                }
                SyncState.Idle -> {
                }
                SyncState.Syncing -> {
                }
            }
        }

        // With no mail account, the mail aggregate is Success from the start, so this side
        // releases as success right away.
        App.syncManager.addMailSyncStateListener(context) { state ->
            syncLog("--> MailBackground sync: Got $state event.")
            when (state) {
                is SyncState.Success -> {
                    mailResult = ListenableWorker.Result.success()
                    BackgroundTaskTracking.trackMailSyncFinished()
                    endMailBackgroundSyncSemaphore.release()
                    App.settings.lastBackgroundMailSyncStart = null
                }
                is SyncState.Fail -> {
                    mailResult = ListenableWorker.Result.retry()
                    BackgroundTaskTracking.trackMailSyncFinished()
                    endMailBackgroundSyncSemaphore.release()
                    App.settings.lastBackgroundMailSyncStart = null
                }
                SyncState.Idle -> {
                }
                SyncState.Syncing -> {
                }
            }
        }
        // The parser side is awaited first, and both must end before cleanup runs.
        endBackgroundSyncSemaphore.acquire()
        endMailBackgroundSyncSemaphore.acquire()
        App.syncManager.removeSyncStateListener(context)
        App.syncManager.removeMailSyncStateListener(context)

        // cancel running background parser synchronisation
        App.parserManager.disconnect()
        // cancel running background mail synchronisation
        MailClient.cancelAllImapOperationsAsync()
        syncLog("--> Background sync: Finished.")
        // Example: parser Fail with mail Success gives success; both Fail, or the throttled path,
        // gives retry.
        return if (mailResult is ListenableWorker.Result.Success || result is ListenableWorker.Result.Success) {
            ListenableWorker.Result.success()
        } else {
            ListenableWorker.Result.retry()
        }
    }

    /**
     * Worker entry point. Disabled sync and no linked unis end with success, so the run is not
     * repeated; a missing connection asks for a retry.
     */
    fun onRunTaskThrowing(): ListenableWorker.Result {
        if (!App.settings.backgroundSyncEnabled) {
            syncLog("--> Background sync disabled.")
            return ListenableWorker.Result.success()
        }

        if (!MbSysinfo.isConnected) {
            syncLog("--> Reschedule background sync due no connection.")
            return ListenableWorker.Result.retry()
        }

        if (runRealm { !App.syncManager.hasUnis(this) }) {
            syncLog("--> Skip background sync. No unis linked yet.")
            return ListenableWorker.Result.success()
        }

        syncLog("--> Background sync: Started.")

        // Safety check if sync crashes.
        App.settings.lastBackgroundMailSyncStart?.let {
            // A start time still set means the previous run never reached a terminal state,
            // because the listeners clear it on Success or Fail. The time is formatted with the
            // default locale.
            val lastBackgroundMailSyncStartReadable = SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(Date(it))
            MbLog.info("Last background mail sync started at: $lastBackgroundMailSyncStartReadable")
            MbLog.warning("Last background mail sync did not finish.")
        }
        App.settings.lastBackgroundParserSyncStart?.let {
            val lastBackgroundParserSyncStartReadable = SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(Date(it))
            MbLog.info("Last background parser sync started at: $lastBackgroundParserSyncStartReadable")
            MbLog.warning("Last background parser sync did not finish.")
        }
        // Both marks are set now and cleared by the listeners in startBackgroundSync.
        val now = Date().time
        App.settings.lastBackgroundMailSyncStart = now
        App.settings.lastBackgroundParserSyncStart = now

        // An old sync would throttle the new one; cancelling waits only for the mail side to end.
        if (App.syncManager.getSyncState() is SyncState.Syncing || App.syncManager.getMailSyncState() is SyncState.Syncing) {
            syncLog("--> Background sync: Old sync still in progress, cancel old sync...")
            cancelAllSyncsBlocking()
            syncLog("--> Background sync: Old sync canceled. Start new one...")
        }

        return startBackgroundSync()
    }
}
