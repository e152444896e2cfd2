/*
 * Writes parser output into the local Realm database and reports login and sync progress to the
 * app's sync manager. Login results and parser state changes look up the UniCredentials row by
 * uniId and apply a CredentialsUpdate inside a transaction, changing only the fields the update
 * carries. setResults resolves a db class by name and, for grades and courses, snapshots the
 * current state. It then merges or replaces the rows and runs type-specific post-processing in the
 * same transaction. After commit it passes the snapshot on to the notification calls.
 */
package com.selnera.studo.sync.persistence

import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.CredentialsUpdate
import com.selnera.studo.db.CalendarEvent
import com.selnera.studo.db.Course
import com.selnera.studo.db.ExamResult
import com.selnera.studo.db.LocalNewsReaction
import com.selnera.studo.db.MailAccountCredential
import com.selnera.studo.db.MbRealmObject
import com.selnera.studo.db.NewsFeedItem
import com.selnera.studo.db.OrganizationPostNewsFeedItem
import com.selnera.studo.db.RemoteConfig
import com.selnera.studo.db.StudentCard
import com.selnera.studo.db.UniCredentials
import com.selnera.studo.db.WebViewCredential
import com.selnera.studo.home.WebFragment
import com.selnera.studo.home.studentCard.StudentCardImageCacheHelper
import com.selnera.studo.sync.ClientSyncManager
import com.selnera.studo.sync.LoginState
import com.selnera.studo.sync.SyncState
import com.selnera.studo.sync.parsers.AbstractParser
import com.selnera.studo.util.ImpressionCollector
import com.selnera.studo.util.NotificationManager
import com.selnera.studo.util.getGradeChangeIdentifier
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.copyAndDelete
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.runRealmTransaction
import io.realm.Realm
import io.realm.RealmObject
import org.json.JSONObject
import java.util.Date

class LocalPersistenceManager : AbstractPersistenceManager() {

    /**
     * Starts as Started and is overwritten on every setParserState call, before any database work.
     */
    var state: AbstractParser.ParserState = AbstractParser.ParserState.Started

    /**
     * Runs inside the caller's transaction right after results are written, so its edits commit
     * together with them. Only three type names are handled; any other type is a no-op.
     */
    private fun postProcessResults(type: String, realm: Realm) {
        when (type) {
            WebViewCredential::class.java.name -> {
                // For every stored uni credential, fills the placeholders in that uni's web view
                // credentials with the stored username and password. replace substitutes every
                // occurrence, and a row with no placeholder left is unchanged.
                for (credentials in realm.where(UniCredentials::class.java).findAll()) {
                    realm.where(WebViewCredential::class.java)
                        .equalTo("uniId", credentials.uniId)
                        .findAll()
                        .forEach { webViewCredentials ->
                            webViewCredentials.inputTextMapRaw =
                                webViewCredentials.inputTextMapRaw.replace(UniCredentials.usernamePlaceholder, credentials.username)
                            webViewCredentials.inputPasswordMapRaw =
                                webViewCredentials.inputPasswordMapRaw.replace(UniCredentials.passwordPlaceholder, credentials.password)
                        }
                }
            }
            StudentCard::class.java.name -> {
                // Caches images for every student card in the database, not only for those in the
                // current results.
                realm.where(StudentCard::class.java).findAll().forEach { studentCard ->
                    StudentCardImageCacheHelper.cacheStudentCardImages(studentCard)
                }
            }
            ExamResult::class.java.name -> {
                // Sets hidden on each exam result whose id is in the stored hidden-grade set.
                // Results not in the set are left as they are, so this step never unhides a grade.
                realm.where(ExamResult::class.java)
                    .`in`("id", App.settings.hiddenGradeIds.toTypedArray())
                    .findAll()
                    .forEach { it.hidden = true }
            }
        }
    }

