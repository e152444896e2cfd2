/*
 * Builds and posts the app's Android notifications and decodes incoming FCM messages. decrypt
 * turns the data payload of a RemoteMessage into a message, decrypting it with AES-GCM when it
 * carries an encryption config, and notifyFcmPushNotification builds a notification from that or
 * from the message's plain notification part. The NotificationManager object also posts
 * notifications for parser pushes, new exam registrations, new grades and new unread mails; most
 * posts take a fresh id from App.settings.nextNotificationId, and each channel is created right
 * before use. Per-item notifications open HomeActivity, or ChatActivity for some chat pushes,
 * through a one-shot PendingIntent carrying deeplink data, while group summaries made for FCM
 * groups carry a summaryFor extra that cancel uses to remove them again.
 */
package com.selnera.studo.util

import com.google.firebase.messaging.RemoteMessage
import com.selnera.backend.core.utils.JsonHandler
import com.selnera.studo.app.App
import com.selnera.studo.app.payloads.FcmPushNotification
import com.selnera.studo.db.ExamResult
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.network.manager.HttpMethod
import com.selnera.studo.util.network.manager.Request
import com.selnera.studo.util.network.manager.executeBlocking
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import com.selnera.studo.R
import com.selnera.studo.chat.ChatActivity
import com.selnera.studo.db.Course
import com.selnera.studo.db.Mail
import com.selnera.studo.home.HomeActivity
import com.selnera.studo.sync.BackgroundSyncTask
import com.selnera.studo.sync.Messages.PushNotificationMsg
import com.selnera.studo.util.mb.MbActivity
import com.selnera.studo.util.mb.extensions.emptyToNull
import com.selnera.studo.util.mb.extensions.getColor
import com.selnera.studo.util.mb.extensions.notificationManager
import io.realm.Realm
import io.realm.kotlin.where
import java.util.Date
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Returns null when the data has no studoPushNotification entry or no encryption key can be
 * obtained, and, through the catch that logs the data, when parsing or decryption throws.
 */
@OptIn(ExperimentalEncodingApi::class)
fun FcmPushNotification.Companion.decrypt(remoteMessage: RemoteMessage): FcmPushNotification.Message? {
    try {
        val rawMessage = remoteMessage.data["studoPushNotification"] ?: return null
        val fcmPushNotification = JsonHandler.fromJson<FcmPushNotification>(rawMessage)

        val messagePayload = if (fcmPushNotification.encryptionConfig != null) {
            val fcmNotificationEncryptionKeyBase64 =
                App.settings.fcmNotificationEncryptionKeyBase64 ?: run {
                    // The settings document may not be fetched yet,
                    // so do a blocking network request here to get the latest settings document.
                    MbLog.info("FCM notification encryption key not set yet. Trying to fetch it...")
                    val url = "${App.STUDO_BACKEND}/api/v1/settings/getLatest"
                    val response = Request(url).executeBlocking(HttpMethod.get, String::class)
                    // The fetched body goes to verifyResponse, then the key is read from settings
                    // again; if it is still missing, decrypt returns null and the caller falls
                    // back to the plain notification part.
                    App.networkDispatcher.verifyResponse(response?.body, url)

                    App.settings.fcmNotificationEncryptionKeyBase64 ?: run {
                        MbLog.warning("Could not retrieve notification encryption key.")
                        return null
                    }
                }
            val encryptionConfig = fcmPushNotification.encryptionConfig!!

            // The tag length in bits comes from the tag's byte count, e.g. a 16-byte tag gives
            // 128.
            val gcmParameterSpec = GCMParameterSpec(
                /* tLen = */ encryptionConfig.tag.size * Byte.SIZE_BITS,
                /* src = */ encryptionConfig.initializationVector
            )
            val secretKey = SecretKeySpec(
                /* key = */ Base64.decode(fcmNotificationEncryptionKeyBase64),
                /* algorithm = */ "AES"
            )

            val cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec)

            // The Java GCM cipher expects the tag at the end of the ciphertext, so the separately
            // sent tag is appended to the decoded message; a wrong key or altered data makes
            // doFinal throw, which ends in the catch below.
            val inputCiphertextWithTag = Base64.decode(fcmPushNotification.rawMessage) + encryptionConfig.tag
            cipher.doFinal(inputCiphertextWithTag).decodeToString()
        } else {
            // Without an encryption config the rawMessage field already holds the message JSON.
            fcmPushNotification.rawMessage
        }

        return JsonHandler.fromJson<FcmPushNotification.Message>(messagePayload)
    } catch (e: Throwable) {
        MbLog.info("Failed to parse FCM push message: ${remoteMessage.data}")
        MbLog.error(e)
        return null
    }
}

