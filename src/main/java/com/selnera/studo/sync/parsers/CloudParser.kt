/*
 * Passes the parser service's socket events to the persistence manager and keeps each uni's sync
 * outcome in the sync manager. runningSyncs holds one entry per uni from start until its sync
 * ends. The value turns true once a login result arrives, and endWithFailure uses it to decide
 * whether the login state must be failed too. A finished state or endWithFailure removes the
 * entry, and endWithFailure does nothing without an entry. So a sync fails at most once, even when
 * syncFailed and a disconnect both arrive.
 */
package com.selnera.studo.sync.parsers

import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.CredentialsUpdate
import com.selnera.studo.sync.LoginState
import com.selnera.studo.sync.ParserConfig
import com.selnera.studo.sync.SyncState
import com.selnera.studo.sync.persistence.AbstractPersistenceManager
import com.selnera.studo.util.mb.MbLog
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Runs the parser on the parser service: [start] sends the uni, the login and the task over
 * [App.parserManager]; the service answers with events that go to the persistence manager:
 * - `loginResult` {uniId, loginSuccessful, loginErrorDialog?, credentialsUpdate?}
 * - `parserState` {uniId, state (a [AbstractParser.ParserState] name), credentialsUpdate?}
 * - `results` {uniId, type (a db class name), results, partialUpdate, deleteFields}
 * - `syncFailed` {uniId}
 * A sync ends with a finished state, a failed login, `syncFailed` or a lost connection.
 */
class CloudParser(persistenceManager: AbstractPersistenceManager) : AbstractParser(persistenceManager) {

    /**
     * The unis whose sync the service is running, each with whether its login succeeded.
     */
    private val runningSyncs = ConcurrentHashMap<String, Boolean>()

    override fun start(config: ParserConfig) {
        val uniId = config.uniId
        // The entry is added before connecting, so a failed connection, or a disconnect before any
        // event, still ends this uni's sync through endWithFailure.
        runningSyncs[uniId] = false
        App.parserManager.connect()
        // If the socket is still not connected after connect, the run counts as a network error.
        // Since the entry is still false, both the login and the sync fail at once.
        if (!App.parserManager.isConnected()) {
            networkErrors++
            endWithFailure(uniId)
            return
        }

        val descriptor = config.uniDescriptor
        val credential = config.uniCredential
        val pushNotificationsStates = config.pushNotificationsStates
        App.parserManager.send("sync", JSONObject()
            .put("uniId", uniId)
            .put("parserName", descriptor.parserName)
            .put("baseUrl", descriptor.baseUrl)
            .put("username", credential.username)
            .put("password", credential.password)
            .put("mailAccountIds", JSONArray(credential.mailAccountCredentials.map { it.mailAccountId }))
            .put("lastSuccessfulFullSync", credential.lastSuccessfulFullSync)
            .put("sessionToken", config.studoSessionToken)
            .put("studyStates", JSONArray(config.studyStates))
            .put("task", config.task)
            .put("appIsInForeground", config.appIsInForeground)
            .put("forceFullSync", config.forceFullSync)
            .put("pushNotificationsStates", JSONObject()
                .put("mailNotificationsEnabled", pushNotificationsStates.mailNotificationsEnabled)
                .put("gradeNotificationsEnabled", pushNotificationsStates.gradeNotificationsEnabled)
                .put("examRegistrationNotificationsEnabled", pushNotificationsStates.examRegistrationNotificationsEnabled)
                .put("calendarEventChangeNotifications", pushNotificationsStates.calendarEventChangeNotifications))
            .put("onlySpecificUnis", config.onlySpecificUnis ?: JSONObject.NULL)
            .put("containsUmlautsOrSymbolsNotAllowedInEmails", config.containsUmlautsOrSymbolsNotAllowedInEmails)
        )
    }