    /**
     * Each of the four account-specific fields follows one rule. A non-null update value is
     * written, even when the descriptor disallows account-specific credentials. Otherwise a
     * non-empty stored value is cleared and logged if the descriptor disallows them. Example:
     * update null, stored IMAP username "x", allows false gives "".
     */
    private fun updateMailCredential(credential: MailAccountCredential, update: CredentialsUpdate.MailAccountCredentialsUpdate) {
        val mailDescriptor = credential.mailAccountDescriptor

        when {
            update.mailAccountSpecificImapUsername != null ->
                credential.mailAccountSpecificImapUsername = update.mailAccountSpecificImapUsername!!
            credential.mailAccountSpecificImapUsername != "" && !mailDescriptor.allowsMailAccountSpecificCredentials() -> {
                // Migrate mail accounts for when allowsMailAccountSpecificCredentials() is set to false
                credential.mailAccountSpecificImapUsername = ""
                MbLog.info("Migrated ${credential.mailAccountId} mailAccountSpecificImapUsername because allowsMailAccountSpecificCredentials() got deactivated")
            }
        }

        when {
            update.mailAccountSpecificSmtpUsername != null ->
                credential.mailAccountSpecificSmtpUsername = update.mailAccountSpecificSmtpUsername!!
            credential.mailAccountSpecificSmtpUsername != "" && !mailDescriptor.allowsMailAccountSpecificCredentials() -> {
                // Migrate mail accounts for when allowsMailAccountSpecificCredentials() is set to false
                credential.mailAccountSpecificSmtpUsername = ""
                MbLog.info("Migrated ${credential.mailAccountId} mailAccountSpecificSmtpUsername because allowsMailAccountSpecificCredentials() got deactivated")
            }
        }

        when {
            update.mailAccountSpecificImapPassword != null ->
                credential.mailAccountSpecificImapPassword = update.mailAccountSpecificImapPassword!!
            credential.mailAccountSpecificImapPassword != "" && !mailDescriptor.allowsMailAccountSpecificCredentials() -> {
                // Migrate mail accounts for when allowsMailAccountSpecificCredentials() is set to false
                credential.mailAccountSpecificImapPassword = ""
                MbLog.info("Migrated ${credential.mailAccountId} mailAccountSpecificImapPassword because allowsMailAccountSpecificCredentials() got deactivated")
            }
        }

        when {
            update.mailAccountSpecificSmtpPassword != null ->
                credential.mailAccountSpecificSmtpPassword = update.mailAccountSpecificSmtpPassword!!
            credential.mailAccountSpecificSmtpPassword != "" && !mailDescriptor.allowsMailAccountSpecificCredentials() -> {
                // Migrate mail accounts for when allowsMailAccountSpecificCredentials() is set to false
                credential.mailAccountSpecificSmtpPassword = ""
                MbLog.info("Migrated ${credential.mailAccountId} mailAccountSpecificSmtpPassword because allowsMailAccountSpecificCredentials() got deactivated")
            }
        }

        // For the remaining fields null means keep the stored value.
        update.emailAddress?.let { credential.emailAddress = it }
        update.emailAddressParsed?.let { credential.emailAddressParsed = it }
        // Saving a refresh token also stamps its save time in epoch milliseconds.
        update.oauthRefreshToken?.let {
            credential.oauthRefreshToken = it
            credential.oauthRefreshTokenSavedDate = Date().time
        }
    }

    /**
     * Null fields in the update leave stored values untouched, so this cannot reset a field to
     * null. It must run inside a transaction, as both callers here do.
     */
    private fun updateUniCredential(credentials: UniCredentials, update: CredentialsUpdate) {
        update.profileUrl?.let { credentials.profileUrl = it }
        update.firstName?.let { credentials.firstName = it }
        update.lastName?.let { credentials.lastName = it }
        update.parserErrorMessage?.let { credentials.parserErrorMessage = it }
        update.parserErrorResolveShortText?.let { credentials.parserErrorResolveShortText = it }
        update.parserErrorResolveLongText?.let { credentials.parserErrorResolveLongText = it }
        update.parserErrorResolveUrl?.let { credentials.parserErrorResolveUrl = it }
        update.lastParserConnection?.let { credentials.lastParserConnection = it }
        update.forcePasswordChange?.let { credentials.forcePasswordChange = it }
        update.valid?.let { credentials.valid = it }
        update.enforceAppLock?.let { credentials.enforceAppLock = it }

        // Only mail credentials already stored are updated. Update entries with no matching
        // mailAccountId are ignored, and if several match, find uses the first.
        credentials.mailAccountCredentials.forEach { mailAccountCredential ->
            update.mailAccountCredentials.find { it.mailAccountId == mailAccountCredential.mailAccountId }?.let { mailAccountCredentialsUpdate ->
                updateMailCredential(mailAccountCredential, mailAccountCredentialsUpdate)
            }
        }

        // The set holds payload type names as simple class names. Each of the three known names
        // gets the same current timestamp, and any other name is ignored.
        update.lastSuccessfulPayloadFullSyncDates?.let { payloadLastSuccessfulFullSync ->
            val lastSuccessfulFullSyncDate = System.currentTimeMillis()
            if (payloadLastSuccessfulFullSync.contains(CalendarEvent::class.simpleName)) {
                credentials.lastSuccessfulCalendarFullSync = lastSuccessfulFullSyncDate
            }
            if (payloadLastSuccessfulFullSync.contains(Course::class.simpleName)) {
                credentials.lastSuccessfulCoursesFullSync = lastSuccessfulFullSyncDate
            }
            if (payloadLastSuccessfulFullSync.contains(ExamResult::class.simpleName)) {
                credentials.lastSuccessfulExamResultsFullSync = lastSuccessfulFullSyncDate
            }
        }
        // Unlike the dates above, all three show flags are always assigned, so a type missing from
        // the set turns its flag false.
        update.lastSuccessfulPayloadFullSyncShow?.let { payloadLastSuccessfulFullSync ->
            credentials.showLastCalendarFullSyncDate = payloadLastSuccessfulFullSync.contains(CalendarEvent::class.simpleName)
            credentials.showLastCoursesFullSyncDate = payloadLastSuccessfulFullSync.contains(Course::class.simpleName)
            credentials.showLastExamResultsFullSyncDate = payloadLastSuccessfulFullSync.contains(ExamResult::class.simpleName)
        }
    }