/**
 * Combines name and grade, so for a result named Analysis the identifier changes from "Analysis|3"
 * to "Analysis|2" when its grade changes, and notifyNewGrades then treats it as new.
 */
fun ExamResult.getGradeChangeIdentifier(): String {
    return "$name|$grade"
}

object NotificationManager {
    /**
     * Resolved once when the object is first used and shared by every notification.
     */
    private val colorPrimary = R.color.purple_500.getColor()

    /**
     * Channels checked by showEnableNotificationsDialogIfNeeded unless the caller passes others.
     */
    private val fcmChannels = listOf(Channel.MISC)

    fun cancel(notification: StatusBarNotification) {
        val notificationManager = App.instance.notificationManager!!
        notificationManager.cancel(notification.id)

        // Check the group summary after a short delay
        if (notification.isGroup) runDelayedOnUiThread(100) {
            deleteSummaryForGroupIfNeeded(notification.notification.group, notification.notification.channelId)
        }
    }

    private fun deleteSummaryForGroupIfNeeded(group: String, channelId: String) {
        val notificationManager = App.instance.notificationManager!!
        val notificationsGroup = notificationManager.activeNotifications
            .filter { it.notification.channelId == channelId }
            .filter { it.notification.group == group }
        // Only summaries from createSummaryForGroupIfNeeded carry the summaryFor extra, so other
        // summaries are not found here.
        val summaryNotification = notificationsGroup.firstOrNull { it.notification.extras.getString("summaryFor") == group }
        // The summary itself is counted in notificationsGroup: after one of two grouped pushes is
        // cancelled, the other plus the summary give size 2 and the summary stays; cancelling the
        // last leaves size 1 and the summary is cancelled.
        if (summaryNotification != null && notificationsGroup.size <= 1) {
            notificationManager.cancel(summaryNotification.id)
        }
    }

    /**
     * Returns true after showing the dialog when notifications are off app-wide or any listed
     * channel has importance NONE, otherwise false.
     */
    fun showEnableNotificationsDialogIfNeeded(context: Context, channels: List<Channel> = fcmChannels): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        if (!notificationManagerCompat.areNotificationsEnabled()
            || channels.any { !isNotificationChannelEnabled(context, it) }
        ) {
            DialogManager.showNotificationsAreNotEnabledDialog(
                context,
                context.getString(R.string.background_sync_no_notification)
            )
            return true
        }

