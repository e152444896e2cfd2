/*
 * Sets up, migrates, tests and recovers the app's single Realm database. initialize builds the
 * configuration and installs it as Realm's default. The configuration covers the file name, schema
 * version 201, the migration block, a compaction check and, outside debug builds, an encryption
 * key. initialize then opens the database through testRealm, which makes migration and compaction
 * run at once. The migration block upgrades an older file one guarded step per schema version. A
 * counter of unfinished inits, a timestamp of the last open failure and an unfinished app
 * migration flag live in the app settings and decide when files are wiped; initialize must run
 * before instance or delete.
 */
package com.selnera.studo.util.mb

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.db.AdPosition
import com.selnera.studo.db.Mail
import com.selnera.studo.db.MailAttachment
import com.selnera.studo.db.Mailbox
import com.selnera.studo.db.RemoteConfig
import com.selnera.studo.util.Hashing
import com.selnera.studo.util.runOnUiThread
import com.selnera.studo.util.toast
import com.selnera.studo.util.font.MbIcon
import com.selnera.studo.util.mb.extensions.runRealm
import com.selnera.studo.util.mb.extensions.toDateFromIsoString
import com.selnera.studo.util.mb.extensions.toString
import io.realm.FieldAttribute
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration
import io.realm.exceptions.RealmError
import io.realm.exceptions.RealmFileException
import io.realm.exceptions.RealmMigrationNeededException
import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit

object MbRealm {

    /**
     * Set to true only as the last step of initialize, after testRealm has opened the database. If
     * any earlier step throws, it stays false. Only this object can write it.
     */
    var initialised = false
        private set
    /**
     * Null until initialize builds it. instance and delete throw IllegalStateException while it is
     * still null.
     */
    private var config: RealmConfiguration? = null

    /**
     * Lets the compaction callback measure and log the file on its first call in this process
     * only. The callback clears it, so every later open in the same process answers false and
     * never compacts.
     */
    private var checkForRealmCompaction = true

    /**
     * Thrown by tryRealm and testRealm after they have logged, scheduled or carried out a wipe.
     * The Realm exception that caused it is kept as the cause.
     */
    private class MbHandledRealmException(reason: String, throwable: Throwable? = null) : Exception(reason, throwable)