    /**
     * The credential update runs in its own transaction and only if a row for uniId exists.
     * Without one the update is dropped, but cookies, login state and the log still proceed.
     */
    override fun setLoginResult(result: AbstractParser.LoginData) {
        runRealm {
            where(UniCredentials::class.java).equalTo("uniId", result.uniId).findFirst()?.let { credentials ->
                executeTransaction {
                    updateUniCredential(credentials, result.credentialsUpdate)
                }
            }
        }

        // Called after the credential transaction has committed, whether or not a row was found.
        WebFragment.updateWebViewCookies()

        if (result.loginSuccessful) {
            App.syncManager.setLoginState(result.uniId, LoginState.Success)
        } else {
            App.syncManager.setLoginState(result.uniId, LoginState.Fail(result.loginErrorDialog))
        }

        // Prints the error dialog message when one is present and "successful" otherwise.
        MbLog.info("Sync ${result.uniId}: Login ${result.loginErrorDialog?.dialogMessage ?: "successful"}")
    }

    /**
     * Touches the database only for FinishedFullSync or when an update is given, and then does
     * both changes in one transaction.
     */
    override fun setParserState(state: AbstractParser.ParserState, uniId: String, update: CredentialsUpdate?) {
        this.state = state
        // Captured once before the transaction so the stored full-sync time is the moment of this
        // call.
        val currentTime = System.currentTimeMillis()

        if (state == AbstractParser.ParserState.FinishedFullSync || update != null) {
            runRealmTransaction {
                where(UniCredentials::class.java).equalTo("uniId", uniId).findFirst()?.let { credentials ->
                    if (state == AbstractParser.ParserState.FinishedFullSync) {
                        // Only a full sync increments syncCount, records the time and clears
                        // temporary; partial syncs leave these alone.
                        credentials.syncCount += 1
                        credentials.lastSuccessfulFullSync = currentTime
                        credentials.temporary = false
                    }

                    if (update != null) {
                        // Applied after the full-sync fields in the same transaction.
                        updateUniCredential(credentials, update)
                    }
                }
            }
        }

        // Both finished states mark this uni as Success.
        if (state == AbstractParser.ParserState.FinishedFullSync || state == AbstractParser.ParserState.FinishedPartialSync) {
            App.syncManager.setSyncState(uniId, SyncState.Success)

            // getSyncState() is asked without a uniId, so impressions are sent and the dispatcher
            // runs only when that state, and not merely this uni's, is Success.
            if (App.syncManager.getSyncState() is SyncState.Success) {
                ImpressionCollector.sendNewsImpressionsToBackend()
                App.networkDispatcher.dispatch()
            }
        }

        MbLog.info("Sync $uniId: $state")
        // The same line goes to the general log and the sync log.
        ClientSyncManager.syncLog("Sync $uniId: $state")
    }