        return false
    }

    fun isNotificationChannelEnabled(context: Context, channel: Channel): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        val notificationChannel = notificationManagerCompat.getNotificationChannel(channel.channelId)
        // A channel that has not been created yet counts as enabled.
        return notificationChannel == null || notificationChannel.importance != NotificationManagerCompat.IMPORTANCE_NONE
    }

    /**
     * Returns an unbuilt builder with a determinate progress bar at 0 of 100 and a cancel action
     * that fires the given intent; building and posting are left to the caller.
     */
    fun createDownloadActiveNotification(fileName: String, pendingIntent: PendingIntent) = NotificationCompat.Builder(
        App.instance,
        createAndGetNotificationChannel(Channel.MISC)
    )
        .setContentTitle(fileName)
        .setSmallIcon(R.drawable.ic_stat_studo)
        .setColor(colorPrimary)
        .setProgress(100, 0, false)
        .setCategory(NotificationCompat.CATEGORY_PROGRESS)
        .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        .setOnlyAlertOnce(true) // so the the sound is not repeated for every progress update
        .addAction(
            0,
            App.instance.getString(R.string.global_cancel),
            pendingIntent
        )

    fun notifyNewUnreadMails(newUnreadMails: List<Mail>, mailAccountId: String) {
        // Drafts are removed first, so an all-draft batch posts nothing.
        val newUnreadMailsFiltered = newUnreadMails.filter { !it.isDraft }
        if (newUnreadMailsFiltered.isNotEmpty() && App.settings.mailNotificationsEnabled) {
            notifyNewUnreadMailsApi24AndAbove(newUnreadMailsFiltered)
        }
    }

    fun notifyFcmPushNotification(remoteMessage: RemoteMessage, context: Context) {
        // When the data payload is missing or cannot be decoded, the message's plain notification
        // part is used with its data map as deeplink parameters; with neither, nothing is shown.
        val fcmPushNotification = FcmPushNotification.decrypt(remoteMessage)
            ?: kotlin.run {
                val message = remoteMessage.notification
                    ?: return

                FcmPushNotification.Message(
                    title = message.title.orEmpty(),
                    body = message.body.orEmpty(),
                    deeplinkParameters = remoteMessage.data,
                    notificationGroup = null,
                    sensitiveData = false
                )
            }

        val deeplinkParameters = fcmPushNotification.deeplinkParameters
        val startScreen = deeplinkParameters["startScreen"]

        if (startScreen == "chat") {
            val channel = deeplinkParameters["channel"]
            val topic = deeplinkParameters["topic"]
            val message = deeplinkParameters["message"]

            val isTopicCurrentlyVisible = App.currentlyVisibleTopicId == topic
            val isChannelCurrentlyVisible = App.currentlyVisibleChannelId == channel

            // Nothing is posted while the target is on screen: a message push is dropped when its
            // topic is the visible one, a push without message when its channel is the visible
            // one.
            if ((message != null && topic != null && isTopicCurrentlyVisible) ||
                (message == null && channel != null && isChannelCurrentlyVisible)
            ) return
        } else if (startScreen == "testBackgroundSync") {
            // The test push still falls through and posts a normal notification after scheduling
            // the sync.
            runOnUiThread { context.toast("Test background sync starting...") }
            MbLog.info("Starting a test background sync")
            BackgroundSyncTask.testSchedule(context)
        }

        // ChatActivity is opened directly only while HomeActivity does not exist; otherwise
        // HomeActivity receives the deeplink parameters as serialized userInfos.
        val intent = if (!HomeActivity.isCreated() && startScreen == "chat") {
            Intent(App.instance, ChatActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra(
                    MbActivity.PARAMS,
                    ChatActivity.Params.Channels(
                        deeplinkParameters,
                        // Always set for fcm notifications
                        shouldOpenHomeActivityOnBackPress = true
                    )
                )
            }
        } else {
            Intent(App.instance, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("userInfos", deeplinkParameters.serializeUserInfos())
            }
        }
        // The RemoteMessage contents are added to the extras as well, next to the userInfos or
        // chat params.
        intent.putExtras(remoteMessage.toIntent())
        
        // The same id names the notification and derives the PendingIntent request code.
        val id = App.settings.nextNotificationId
        val pendingIntent = getPendingIntent(id, intent)

        val channel = Channel.MISC
        val channelId = createAndGetNotificationChannel(channel)

        // The deeplink parameters are also stored as extras on the notification itself.
        val notificationBuilder = NotificationCompat.Builder(App.instance, channelId)
            .setSmallIcon(R.drawable.ic_stat_studo)
            .setColor(colorPrimary)
            .setContentTitle(fcmPushNotification.title)
            .setContentText(fcmPushNotification.body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(remoteMessage.priority)
            .setExtras(bundleOf(*deeplinkParameters.toList().toTypedArray()))

        val ttl = remoteMessage.ttl
        if (ttl > 0) {
            // ttl is in seconds, e.g. 3600 becomes a timeout of 3,600,000 ms; 0 or less leaves the
            // notification without a timeout.
            notificationBuilder.setTimeoutAfter(ttl.toDuration(DurationUnit.SECONDS).inWholeMilliseconds)
        }

        val notificationGroup = fcmPushNotification.notificationGroup
        if (notificationGroup != null) {
            notificationBuilder.setGroup(notificationGroup)
        }

        // Sensitive pushes get private visibility, so a secure lock screen hides their content;
        // others keep the builder's default.
        if (fcmPushNotification.sensitiveData) {
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        }

        val notificationManager = App.instance.notificationManager!!
        notificationManager.notify(id, notificationBuilder.build())

        if (notificationGroup != null) {
            // Runs after notify so the new notification is already among the active ones counted
            // for the summary.
            createSummaryForGroupIfNeeded(notificationGroup, channel)
        }
    }

    /**
     * This is called when a new notification should be created
     */
    fun notifyParserPushNotification(pushNotification: PushNotificationMsg) {
        // Channel id and name come from the message rather than from Channel, so such channels are
        // created on demand.
        val id = App.settings.nextNotificationId
        val notificationBuilder = NotificationCompat.Builder(
            App.instance, createAndGetNotificationChannel(
                channelId = pushNotification.channelId,
                channelName = pushNotification.channelName
            )
        )
            .setContentTitle(pushNotification.title)
            .setContentText(pushNotification.message)
            .setSmallIcon(R.drawable.ic_stat_studo)
            .setWhen(Date().time)
            .setColor(colorPrimary)
            .setAutoCancel(true)

        // The deeplink URL is turned into userInfos, which HomeActivity receives serialized like
        // in the other notifications.
        val userInfos = getUserInfosFromDeeplink(pushNotification.deeplinkUrl)

        val intent = Intent(App.instance, HomeActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("userInfos", userInfos.serializeUserInfos())
        }

        val pendingIntent = getPendingIntent(id, intent)

        val notification = notificationBuilder
            .setContentIntent(pendingIntent)
            .setCategory(NotificationCompat.CATEGORY_EVENT)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .build()

        val notificationManager = App.instance.notificationManager!!
        notificationManager.notify(id, notification)
    }

    fun notifyNewExamRegistrationAvailable(
        oldCourseExamStates: Map<String, Boolean>,
        uniId: String,
        realm: Realm,
    ) {
        // An empty old-state map means there is nothing to compare against, so no notification is
        // posted.
        if (!App.settings.examRegistrationNotificationsEnabled || oldCourseExamStates.isEmpty()) {
            return
        }

        // A course qualifies only when registration is available now, its old state was explicitly
        // false and it is active; a course missing from the old map yields null, not false, and is
        // skipped.
        realm.where<Course>().equalTo(Course::uniId.name, uniId).findAll()
            .filter { it.examRegistrationAvailable && oldCourseExamStates[it.id] == false && it.active }
            .forEach { newExamRegistrationCourse ->
                val id = App.settings.nextNotificationId
                val notificationBuilder = NotificationCompat.Builder(
                    App.instance,
                    createAndGetNotificationChannel(Channel.EXAM_REGISTRATION)
                )
                    .setContentTitle(App.instance.getString(R.string.notification_new_exam_registration_title))
                    .setContentText(newExamRegistrationCourse.name)
                    .setSmallIcon(R.drawable.ic_stat_studo)
                    .setWhen(Date().time)
                    .setColor(colorPrimary)
                    .setAutoCancel(true)

                val userInfos = mapOf("startScreen" to "courses")

                val intent = Intent(App.instance, HomeActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("userInfos", userInfos.serializeUserInfos())
                }

                val pendingIntent = getPendingIntent(id, intent)

                // Unlike grade and mail notifications, exam registration notifications are public
                // on the lock screen.
                val notification = notificationBuilder
                    .setContentIntent(pendingIntent)
                    .setCategory(NotificationCompat.CATEGORY_EVENT)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .build()

                val notificationManager = App.instance.notificationManager!!
                notificationManager.notify(id, notification)
            }
    }

    fun notifyNewGrades(
        oldGradeChangeIdentifiers: Set<String>,
        uniId: String,
        realm: Realm,
    ) {
        // Without earlier identifiers no grade can be told apart as new, so nothing is posted.
        if (!App.settings.gradeNotificationsEnabled || oldGradeChangeIdentifiers.isEmpty()) {
            return
        }

        // Only results of type GRADE for this uni are compared against the old identifiers.
        val results = realm.where<ExamResult>().equalTo(ExamResult::uniId.name, uniId)
            .equalTo(ExamResult::type.name, "GRADE").findAll()
        val grades = results.filter { grade ->
            !oldGradeChangeIdentifiers.contains(grade.getGradeChangeIdentifier())
        }

        // Don't show notification if all grades are only recently synced
        if (results.size > 10 && grades.size == results.size) {
            // E.g. 12 results that are all new post nothing, while 8 results that are all new post
            // 8 notifications.
            return
        }

        // One notification per new or changed grade, each with its own id and PendingIntent.
        grades.forEach { newGrade ->
            val id = App.settings.nextNotificationId
            val notificationBuilder = NotificationCompat.Builder(
                App.instance,
                createAndGetNotificationChannel(Channel.GRADE)
            )
                .setContentTitle(newGrade.name)
                .setContentText(newGrade.grade)
                .setSmallIcon(R.drawable.ic_stat_studo)
                .setWhen(Date().time)
                .setColor(colorPrimary)
                .setAutoCancel(true)

            val userInfos = mapOf("startScreen" to "grade")

            val intent = Intent(App.instance, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("userInfos", userInfos.serializeUserInfos())
            }

            val pendingIntent = getPendingIntent(id, intent)

            val notification = notificationBuilder
                .setContentIntent(pendingIntent)
                .setCategory(NotificationCompat.CATEGORY_EVENT)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .build()

            val notificationManager = App.instance.notificationManager!!
            notificationManager.notify(id, notification)
        }
    }

    private fun notifyNewUnreadMailsApi24AndAbove(newUnreadMails: List<Mail>) {
        val notificationManagerCompat = NotificationManagerCompat.from(App.instance)

        newUnreadMails.forEach { mail ->
            val id = App.settings.nextNotificationId
            // Falls back to the sender address when emptyToNull gives null for the display name.
            val title = App.instance.getString(
                R.string.notification_new_unread_mail_title,
                mail.sourceDisplayName.emptyToNull() ?: mail.sourceAddress
            )

            // All mail notifications share the group key GROUP_KEY_MAIL with the summary from
            // buildSummaryMailNotification.
            val notificationBuilder = NotificationCompat.Builder(
                App.instance,
                createAndGetNotificationChannel(Channel.MAIL)
            )
                .setContentTitle(title)
                .setContentText(mail.subject)
                .setSmallIcon(R.drawable.ic_stat_studo)
                .setColor(colorPrimary)
                .setGroup(getGroupKey(Channel.MAIL))
                .setAutoCancel(true)

            val userInfos = mapOf("startScreen" to "mail", "mailId" to mail.id)

            val intent = Intent(App.instance, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("userInfos", userInfos.serializeUserInfos())
            }

            val pendingIntent = getPendingIntent(id, intent)

            notificationBuilder.setContentIntent(pendingIntent)
                .setCategory(NotificationCompat.CATEGORY_EMAIL)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            // In a batch of two or more, the single mails stay silent and only the summary posted
            // after the last mail alerts.
            if (newUnreadMails.size > 1) {
                notificationBuilder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
            }

            val notification = notificationBuilder.build()

            // Checked per mail, so with notifications off nothing is posted, the summary included.
            if (notificationManagerCompat.areNotificationsEnabled()) {
                notificationManagerCompat.notify(id, notification)

                if (newUnreadMails.size > 1 && mail === newUnreadMails.last()) {
                    // The summary has the fixed id -1 and is posted once after the last mail, so it
                    // replaces any earlier summary and a batch alerts only once.
                    notificationManagerCompat.notify(-1, buildSummaryMailNotification())
                }
            }
        }
    }

    /**
     * Create a summary notification of all notifications in [com.selnera.studo.util.NotificationManager.Channel.MAIL] group.
     */
    private fun buildSummaryMailNotification(): Notification {
        val channel = Channel.MAIL

        val notificationBuilder = NotificationCompat.Builder(
            App.instance,
            createAndGetNotificationChannel(channel)
        )
            .setSmallIcon(com.selnera.studo.R.drawable.ic_stat_studo)
            .setColor(colorPrimary)
            .setGroup(getGroupKey(channel))
            .setGroupSummary(true)
            .setAutoCancel(true)

        val userInfos = mapOf("startScreen" to "mail")

        val intent = Intent(App.instance, HomeActivity::class.java).apply {
            putExtra("userInfos", userInfos.serializeUserInfos())
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        // The summary's fixed id -1 is also its request code base; -1 % 65535 stays -1.
        notificationBuilder.setContentIntent(getPendingIntent(-1, intent))
            .setCategory(NotificationCompat.CATEGORY_EMAIL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        return notificationBuilder.build()
    }

    private fun getPendingIntent(id: Int, intent: Intent): PendingIntent {
        // Ids 65535 apart share a request code, e.g. 70000 and 4465; distinct codes keep
        // PendingIntents for the same activity apart, since extras are not part of a
        // PendingIntent's identity.
        val requestCode = id % 65535
        return PendingIntent.getActivity(
            App.instance, requestCode, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Creates the notification channel and returns the channel id.
     */
    private fun createAndGetNotificationChannel(channel: Channel): String {
        return createAndGetNotificationChannel(channel.channelId, channel.channelName)
    }

    private fun createAndGetNotificationChannel(channelId: String, channelName: String): String {
        val notificationManager = NotificationManagerCompat.from(App.instance)

        // Creating a channel whose id already exists keeps the user's settings for it, so this can
        // run before every post.
        val notificationChannel = NotificationChannel(
            channelId,
            channelName,
            NotificationManagerCompat.IMPORTANCE_HIGH
        )
        notificationManager.createNotificationChannel(notificationChannel)

        return channelId
    }

    private fun createSummaryForGroupIfNeeded(group: String, channel: Channel) {
        val notificationManager = App.instance.notificationManager!!
        val notificationsGroup = notificationManager.activeNotifications
            .filter { it.notification.channelId == channel.channelId }
            .filter { it.notification.group == group }
        // An existing summary, found by its summaryFor extra, means nothing is added.
        if (notificationsGroup.isNotEmpty() && notificationsGroup.any { it.notification.extras.getString("summaryFor") == group }
        ) {
            return
        }

        // A summary is posted only from two grouped notifications on, e.g. with the second push of
        // a group; it takes a fresh id and carries summaryFor so cancel can find it later.
        if (notificationsGroup.size > 1) {
            val notification = NotificationCompat.Builder(
                App.instance,
                createAndGetNotificationChannel(channel)
            )
                .setSmallIcon(com.selnera.studo.R.drawable.ic_stat_studo)
                .setColor(colorPrimary)
                .setGroup(group)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setExtras(bundleOf("summaryFor" to group))
                .build()
            notificationManager.notify(App.settings.nextNotificationId, notification)
        }
    }

    /**
     * Uses the enum name, e.g. GROUP_KEY_MAIL, not the channel id.
     */
    private fun getGroupKey(channel: Channel) = "GROUP_KEY_${channel.name}"

    /**
     * channelId is the system channel id and channelName its user-visible name, both passed on to
     * createAndGetNotificationChannel.
     */
    enum class Channel(val channelId: String, val channelName: String) {
        MISC("fcm_fallback_notification_channel", "Miscellaneous"),
        MAIL("newMails", "New E-Mails"),
        GRADE("newGrades", "New Grades"),
        EXAM_REGISTRATION(
            "examRegistrationAvailable",
            "Exam Registration Available"
        ),
        ;
    }
}