    /**
     * Upgrades an on-disk schema that is older than the configured one. A block runs when
     * oldVersion is below its bound, so the blocks add up and run top to bottom. A file at version
     * 150 runs the blocks for 151 through 201 in order, while a file at 200 runs only the block
     * for 201. newVersion is never read. Later blocks rename, remove or read what earlier ones
     * added, so the blocks must stay in ascending order. A new step needs a new bound equal to the
     * raised schemaVersion in initialize.
     */
    private val migration = RealmMigration { obsoleteRealm, oldVersion, newVersion ->
        MbLog.info("Migrating realm from $oldVersion")

        /**
         * Each schema[...]!! lookup below throws if the class is absent from the file, and that
         * aborts the whole migration. Creates FaqElement with a String primary key id and all
         * fields required.
         */
        if (oldVersion < 106) {
            obsoleteRealm.schema.create("FaqElement")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("uniId", String::class.java)
                .addField("title", String::class.java)
                .addField("subtitle", String::class.java)
                .addField("deeplinkUrl", String::class.java)
                .addField("settingsSection", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 107) {
            // Adds the toolbar image URL and writes an empty string into it for every existing
            // descriptor. Step 119 removes this field and step 149 adds it back, so a file older
            // than 107 passes through all three states in order.
            obsoleteRealm.schema["UniDescriptor"]!!
                .addField("whiteLabelToolbarImageUrl", String::class.java)
                .transform {
                    it.setString("whiteLabelToolbarImageUrl", "")
                }.setAllFieldsRequired()
        }

        if (oldVersion < 108) {
            // Adds three text columns to chat actions with no transform, so nothing is written
            // into existing rows by this step.
            obsoleteRealm.schema["ClientChatAction"]!!
                .addField("type", String::class.java)
                .addField("textInputRegex", String::class.java)
                .addField("textInputPlaceholder", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 109) {
            // Both changes get no transform, so existing tabs and messages receive no explicit
            // values for the new flags and search term.
            obsoleteRealm.schema["ClientTab"]!!
                .addField("enableSearch", Boolean::class.java)
                .setAllFieldsRequired()

            obsoleteRealm.schema["ClientMessage"]!!
                .addField("htmlText", Boolean::class.java)
                .addField("searchTerm", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 110) {
            // Adds uidValidity as an Int to mailboxes. Step 172 later deletes every Mailbox
            // object, so data written under this column does not survive a migration that also
            // runs that step.
            obsoleteRealm.schema["Mailbox"]!!
                .addField("uidValidity", Int::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 111) {
            // Renames CourseInfo to InfoAction and tags every existing row with infoActionType
            // Course. The renamed class is then used as the element type of the new infoActions
            // lists on StudyState and ExamResult, so the rename has to come first within this
            // step.
            obsoleteRealm.schema.rename("CourseInfo", "InfoAction")
                .addField("infoActionType", String::class.java)
                .transform {
                    it.setString("infoActionType", "Course")
                }
                .setAllFieldsRequired()

            // Only renames the link field, so each course keeps its existing links under the new
            // name.
            obsoleteRealm.schema["Course"]!!
                .renameField("courseInfo", "infoActions")

            // StudyState keeps its old study plan name under the name subtitle. It loses both URL
            // columns and gains an infoActions list that starts empty for every row.
            obsoleteRealm.schema["StudyState"]!!
                .renameField("studyPlanName", "subtitle")
                .removeField("curriculumUrl")
                .removeField("detailUrl")
                .addRealmListField("infoActions", obsoleteRealm.schema["InfoAction"]!!)
                .setAllFieldsRequired()

            // ExamResult keeps its subgrade count column under the name highlightText. It drops
            // two URL columns and turns its old date string into derived columns. The transform
            // runs before removeField("date") because that is the last point where date can still
            // be read.
            obsoleteRealm.schema["ExamResult"]!!
                .renameField("subgradesCount", "highlightText")
                .removeField("subgradesUrl")
                .removeField("detailUrl")
                .addField("type", String::class.java)
                .addField("dateString", String::class.java)
                .addField("sortScore", Double::class.java)
                .transform {
                    // date must be non-null for every exam result or the !! throws and the
                    // migration aborts. When toDateFromIsoString returns null, dateString and
                    // sortScore are left untouched. With the dd.MM.yy pattern a date on 1 March
                    // 2019 becomes 01.03.19. sortScore gets the epoch milliseconds as a Double, so
                    // sorting by sortScore follows the date.
                    val date = it.get<String>("date")!!.toDateFromIsoString()
                    if (date != null) {
                        it.set("dateString", date.toString("dd.MM.yy"))
                        it.set("sortScore", date.time.toDouble())
                    }
                    // Runs for every row, whether or not its date parsed.
                    it.set("type", "GRADE")
                }
                .removeField("date")
                .addRealmListField("infoActions", obsoleteRealm.schema["InfoAction"]!!)
                .setAllFieldsRequired()
        }

        if (oldVersion < 113) {
            // Adds four username trimming strings. Each transform is a separate pass over all
            // descriptors that writes an empty string into one of them.
            obsoleteRealm.schema["MailAccountDescriptor"]!!
                .addField("imapRemoveUsernamePrefix", String::class.java)
                .addField("imapRemoveUsernameSuffix", String::class.java)
                .addField("smtpRemoveUsernamePrefix", String::class.java)
                .addField("smtpRemoveUsernameSuffix", String::class.java)
                .transform {
                    it.setString("imapRemoveUsernamePrefix", "")
                }
                .transform {
                    it.setString("imapRemoveUsernameSuffix", "")
                }
                .transform {
                    it.setString("smtpRemoveUsernamePrefix", "")
                }
                .transform {
                    it.setString("smtpRemoveUsernameSuffix", "")
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 114) {
            // Moves the two scroll flags out of ClientTopic and ClientTab into the new
            // ClientChatScrollState class, keyed by payloadId. The old flag values are dropped,
            // not copied.
            obsoleteRealm.schema["ClientTopic"]!!
                .removeField("loadOnScrollUpwards")
                .removeField("loadOnScrollDownwards")

            obsoleteRealm.schema["ClientTab"]!!
                .removeField("loadOnScrollUpwards")
                .removeField("loadOnScrollDownwards")

            obsoleteRealm.schema.create("ClientChatScrollState")
                .addField("payloadId", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("loadOnScrollDownwards", Boolean::class.java)
                .addField("loadOnScrollUpwards", Boolean::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 115) {
            // Removes the webmail login fields from credentials and descriptors.
            obsoleteRealm.schema["UniCredentials"]!!
                .removeField("webmailUsername")
                .removeField("webmailPassword")

            obsoleteRealm.schema["UniDescriptor"]!!
                .removeField("webmailUsernamePrefix")
                .removeField("webmailUsernameSuffix")
                .removeField("webmailLoginHint")
                .removeField("webmailUsernameHint")
                .removeField("webmailLoginUrl")
                .removeField("webmailAutoLoginJs")
                .removeField("webmailUrlPrefixes")

            // delete on a class name removes every object of that class but leaves the class
            // itself in the schema.
            obsoleteRealm.delete("WebmailUrlPrefix")
        }

        if (oldVersion < 116) {
            obsoleteRealm.schema.create("BlockedWebsite")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("uniId", String::class.java)
                .addField("url", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 117) {
            obsoleteRealm.schema["UniDescriptor"]!!
                .addField("federalStateList", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 118) {
            obsoleteRealm.schema.create("CustomizeNewsItem")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("uniId", String::class.java)
                .addField("type", Int::class.java)
                .addField("sortScore", Double::class.java)
                .addField("content", String::class.java)
                .addField("logoUrl", String::class.java)
                .addField("following", Boolean::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 119) {
            // ColorTheme starts with primaryColorDark and toolbarImageUrl. Step 136 removes the
            // first of these and step 149 removes the second.
            obsoleteRealm.schema.create("ColorTheme")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("uniId", String::class.java)
                .addField("name", String::class.java)
                .addField("primaryColor", String::class.java)
                .addField("primaryColorDark", String::class.java)
                .addField("secondaryColor", String::class.java)
                .addField("primaryTextColor", String::class.java)
                .addField("primaryCalendarEventColor", String::class.java)
                .addField("statusBarColor", String::class.java)
                .addField("active", Boolean::class.java)
                .addField("toolbarImageUrl", String::class.java)
                .setAllFieldsRequired()

            // Drops the field added in step 107. Step 149 adds it back, which works only because
            // it is absent by then.
            obsoleteRealm.schema["UniDescriptor"]!!
                .removeField("whiteLabelToolbarImageUrl")
        }

        if (oldVersion < 120) {
            // Each new sync timestamp and flag is followed by its own transform pass. Each pass
            // writes an explicit 0 or false for every existing credential.
            obsoleteRealm.schema["UniCredentials"]!!
                .addField("lastSuccessfulCalendarFullSync", Long::class.java)
                .transform {
                    it.setLong("lastSuccessfulCalendarFullSync", 0)
                }
                .addField("lastSuccessfulCoursesFullSync", Long::class.java)
                .transform {
                    it.setLong("lastSuccessfulCoursesFullSync", 0)
                }
                .addField("lastSuccessfulExamResultsFullSync", Long::class.java)
                .transform {
                    it.setLong("lastSuccessfulExamResultsFullSync", 0)
                }
                .addField("showLastCalendarFullSyncDate", Boolean::class.java)
                .transform {
                    it.setBoolean("showLastCalendarFullSyncDate", false)
                }
                .addField("showLastCoursesFullSyncDate", Boolean::class.java)
                .transform {
                    it.setBoolean("showLastCoursesFullSyncDate", false)
                }
                .addField("showLastExamResultsFullSyncDate", Boolean::class.java)
                .transform {
                    it.setBoolean("showLastExamResultsFullSyncDate", false)
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 121) {
            obsoleteRealm.schema["News"]!!
                .addField("impressionRequests", String::class.java)
                .addField("webViewUrl", String::class.java)
                .addField("webViewScale", Double::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 122) {
            obsoleteRealm.schema["NavigationItem"]!!
                .addField("optionsJsonString", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 123) {
            obsoleteRealm.schema["UniDescriptor"]!!
                .addField("calendarEventChangeNotifications", Boolean::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 124) {
            // First layout of AdPosition, keyed by id. Step 139 drops the class and recreates it
            // with different fields.
            obsoleteRealm.schema.create("AdPosition")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("admobId", String::class.java)
                .addField("adaptiveSize", Boolean::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 125) {
            // Marks every existing mailbox as selectable before the column becomes required.
            obsoleteRealm.schema["Mailbox"]!!
                .addField("selectable", Boolean::class.java)
                .transform {
                    it.setBoolean("selectable", true)
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 126) {
            obsoleteRealm.schema["CalendarEvent"]!!
                .addField("remote", Boolean::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 127) {
            obsoleteRealm.schema["ClientTopic"]!!
                .addField("actionsEnabled", Boolean::class.java)
                .setAllFieldsRequired()

            obsoleteRealm.schema["ClientMessage"]!!
                .addField("actionsEnabled", Boolean::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 128) {
            obsoleteRealm.schema["ExamResult"]!!
                .removeField("courseId")
        }

        if (oldVersion < 129) {
            // Tasks refer to their list through the listId string, not a Realm link. Both classes
            // store createdDate as a Long.
            obsoleteRealm.schema.create("ClientTodoTask")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("uniId", String::class.java)
                .addField("listId", String::class.java)
                .addField("taskDescription", String::class.java)
                .addField("note", String::class.java)
                .addField("completed", Boolean::class.java)
                .addField("createdDate", Long::class.java)
                .setAllFieldsRequired()

            obsoleteRealm.schema.create("ClientTodoList")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("uniId", String::class.java)
                .addField("emoji", String::class.java)
                .addField("name", String::class.java)
                .addField("deleted", Boolean::class.java)
                .addField("createdDate", Long::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 130) {
            obsoleteRealm.schema["News"]!!
                .removeField("recommended")
                .addField("subtitle", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 131) {
            // Existing credentials get -1 in usageQuota rather than being left at the column's
            // initial value.
            obsoleteRealm.schema["MailAccountCredential"]!!
                .addField("usageQuota", Int::class.java)
                .transform {
                    it.setInt("usageQuota", -1)
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 132) {
            obsoleteRealm.schema["ClientTopic"]!!
                .addField("atMentionUsernamesRaw", String::class.java)
                .setAllFieldsRequired()

            // Drops privacyTypeRaw from tabs; its stored values are not moved anywhere.
            obsoleteRealm.schema["ClientTab"]!!
                .removeField("privacyTypeRaw")
        }

        if (oldVersion < 133) {
            // Every existing descriptor opts in to fallback folder names.
            obsoleteRealm.schema["MailAccountDescriptor"]!!
                .addField("addFallbackFolderNames", Boolean::class.java)
                .transform {
                    it.setBoolean("addFallbackFolderNames", true)
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 134) {
            // Creates StudentCard with a String id key and four fixed title and content pairs.
            // Later steps (138, 140, 153, 156, 194, 196, 200, 201) keep adding to this class, so
            // it must exist before them.
            obsoleteRealm.schema.create("StudentCard")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("uniId", String::class.java)
                .addField("accentColor", String::class.java)
                .addField("cardName", String::class.java)
                .addField("additionalDataRaw", String::class.java)
                .addField("profilePictureUrl", String::class.java)
                .addField("logoUrl", String::class.java)
                .addField("dataField1Title", String::class.java)
                .addField("dataField1Content", String::class.java)
                .addField("dataField2Title", String::class.java)
                .addField("dataField2Content", String::class.java)
                .addField("dataField3Title", String::class.java)
                .addField("dataField3Content", String::class.java)
                .addField("dataField4Title", String::class.java)
                .addField("dataField4Content", String::class.java)
                .addField("qrCodeTitle", String::class.java)
                .addField("qrCodeContent", String::class.java)
                .addField("barCodeTitle", String::class.java)
                .addField("barCodeContent", String::class.java)
                .addField("tagContent", String::class.java)
                .addField("tagColor", String::class.java)
                .addField("holoContent", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 135) {
            // Existing credentials get -1 as their last sync error code.
            obsoleteRealm.schema["MailAccountCredential"]!!
                .addField("lastUnsuccessfulSyncErrorCode", Int::class.java)
                .transform {
                    it.setInt("lastUnsuccessfulSyncErrorCode", -1)
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 136) {
            // Removes the column created in step 119.
            obsoleteRealm.schema["ColorTheme"]!!
                .removeField("primaryColorDark")
                .setAllFieldsRequired()
        }

        if (oldVersion < 137) {
            obsoleteRealm.schema["ClientTab"]!!
                .addField("stickyInfoBackgroundColorDarkMode", Int::class.java)
                .setAllFieldsRequired()

            obsoleteRealm.schema["ClientTopic"]!!
                .addField("stickyInfoBackgroundColorDarkMode", Int::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 138) {
            // Replaces additionalDataRaw with additionalDataListRaw. The old content is discarded,
            // not converted.
            obsoleteRealm.schema["StudentCard"]!!
                .removeField("additionalDataRaw")
                .addField("additionalDataListRaw", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 139) {
            // Removing the class discards every stored AdPosition together with its schema. The
            // new class has no id field. It uses positionIdRaw as its primary key, set with
            // addPrimaryKey after that field exists.
            obsoleteRealm.schema.remove("AdPosition")

            obsoleteRealm.schema.create("AdPosition")
                .addField("adId", String::class.java)
                .addField("providerIdRaw", String::class.java)
                .addField("positionIdRaw", String::class.java)
                .addPrimaryKey("positionIdRaw")
                .setAllFieldsRequired()
        }

        if (oldVersion < 140) {
            obsoleteRealm.schema["StudentCard"]!!
                .addField("infoContentHtml", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 141) {
            // Draft attachments point at their draft through the mailDraftId string. Drafts point
            // at their account and at a referred mail through plain ids.
            obsoleteRealm.schema.create("MailDraft")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("mailAccountId", String::class.java)
                .addField("destinationAddress", String::class.java)
                .addField("referredMailId", String::class.java)
                .addField("subject", String::class.java)
                .addField("body", String::class.java)
                .addField("createdDate", Long::class.java)
                .addField("writingMode", Int::class.java)
                .setAllFieldsRequired()

            obsoleteRealm.schema.create("MailDraftAttachment")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("mailDraftId", String::class.java)
                .addField("systemFileName", String::class.java)
                .addField("mimeType", String::class.java)
                .addField("contentLocation", String::class.java)
                .addField("contentId", String::class.java)
                .addField("charset", String::class.java)
                .addField("isInlineAttachment", Boolean::class.java)
                .addField("isForwardAttachment", Boolean::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 142) {
            obsoleteRealm.schema["UniDescriptor"]!!
                .addField("uniSystemAllowUsernameWithUppercaseCharacters", Boolean::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 143) {
            // Drops eleven feature columns from UniDescriptor at once. Their values are not kept
            // anywhere.
            obsoleteRealm.schema["UniDescriptor"]!!
                .removeField("courses")
                .removeField("calendar")
                .removeField("news")
                .removeField("exams")
                .removeField("studies")
                .removeField("search")
                .removeField("rooms")
                .removeField("lunch")
                .removeField("webmail")
                .removeField("nativeMail")
                .removeField("chat")
                .setAllFieldsRequired()
        }

        if (oldVersion < 144) {
            obsoleteRealm.schema.create("ParsedUrl")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("uniId", String::class.java)
                .addField("url", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 145) {
            // Splits the single mail login into IMAP and SMTP pairs. The old fields are renamed to
            // the IMAP names, and the transform copies each value into its new SMTP twin, so both
            // protocols start with the same username and password. Each get uses !!, so a null
            // stored IMAP value throws and aborts the migration.
            obsoleteRealm.schema["MailAccountCredential"]!!
                .renameField("mailAccountSpecificUsername", "mailAccountSpecificImapUsername")
                .renameField("mailAccountSpecificPassword", "mailAccountSpecificImapPassword")
                .addField("mailAccountSpecificSmtpUsername", String::class.java)
                .addField("mailAccountSpecificSmtpPassword", String::class.java)
                .transform {
                    it.set("mailAccountSpecificSmtpUsername", it.get<Any>("mailAccountSpecificImapUsername")!!)
                    it.set("mailAccountSpecificSmtpPassword", it.get<Any>("mailAccountSpecificImapPassword")!!)
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 146) {
            obsoleteRealm.schema["UniDescriptor"]!!
                .addField("emailServerCredentialUpdateTakesSomeDays", Boolean::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 147) {
            obsoleteRealm.schema["NavigationItem"]!!
                .addField("popupId", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 148) {
            obsoleteRealm.schema["UniDescriptor"]!!
                .removeField("sideDrawerBottomImageUrl")
                .setAllFieldsRequired()
        }

        if (oldVersion < 149) {
            // whiteLabelToolbarImageUrl returns after step 119 removed it. Unlike step 107, no
            // transform writes into it.
            obsoleteRealm.schema["UniDescriptor"]!!
                .addField("whiteLabelToolbarImageUrl", String::class.java)
                .addField("whiteLabelToolbarImageDarkModeUrl", String::class.java)
                .setAllFieldsRequired()

            // Removes the toolbar image column created in step 119.
            obsoleteRealm.schema["ColorTheme"]!!
                .removeField("toolbarImageUrl")
                .setAllFieldsRequired()
        }

        if (oldVersion < 150) {
            obsoleteRealm.schema["ClientTab"]!!
                .addField("stickyInfoDeeplinkUrl", String::class.java)
                .setAllFieldsRequired()

            obsoleteRealm.schema["ClientTopic"]!!
                .addField("stickyInfoDeeplinkUrl", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 151) {
            obsoleteRealm.schema["MailAccountDescriptor"]!!
                .addField("descriptorCustomizable", Boolean::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 152) {
            obsoleteRealm.schema["ClientTodoTask"]!!
                .addField("deadlineDate", Long::class.java)
                .addField("reminderDate", Long::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 153) {
            obsoleteRealm.schema["StudentCard"]!!
                .addField("additionalImageTitle", String::class.java)
                .addField("additionalImageUrl", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 154) {
            // ExamResult gains a Long date, after step 111 removed its String date. None of the
            // new columns has a transform.
            obsoleteRealm.schema["ExamResult"]!!
                .addField("sections", String::class.java)
                .addField("date", Long::class.java)
                .addField("ects", Double::class.java)
                .addField("config", String::class.java)
                .addField("gradeChartBarName", String::class.java)
                .addField("gradeChartUnweightedValue", Double::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 155) {
            // FilterSection has no primary key. Its schema is kept in a local so the new list
            // field on ExamResult can point at it.
            val schema = obsoleteRealm.schema.create("FilterSection")
            schema
                .addField("uniId", String::class.java)
                .addField("sectionName", String::class.java)
                .addField("sectionValue", String::class.java)
                .addField("sectionType", String::class.java)
                .setAllFieldsRequired()

            // Drops sections, the String column added in step 154, without converting it into
            // filter sections. Every existing result starts with an empty filterSections list.
            obsoleteRealm.schema["ExamResult"]!!
                .removeField("sections")
                .addRealmListField("filterSections", schema)
        }

        if (oldVersion < 156) {
            obsoleteRealm.schema["StudentCard"]!!
                .addField("sortScore", Double::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 157) {
            obsoleteRealm.schema.create("ParserKeyValue")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("uniId", String::class.java)
                .addField("key", String::class.java)
                .addField("value", String::class.java)
                .setAllFieldsRequired()

            // Extends the FaqElement class created in step 106.
            obsoleteRealm.schema["FaqElement"]!!
                .addField("optionsMenuTitle", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 158) {
            obsoleteRealm.schema["ColorTheme"]!!
                .addField("primaryColorDarkMode", String::class.java)
                .addField("secondaryColorDarkMode", String::class.java)
                .addField("statusBarColorDarkMode", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 159) {
            obsoleteRealm.schema["ExamResult"]!!
                .addField("hidden", Boolean::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 160) {
            obsoleteRealm.schema["MailAccountCredential"]!!
                .addField("oauthRefreshToken", String::class.java)
                .addField("oauthRefreshTokenSavedDate", Long::class.java)
                .setAllFieldsRequired()

            obsoleteRealm.schema["MailAccountDescriptor"]!!
                .addField("oauthRefreshTokenUrl", String::class.java)
                .addField("oauthRefreshTokenBodyRaw", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 161) {
            // Every existing exam result is marked as passed.
            obsoleteRealm.schema["ExamResult"]!!
                .addField("passed", Boolean::class.java)
                .transform {
                    it.setBoolean("passed", true)
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 162) {
            // Writes fixed default regexes into three columns of every existing descriptor. Each
            // transform is its own pass over all rows.
            obsoleteRealm.schema["MailAccountDescriptor"]!!
                .addField("ignoredMailFoldersRegex", String::class.java)
                .addField("outboxFoldersRegex", String::class.java)
                .addField("trashboxFoldersRegex", String::class.java)
                .transform {
                    it.setString("ignoredMailFoldersRegex", ".*(feiertage|holidays|contact|kontakt|calendar|kalender|shared folders|shared users).*")
                }
                .transform {
                    it.setString("outboxFoldersRegex", ".*(sent|sendet|sandt|ausgang|schickt|out).*")
                }
                .transform {
                    it.setString("trashboxFoldersRegex", ".*(trash|gel.*scht|delet).*")
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 163) {
            obsoleteRealm.schema["ClientTab"]!!
                .addField("webViewUrl", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 164) {
            obsoleteRealm.schema["NavigationItem"]!!
                .addField("iconRaw", String::class.java)
                .transform {
                    val icon = when (it.get<String>("type")!!) {
                        "courses" -> MbIcon.courses
                        "study" -> MbIcon.study
                        "news" -> MbIcon.news
                        "lunch" -> MbIcon.lunch
                        "grade" -> MbIcon.star
                        "calendar" -> MbIcon.calendar
                        "search" -> MbIcon.search
                        "mail", "webmail" -> MbIcon.mail
                        "chat" -> MbIcon.chat
                        "todos" -> MbIcon.todos
                        "changePhoneNumber" -> MbIcon.refresh
                        "studentCard" -> MbIcon.card
                        "businessCard" -> MbIcon.profile
                        "settings", "chatSettings" -> MbIcon.settings
                        "gopro", "about" -> MbIcon.studo
                        "feedback" -> MbIcon.support
                        "faq" -> MbIcon.faq
                        "invite" -> MbIcon.referral
                        "qrCodeScanner" -> MbIcon.scanner
                        "logout" -> MbIcon.profile
                        "bookmarksOverview" -> MbIcon.bookmark
                        "navItemsPopup" -> MbIcon.web
                        else ->
                            MbIcon.web
                    }
                    it.setString("iconRaw", "icon://${icon.rawName}")
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 165) {
            obsoleteRealm.schema["News"]!!
                .addField("shareUrl", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 166) {
            obsoleteRealm.schema["News"]!!
                .addField("reportUrl", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 167) {
            // Removes the scale column added in step 121.
            obsoleteRealm.schema["News"]!!
                .removeField("webViewScale")
                .setAllFieldsRequired()
        }

        if (oldVersion < 168) {
            // Step 169 renames the spam column created here and writes the same default again, so
            // that rename depends on this step having created it.
            obsoleteRealm.schema["MailAccountDescriptor"]!!
                .addField("draftFoldersRegex", String::class.java)
                .addField("isMailSpamRegex", String::class.java)
                .transform {
                    it.setString("draftFoldersRegex", ".*(draft|entw.*rfe).*")
                }
                .transform {
                    it.setString("isMailSpamRegex", ".*(spam|junk).*")
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 169) {
            obsoleteRealm.schema["MailAccountDescriptor"]!!
                .renameField("isMailSpamRegex", "mailSpamRegex")
                .transform {
                    it.setString("mailSpamRegex", ".*(spam|junk).*")
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 170) {
            // Marks every stored mail as not a draft.
            obsoleteRealm.schema["Mail"]!!
                .addField("isDraft", Boolean::class.java)
                .transform {
                    it.setBoolean("isDraft", false)
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 171) {
            obsoleteRealm.schema["UniDescriptor"]!!
                .addField("uniSystemLoginShowUsernameAndPasswordFields", Boolean::class.java)
                .transform {
                    it.setBoolean("uniSystemLoginShowUsernameAndPasswordFields", true)
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 172) {
            // Replaces Mailbox's name with path. It then deletes every MailAttachment, Mail and
            // Mailbox object, so mail data starts empty after an upgrade through this step. The
            // class names come from each model class's simpleName, so they must match the schema
            // class names.
            obsoleteRealm.schema["Mailbox"]!!
                .removeField("name")
                .addField("path", String::class.java)
                .setAllFieldsRequired()

            obsoleteRealm.delete(MailAttachment::class.simpleName!!)
            obsoleteRealm.delete(Mail::class.simpleName!!)
            obsoleteRealm.delete(Mailbox::class.simpleName!!)
        }

        if (oldVersion < 173) {
            obsoleteRealm.schema["MenuEntry"]!!
                .addField("freeTextHtml", Boolean::class.java)
                .addField("sortScore", Double::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 174) {
            // Adds a required source string to 24 classes in one loop. Every listed class must
            // already exist, or the !! lookup throws and the migration stops.
            for (className in listOf(
                "ClientChannel", "Course", "StudyState", "ExamResult", "Search", "CalendarEvent", "CalendarFeed",
                "Room", "News", "MenuEntry", "UniDescriptor", "RemoteConfig", "JsFix", "WebViewCredential",
                "NavigationItem", "FaqElement", "ParserKeyValue", "BlockedWebsite", "CustomizeNewsItem",
                "ColorTheme", "ClientTodoTask", "ClientTodoList", "StudentCard", "ParsedUrl"
            )) {
                obsoleteRealm.schema[className]!!
                    .addField("source", String::class.java)
                    .setAllFieldsRequired()
            }
        }

        if (oldVersion < 175) {
            obsoleteRealm.schema["CustomizeNewsItem"]!!
                .addField("pushNotificationOnNewPost", Boolean::class.java)
                .addField("allowNewsPostNotifications", Boolean::class.java)
                .setAllFieldsRequired()

            obsoleteRealm.schema["News"]!!
                .addField("organizationId", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 176) {
            // Authenticator accounts store period as a Long and digits as an Int, keyed by a
            // String id.
            obsoleteRealm.schema.create("OtpAuthenticatorAccount")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("accountName", String::class.java)
                .addField("secret", String::class.java)
                .addField("autoLoginEnabled", Boolean::class.java)
                .addField("period", Long::class.java)
                .addField("digits", Int::class.java)
                .addField("algorithm", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 177) {
            // Changes only rows whose type equals authenticator. It overwrites the iconRaw that
            // step 164 wrote for them; that type is not listed there, so it had fallen back to the
            // web icon.
            obsoleteRealm.schema["NavigationItem"]!!
                .transform {
                    if (it.get<Any>("type") == "authenticator") {
                        it.setString("iconRaw", "icon://${MbIcon.authenticator.rawName}")
                    }
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 178) {
            // syncFailLevel is dropped and two resolve texts are added, with no value carried
            // over.
            obsoleteRealm.schema["UniCredentials"]!!
                .removeField("syncFailLevel")
                .addField("parserErrorResolveShortText", String::class.java)
                .addField("parserErrorResolveLongText", String::class.java)
                .setAllFieldsRequired()

            obsoleteRealm.schema["UniDescriptor"]!!
                .removeField("uniSystemChangePasswordUrl")
        }

        if (oldVersion < 179) {
            // Deletes all stored AdPosition objects but keeps the class created in step 139.
            obsoleteRealm.delete(AdPosition::class.simpleName!!)
        }

        if (oldVersion < 180) {
            obsoleteRealm.schema["ClientTab"]!!
                .addField("adFrequency", Int::class.java)
                .setAllFieldsRequired()

            obsoleteRealm.schema["ClientTopic"]!!
                .addField("showAdBelow", Boolean::class.java)
                .addField("adFrequency", Int::class.java)
                .setAllFieldsRequired()

            obsoleteRealm.schema["ClientMessage"]!!
                .addField("showAdBelow", Boolean::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 181) {
            obsoleteRealm.schema["News"]!!
                .addField("targetedStudiesRaw", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 182) {
            obsoleteRealm.schema["News"]!!
                .addField("maxReactionsCountPerUser", Int::class.java)
                .addField("userReactionsCount", Int::class.java)
                .addField("otherUserReactionsCount", Int::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 183) {
            // Keyed by id. Step 185 adds a flag to it, and step 189 renames the class and removes
            // that flag again.
            obsoleteRealm.schema.create("NewsReaction")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("numberOfReactions", Int::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 184) {
            obsoleteRealm.schema["News"]!!
                .addField("showFollowButton", Boolean::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 185) {
            obsoleteRealm.schema["NewsReaction"]!!
                .addField("shouldBeDeletedAfterSync", Boolean::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 186) {
            // Keyed by the host string itself, so there is one row per host.
            obsoleteRealm.schema.create("WebViewTrackedHost")
                .addField("host", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("excludeRegex", String::class.java)
                .addField("urlParamsWhitelistRaw", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 187) {
            // renameField keeps each stored image URL under the new name for a raw list of URLs.
            // The stored content is not reformatted.
            obsoleteRealm.schema["News"]!!
                .renameField("contentImageUrl", "contentImageUrlsRaw")
                .setAllFieldsRequired()
        }

        if (oldVersion < 188) {
            obsoleteRealm.schema.create("BackgroundTask")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("startTimestamp", Long::class.java)
                .addField("endTimestamp", Long::class.java)
                .addField("parserFinishedTimestamp", Long::class.java)
                .addField("mailFinishedTimestamp", Long::class.java)
                .addField("taskTypeRaw", String::class.java)
                .addField("completionTypeRaw", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 189) {
            // Deletes every News object. The News class stays in the schema, and no news data is
            // copied into the new feed item classes.
            obsoleteRealm.delete("News")

            // The reaction class is renamed, loses the flag from step 185 and gains an Int
            // timestamp.
            obsoleteRealm.schema.rename("NewsReaction", "LocalNewsReaction")
                .setAllFieldsRequired()

            obsoleteRealm.schema["LocalNewsReaction"]!!
                .removeField("shouldBeDeletedAfterSync")
                .addField("lastReactionTimestamp", Int::class.java)
                .setAllFieldsRequired()

            // The four feed item classes created here share the same leading fields: id as primary
            // key, sortScore, impressionRequests, uniId and source. OrganizationPostNewsFeedItem
            // repeats most columns that News had gathered in earlier steps, but starts empty.
            obsoleteRealm.schema.create("OrganizationPostNewsFeedItem")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("sortScore", Double::class.java)
                .addField("impressionRequests", String::class.java)
                .addField("uniId", String::class.java)
                .addField("source", String::class.java)
                .addField("publisherName", String::class.java)
                .addField("publisherImageUrl", String::class.java)
                .addField("contentText", String::class.java)
                .addField("contentImageUrlsRaw", String::class.java)
                .addField("url", String::class.java)
                .addField("date", String::class.java)
                .addField("subtitle", String::class.java)
                .addField("shareUrl", String::class.java)
                .addField("reportUrl", String::class.java)
                .addField("organizationId", String::class.java)
                .addField("targetedStudiesRaw", String::class.java)
                .addField("maxReactionsCountPerUser", Int::class.java)
                .addField("userReactionsCount", Int::class.java)
                .addField("otherUserReactionsCount", Int::class.java)
                .addField("showFollowButton", Boolean::class.java)
                .addField("webViewUrl", String::class.java)
                .addField("postStyleRaw", String::class.java)
                .addField("contentImageScale", Double::class.java)
                .setAllFieldsRequired()

            obsoleteRealm.schema.create("AdNewsFeedItem")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("sortScore", Double::class.java)
                .addField("impressionRequests", String::class.java)
                .addField("uniId", String::class.java)
                .addField("source", String::class.java)
                .setAllFieldsRequired()

            obsoleteRealm.schema.create("TopicFollowCarouselNewsFeedItem")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("sortScore", Double::class.java)
                .addField("impressionRequests", String::class.java)
                .addField("uniId", String::class.java)
                .addField("source", String::class.java)
                .addField("title", String::class.java)
                .addField("customizeActionLabel", String::class.java)
                .addField("topicIdsRaw", String::class.java)
                .setAllFieldsRequired()

            obsoleteRealm.schema.create("CancellableNewsFeedItem")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("sortScore", Double::class.java)
                .addField("impressionRequests", String::class.java)
                .addField("uniId", String::class.java)
                .addField("source", String::class.java)
                .addField("title", String::class.java)
                .addField("content", String::class.java)
                .addField("url", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 190) {
            // The Int type column is dropped and two raw strings take its place; no values are
            // carried over.
            obsoleteRealm.schema["CustomizeNewsItem"]!!
                .removeField("type")
                .addField("itemTypeRaw", String::class.java)
                .addField("viewTypeRaw", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 191) {
            obsoleteRealm.schema["OrganizationPostNewsFeedItem"]!!
                .addField("linkHint", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 192) {
            obsoleteRealm.schema.create("ChatPostNewsFeedItem")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("sortScore", Double::class.java)
                .addField("impressionRequests", String::class.java)
                .addField("uniId", String::class.java)
                .addField("source", String::class.java)
                .addField("header", String::class.java)
                .addField("text", String::class.java)
                .addField("footer", String::class.java)
                .addField("publisherImageUrl", String::class.java)
                .addField("publisherName", String::class.java)
                .addField("votes", Int::class.java)
                .addField("alreadyVoted", Boolean::class.java)
                .addField("chatDeeplink", String::class.java)
                .addField("shareUrl", String::class.java)
                .addField("reportUrl", String::class.java)
                .addField("organizationId", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 193) {
            // Existing organization posts get an initial aspect ratio of 2.0.
            obsoleteRealm.schema["OrganizationPostNewsFeedItem"]!!
                .addField("webViewInitialAspectRatio", Double::class.java)
                .transform {
                    it.setDouble("webViewInitialAspectRatio", 2.0)
                }
                .setAllFieldsRequired()
        }

        if (oldVersion < 194) {
            obsoleteRealm.schema["StudentCard"]!!
                .addField("additionalImageIsQrCode", Boolean::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 195) {
            obsoleteRealm.schema.create("BasicCarouselNewsFeedItem")
                .addField("id", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("sortScore", Double::class.java)
                .addField("impressionRequests", String::class.java)
                .addField("uniId", String::class.java)
                .addField("source", String::class.java)
                .addField("title", String::class.java)
                .addField("actionLabel", String::class.java)
                .addField("actionUrl", String::class.java)
                .addField("cardsRaw", String::class.java)
                .addField("trackLabelClickActionRaw", String::class.java)
                .addField("trackCardClickActionRaw", String::class.java)
                .addField("trackSwipeActionRaw", String::class.java)
                .setAllFieldsRequired()
        }

        if (oldVersion < 196) {
            obsoleteRealm.schema["StudentCard"]!!
                .addField("bottomImageUrl", String::class.java)
                .addField("bottomImageClickActionUrl", String::class.java)
                .setAllFieldsRequired()
        }
        if (oldVersion < 197) {
            obsoleteRealm.schema["UniCredentials"]!!
                .addField("enforceAppLock", Boolean::class.java)
                .setAllFieldsRequired()
        }
        if (oldVersion < 198) {
            obsoleteRealm.schema["UniDescriptor"]!!
                .addField("selectUniImageUrl", String::class.java)
                .addField("selectUniImageDarkModeUrl", String::class.java)
                .setAllFieldsRequired()
        }
        if (oldVersion < 199) {
            // Adds a single oauth flag and drops four separate OAuth settings. No value moves
            // between them.
            obsoleteRealm.schema["UniDescriptor"]!!
                .addField("oauth", Boolean::class.java)
                .removeField("oauthClientId")
                .removeField("oauthAuthorizationScope")
                .removeField("oauthAuthorizationEndpointUrl")
                .removeField("oauthTokenEndpointUrl")
                .setAllFieldsRequired()
        }
        if (oldVersion < 200) {
            // Every existing card is tagged STUDENT_CARD.
            obsoleteRealm.schema["StudentCard"]!!
                .addField("typeRaw", String::class.java)
                .transform {
                    it.setString("typeRaw", "STUDENT_CARD")
                }
                .setAllFieldsRequired()
        }
        if (oldVersion < 201) {
            // Existing cards get -1 for both validity bounds. The three other new columns get no
            // transform.
            obsoleteRealm.schema["StudentCard"]!!
                .addField("cardImageUrl", String::class.java)
                .addField("actionButtonRaw", String::class.java)
                .addField("cardImageHologramUrl", String::class.java)
                .addField("validFrom", Long::class.java)
                .addField("validUntil", Long::class.java)
                .transform {
                    it.setLong("validFrom", -1)
                    it.setLong("validUntil", -1)
                }
                .setAllFieldsRequired()
        }

        MbLog.info("Realm migration complete.")
    }

    /**
     * Runs its steps in this order: wipe files if needed, raise the unfinished-init counter, build
     * and install the configuration, then open the realm through testRealm. Only after that does
     * it reset the counter and set initialised. An exception from testRealm reaches the caller and
     * leaves the counter raised for the next start.
     */
    fun initialize(context: Context, lastVersionCode: Int) {
        // A lastVersionCode of 0 skips this check, and any other value below 3140 wipes the files.
        // For example, 3100 wipes, while 3140 and 0 do not.
        if (lastVersionCode != 0 && lastVersionCode < 3140) {
            MbLog.info("Old realm version too old, dropping realm db.")
            deleteAllRealmFilesFromDisk()
        }

        // The counter is raised before the realm is opened and reset only after testRealm
        // succeeds, so it counts starts that died during init. After three such starts in a row it
        // reads 3, and the fourth start wipes the files and shows a toast. This branch does not
        // reset the counter; the success path does.
        if (MbApp.mbSettings.unfinishedRealmInitCount >= 3) {
            deleteAllRealmFilesFromDiskDueToError("Deleting realm because unfinishedAppStartCount >= 3")
        }
        // The flag is cleared right after the wipe so the next start does not wipe again. Unlike
        // the branch above, no toast is shown.
        if (App.settings.unfinishedAppMigration) {
            MbLog.error("Deleting realm because unfinishedAppMigration == true")
            deleteAllRealmFilesFromDisk()
            App.settings.unfinishedAppMigration = false
        }
        MbApp.mbSettings.let {
            it.unfinishedRealmInitCount++
        }

        // Realm.init must come before building the configuration and opening any instance.
        Realm.init(context)

        // schemaVersion 201 matches the last migration step, so a new step needs both a new block
        // and a higher number here. allowWritesOnUiThread lets write transactions run on the main
        // thread, which Realm otherwise refuses.
        config = RealmConfiguration.Builder()
            .name("app.realm")
            .modules(Realm.getDefaultModule()!!)
            .allowWritesOnUiThread(true)
            .schemaVersion(201L)
            .migration(migration)
            .compactOnLaunch { totalBytes, usedBytes ->
                var cutAndCompact = false
                // Realm calls this callback with the file size and the bytes in use. It answers
                // true only on the first call in the process, and only when the file is larger
                // than 50 MiB and less than half of it is in use. An 80 MiB file with 30 MiB used
                // gives a ratio of 0.375, so it compacts. A 40 MiB file never compacts, however
                // empty.
                if (checkForRealmCompaction) {
                    checkForRealmCompaction = false
                    // Works out to 52,428,800 bytes. The L suffix keeps the product a Long so it
                    // compares directly with totalBytes.
                    val compactFileSizeBelowMB = 50 * 1024L * 1024L // 50 MB
                    if (totalBytes > compactFileSizeBelowMB) {
                        val ratio = usedBytes.toDouble() / totalBytes
                        if (ratio < 0.5) {
                            cutAndCompact = true
                        }
                    }

                    // totalBytes / 1024 is integer division, so the part below one KiB is cut off
                    // before the Double division. For example, 52,429,312 bytes gives 51,200 KiB
                    // and prints as 50.00.
                    val fileSizeToDisplay = totalBytes / 1024 / 1024.0
                    val dataSizeToDisplay = usedBytes / 1024 / 1024.0
                    MbLog.info("Realm file size: ${"%.2f".format(fileSizeToDisplay)} MB (data size: ${"%.2f".format(dataSizeToDisplay)} MB" + if (cutAndCompact) " --> COMPACT REALM ON LAUNCH" else "")
                }
                cutAndCompact
            }
            .let {
                // Debug builds open the file without encryption. Every other build passes the key
                // stored in mbSettings.
                if (!MbSysinfo.isDebug()) it.encryptionKey(MbApp.mbSettings.realmKey)
                else it
            }
            .build()

        // Installed as Realm's default before the test open, so code that asks Realm for its
        // default instance gets this configuration.
        Realm.setDefaultConfiguration(config!!)

        // First open of the realm, which is when the migration and the compaction callback run.
        // Its failures leave initialize.
        testRealm()

        // Reached only when the test open succeeded, so the crash counter starts over.
        MbApp.mbSettings.unfinishedRealmInitCount = 0

        initialised = true
    }

    /**
     * Opens an instance with the stored configuration through tryRealm. It throws
     * IllegalStateException before initialize, and the caller owns the returned instance.
     */
    @Deprecated(message = "Use local instance instead.", replaceWith = ReplaceWith("runRealm { <your realm code here> }"))
    fun instance(): Realm {
        if (config == null) throw IllegalStateException("MbRealm.init(...) has not been called yet!")
        // config is non-null here because of the check above, and tryRealm turns file and
        // migration failures into a handled exception.
        return tryRealm { Realm.getInstance(config!!) }
    }

    /**
     * Returns block's result when block completes. Realm file and migration failures and
     * RealmError become MbHandledRealmException after a wipe is arranged or done. Any other
     * exception passes through unchanged.
     */
    fun <R> tryRealm(block: () -> R): R {
        // Never returns; every path throws. The first failure only records its time in
        // App.settings. A failure less than one minute after a recorded one wipes all files and
        // clears the timestamp. If a failure at t=0 s stores the time, one at t=40 s is 40,000 ms
        // later, below 60,000, so the files are deleted. One at t=90 s just stores a new time.
        fun handleRealmException(e: Throwable, message: String): Nothing {
            val now = System.currentTimeMillis()
            if (now - App.settings.lastRealmOpenCrash < TimeUnit.MINUTES.toMillis(1)) {
                // Last crash was less than a minute ago - immediately delete all realm files.
                deleteAllRealmFilesFromDiskDueToError("Deleting all realm files as we crashed less than one minute ago due to $message")
                // Clearing the timestamp means the next failure opens a new one-minute window
                // instead of wiping again.
                App.settings.lastRealmOpenCrash = 0
                throw MbHandledRealmException("Deleting all realm files and crash now due to second time crashed", e)
            }
            // First crash within a minute. Store now as last crash timestamp and crash. If the app crashes again
            // within a minute, then all realm files get deleted.
            MbLog.warning("Going to delete realm files if we crash due to RealmFileException within the next minute again")
            App.settings.lastRealmOpenCrash = System.currentTimeMillis()
            throw MbHandledRealmException("Deleting all realm files next time we crash", e)
        }

        return try {
            block()
        } catch (realmFileException: RealmFileException) {
            handleRealmException(realmFileException, "fucked up realm file")
        } catch (realmMigrationNeededException: RealmMigrationNeededException) {
            handleRealmException(realmMigrationNeededException, "fucked up realm migration")
        } catch (realmError: RealmError) {
            // A RealmError gets no second chance: the files are wiped with a toast at once, then
            // the error is rethrown wrapped.
            deleteAllRealmFilesFromDiskDueToError("Deleting all realm files because unrecoverable realm error occurred.")
            throw MbHandledRealmException("Deleting all realm files now", realmError)
        }
    }

    /**
     * Deletes the configured realm through the library. If that throws for any reason, the error
     * is logged and the files directory is wiped instead.
     */
    fun delete() {
        // Copies the field into a non-null local, so the deletion uses one checked value.
        val config = config ?: throw IllegalStateException("MbRealm.initialize(...) has not been called yet!")
        try {
            Realm.deleteRealm(config)
        } catch (throwable: Throwable) {
            MbLog.error(throwable)
            deleteAllRealmFilesFromDisk()
        }
    }

    /**
     * Testing the realm throws a runtime exception if the encrypted realm is used in another app process.
     * Encrypted interprocess sharing is unsupported, so the other process gets killed and the test is retried.
     */
    private fun testRealm(numTries: Int = 0) {
        try {
            // The query on RemoteConfig forces a real read. take(0) cuts the id down to nothing,
            // so the id never appears in the log line.
            runRealm {
                MbLog.info("Realm initialization successful" + where(RemoteConfig::class.java).findFirst()?.id.toString().take(0))
            }
        } catch (e: RuntimeException) {
            // A null message, or any other text, falls through to the rethrow below.
            e.message?.let {
                if (it.contains("Encrypted interprocess sharing is currently unsupported")) {
                    // numTries starts at 0, so at most ten kills and eleven attempts happen before
                    // it gives up with MbHandledRealmException.
                    if (numTries >= 10) {
                        throw MbHandledRealmException("Failed to retry operation after killing other app instance accessing realm", e)
                    }
                    // The pid is the first digit group after the fixed phrase in the message. If
                    // that phrase is absent, the !! throws a NullPointerException out of
                    // initialize.
                    val pidOfOtherAppInstance = "DB has been opened by pid: ([\\d]+)".toRegex().find(e.message!!)!!.groups[1]!!.value.toInt()
                    MbLog.info("Other app pid: \"$pidOfOtherAppInstance\" - retry: $numTries")

                    // Looked up only for the log line. It is null when runningAppProcesses has no
                    // entry with that pid.
                    val otherAppProcessLowMemoryKiller = getProcessName(pidOfOtherAppInstance)
                    MbLog.info("Other app process name \"${otherAppProcessLowMemoryKiller?.processName}\"")

                    MbLog.warning("Sending kill signal to other app currently blocking access to realm. Retry: $numTries")
                    Process.killProcess(pidOfOtherAppInstance)

                    // Gives the other process 200 ms to exit before the next open. If that is too
                    // short, the next attempt fails and uses another retry.
                    Thread.sleep(200)

                    MbLog.info("tryRealm again")
                    // The recursion carries the retry count. The return keeps a successful retry
                    // from falling through to the rethrow of the original exception.
                    testRealm(numTries + 1)
                    return
                }
            }
            // Any failure other than the interprocess case reaches initialize unchanged.
            throw e
        }
    }

    private fun getProcessName(pid: Int): ActivityManager.RunningAppProcessInfo? {
        val manager = App.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = manager.runningAppProcesses
        // Returns the first running process with a matching pid, or null if there is none.
        return runningAppProcesses.find { it.pid == pid }
    }

    private fun deleteAllRealmFilesFromDiskDueToError(logMessage: String) {
        MbLog.error(logMessage)
        // The toast is posted through runOnUiThread, and the deletion below runs without waiting
        // for it.
        runOnUiThread {
            toast(MbApp.mbInstance, R.string.realm_deleted_toast_desc)
        }
        deleteAllRealmFilesFromDisk()
    }

    private fun deleteAllRealmFilesFromDisk() {
        try {
            // Hands the app's whole internal files directory to App.settings.deleteFile, not only
            // app.realm. Any exception is logged and swallowed, so the caller carries on.
            App.settings.deleteFile(App.instance.filesDir)
        } catch (ex: Exception) {
            MbLog.error(ex)
        }
    }

    /**
     * Generates a random id that can be used as primary key.
     */
    fun generateObjectId() = Hashing.sha256(Random().nextLong().toString() + "-" + Date().time).lowercase()
}