    override fun setResults(results: List<JSONObject>, type: String, uniId: String, partialUpdate: Boolean, deleteFields: Map<String, List<String>>) {
        // The type is resolved by name within com.selnera.studo.db. An unknown name is logged, and
        // the results are dropped without touching the database.
        @Suppress("UNCHECKED_CAST")
        val dataType: Class<RealmObject> = try { Class.forName("com.selnera.studo.db.$type") as Class<RealmObject> }
        catch (e: ClassNotFoundException) { MbLog.error(e); return }

        runRealm {
            // --- Notify about new grades
            val createdExamResultMarks: Set<String>?
            val examRegistrationFromCoursesBeforeUpdate: Map<String, Boolean>?
            when (dataType.name) {
                ExamResult::class.java.name -> {
                    // Snapshot taken before the write: change identifiers of this uni's GRADE
                    // results. It is handed to notifyNewGrades after the transaction commits.
                    createdExamResultMarks = where(ExamResult::class.java).equalTo("uniId", uniId).equalTo("type", "GRADE").findAll()
                        .map { it.getGradeChangeIdentifier() }.toSet()
                    examRegistrationFromCoursesBeforeUpdate = null
                }
                Course::class.java.name -> {
                    createdExamResultMarks = null
                    // Snapshot before the write: course id to examRegistrationAvailable for this
                    // uni. For duplicate ids associate keeps the last one.
                    examRegistrationFromCoursesBeforeUpdate = where(Course::class.java).equalTo("uniId", uniId).findAll().associate { course ->
                        course.id to course.examRegistrationAvailable
                    }
                }
                else -> {
                    createdExamResultMarks = null
                    examRegistrationFromCoursesBeforeUpdate = null
                }
            }

            // The write, the deletions and post-processing commit as one transaction. An exception
            // cancels the whole transaction.
            executeTransaction {
                if (dataType == OrganizationPostNewsFeedItem::class.java) {
                    // The query is built but never evaluated
                    where(LocalNewsReaction::class.java).greaterThan("lastReactionTimestamp", System.currentTimeMillis() - 20000)
                }
                // Will overwrite synchronized attributes in Realm
                if (partialUpdate) {
                    // Partial mode merges each JSON object into the database. Stored rows absent
                    // from results survive unless deleteFields selects them below.
                    val newRealmObjects = results.map { createOrUpdateObjectFromJson(dataType, it) }
                    if (deleteFields.isNotEmpty()) {
                        // The cast requires that every type sent with deleteFields is an
                        // MbRealmObject.
                        val primaryKeys = newRealmObjects.map { (it as MbRealmObject).primaryKey }.toSet()
                        // Conditions are ANDed: this uni, and each deleteFields key restricted to
                        // its listed values. Example: deleteFields {semester: [S1]}, results a and
                        // b, stored a, b, c in S1 and d in S2. Only c is deleted.
                        var query = where(dataType).equalTo("uniId", uniId)
                        deleteFields.forEach {
                            query = query.`in`(it.key, it.value.toTypedArray())
                        }
                        val allObjects = query.findAll()
                        val notSyncedObjects = allObjects.filter { (it as MbRealmObject).primaryKey !in primaryKeys }
                        notSyncedObjects.forEach { it.deleteFromRealm() }
                        MbLog.info("Sync $uniId: Delete ${notSyncedObjects.size} $type. deleteFields=$deleteFields")

                    }
                } else {
                    // Without partialUpdate, copyAndDelete receives the whole result list for this
                    // uniId.
                    copyAndDelete(results, dataType, uniId)
                }

                // Post-processing uses this Realm and is keyed on the resolved class name.
                postProcessResults(dataType.name, this)
            }

            // --- Notify about new grades
            when (dataType.name) {
                ExamResult::class.java.name -> {
                    // Runs after commit. The !! holds because the matching branch of the earlier
                    // when set this snapshot.
                    NotificationManager.notifyNewGrades(createdExamResultMarks!!, uniId, this)
                }
                Course::class.java.name -> {
                    // Same pattern for courses: the pre-write map is handed over together with
                    // this Realm after commit.
                    NotificationManager.notifyNewExamRegistrationAvailable(examRegistrationFromCoursesBeforeUpdate!!, uniId, this)
                }
                RemoteConfig::class.java.name -> {
                    // Clear the RemoteConfig cache
                    App.clearRemoteConfigCache()
                }
            }
        }

        // Logged once the Realm block has finished, with the raw result count.
        MbLog.info("Sync $uniId: ${results.size}x $type. Partial = $partialUpdate")

        // Performance tracking is counted only for types listed in NewsFeedItem.realmDataTypes.
        if (NewsFeedItem.realmDataTypes.contains(dataType)) {
            App.performanceTracking.trackNewsResults()
        }
    }
}