    fun onParserEvent(eventName: String, json: JSONObject) {
        // Every event names its uni. getString throws when uniId is missing, and ParserManager
        // then logs and drops the event.
        val uniId = json.getString("uniId")
        when (eventName) {
            "loginResult" -> {
                val loginSuccessful = json.getBoolean("loginSuccessful")
                // A missing credentialsUpdate becomes one with every field null or empty, so the
                // persistence manager always receives an object.
                persistenceManager.setLoginResult(
                    LoginData(
                        credentialsUpdate = json.optJSONObject("credentialsUpdate")?.let { JsonHandler.fromJson<CredentialsUpdate>(it.toString()) }
                            ?: CredentialsUpdate(null, null, null, null, null, null, null, null, emptyList(), forcePasswordChange = null, valid = null, enforceAppLock = null),
                        loginSuccessful = loginSuccessful,
                        loginErrorDialog = json.optJSONObject("loginErrorDialog")?.let { dialog ->
                            val actions = dialog.optJSONArray("dialogActions") ?: JSONArray()
                            LoginData.LoginErrorDialog(
                                dialogTitle = dialog.getString("dialogTitle"),
                                dialogMessage = dialog.getString("dialogMessage"),
                                dialogActions = (0 until actions.length()).map { index ->
                                    val action = actions.getJSONObject(index)
                                    // An empty or missing url gives null, for an action without a
                                    // link.
                                    LoginData.LoginErrorDialog.DialogAction(action.getString("title"), action.optString("url").ifEmpty { null })
                                },
                            )
                        },
                        appIsInForeground = json.optBoolean("appIsInForeground"),
                        uniId = uniId,
                    )
                )
                // A successful login resets the network error count and marks the uni as logged
                // in, so a later failure keeps the login state stored here.
                if (loginSuccessful) {
                    networkErrors = 0
                    // replace only changes an existing entry; a login result for a uni with no
                    // running sync adds none.
                    runningSyncs.replace(uniId, true)
                } else {
                    // A failed login ends the sync; its login state is already set.
                    runningSyncs.replace(uniId, true)
                    // endWithFailure removes the entry, so a later syncFailed or disconnect for
                    // this uni does nothing.
                    endWithFailure(uniId)
                }
            }
            "parserState" -> {
                // valueOf throws for a state name that this ParserState does not have.
                val state = ParserState.valueOf(json.getString("state"))
                // Either finished state ends the sync, so the entry is removed and a later
                // disconnect does not fail this uni.
                if (state == ParserState.FinishedFullSync || state == ParserState.FinishedPartialSync) {
                    runningSyncs.remove(uniId)
                }
                persistenceManager.setParserState(
                    state,
                    uniId,
                    json.optJSONObject("credentialsUpdate")?.let { JsonHandler.fromJson<CredentialsUpdate>(it.toString()) },
                )
            }
            "results" -> {
                val results = json.getJSONArray("results")
                // Each field maps to its list of strings, e.g. {"id": ["a","b"]} becomes
                // mapOf("id" to listOf("a","b")); when deleteFields is missing, an empty map is
                // passed.
                val deleteFields = json.optJSONObject("deleteFields") ?: JSONObject()
                persistenceManager.setResults(
                    (0 until results.length()).map { results.getJSONObject(it) },
                    json.getString("type"),
                    uniId,
                    json.optBoolean("partialUpdate"),
                    deleteFields.keys().asSequence().associateWith { field ->
                        val values = deleteFields.getJSONArray(field)
                        (0 until values.length()).map { values.getString(it) }
                    },
                )
            }
            "syncFailed" -> endWithFailure(uniId)
        }
    }

    /**
     * The connection to the service is gone: every sync it was running has failed.
     */
    fun onDisconnected() {
        // Takes a snapshot of the keys, since endWithFailure removes each entry during the loop.
        runningSyncs.keys.toList().forEach { endWithFailure(it) }
    }

    private fun endWithFailure(uniId: String) {
        // remove returns the entry's value; for a uni with no running sync it returns null and the
        // method stops here.
        val loggedIn = runningSyncs.remove(uniId) ?: return
        MbLog.info("Sync $uniId: parser failed")
        // Only a sync that never got a login result marks its login as failed, with no dialog.
        if (!loggedIn) {
            App.syncManager.setLoginState(uniId, LoginState.Fail(null))
        }
        App.syncManager.setSyncState(uniId, SyncState.Fail)
    }
}
