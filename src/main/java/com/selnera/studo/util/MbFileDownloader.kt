/*
 * Downloads a URL into a user-chosen document as a foreground service, showing progress in a
 * notification and opening the file once it finishes. Callers go through the companion helpers,
 * which start the service with one serialized params object. onStartCommand then either launches
 * downloadFile inside runAsync or removes an id from activeDownloads. Each download is keyed by
 * its notification id. The shared activeDownloads list is both the cancel signal polled by the
 * copy loop and the test for when the service may stop itself. Failed or cancelled downloads
 * delete the partly written document and drop their notification.
 */
package com.selnera.studo.util

import android.app.PendingIntent
import android.app.Service
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import androidx.core.net.toUri
import androidx.documentfile.provider.DocumentFile
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.util.extensions.tryStartActivity
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.notificationManager
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.FileOutputStream
import java.io.Serializable
import java.net.SocketTimeoutException
import java.util.Locale
import java.util.Vector
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink

class MbFileDownloader : Service() {

    /**
     * Notification ids of downloads currently copying. It is touched both from onStartCommand and
     * from the download tasks, and Vector's methods are synchronized. Removing an id cancels that
     * download on its next loop pass.
     */
    private val activeDownloads = Vector<Int>()

    /**
     * Expects the caller to have removed the id from activeDownloads already; otherwise the
     * emptiness check below would still count this download.
     */
    private fun cleanupInterruptedDownload(uri: Uri, notificationId: Int) {
        MbLog.info("Cleanup interrupted download...")

        App.instance.notificationManager?.cancel(notificationId)

        DocumentFile.fromSingleUri(applicationContext, uri)?.delete()

        if (activeDownloads.isEmpty())
            stopSelf()
    }

    private fun downloadFile(url: String, uri: Uri, basicAuthEnabled: Boolean, userAgent: String) {
        runAsync {
            // One fresh id per download, used as the notification id, the PendingIntent request
            // code and the activeDownloads entry.
            val notificationId = App.settings.nextNotificationId

            val cancelDownloadIntent = Intent(
                applicationContext,
                NotificationCancelButtonReceiver::class.java,
            ).apply {
                putExtra("notificationId", notificationId)
            }

            // PendingIntent equality ignores extras, so the per-download request code keeps
            // concurrent downloads' cancel intents apart. FLAG_ONE_SHOT lets each one fire only
            // once.
            val pendingIntentFlags = PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE

            val pendingIntent = PendingIntent.getBroadcast(
                applicationContext,
                notificationId,
                cancelDownloadIntent,
                pendingIntentFlags
            )

            val fileName = getFileName(uri, applicationContext)
            // A missing or empty display name falls back to the generic downloading title.
            val title = fileName?.ifEmpty { null } ?: App.instance.getString(R.string.downloading_file)
            val notificationBuilder = NotificationManager.createDownloadActiveNotification(title, pendingIntent)

            // From Android 14 on, startForeground needs a service type; data sync is passed for
            // this transfer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(
                    notificationId,
                    notificationBuilder.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
                )
            } else {
                startForeground(
                    notificationId,
                    notificationBuilder.build(),
                )
            }

            val client = OkHttpClient.Builder().build()
            val request = Request.Builder()
                .url(url)
                .addHeader("User-Agent", userAgent)

            // Sends the WebView's cookies for this URL so the server sees the same session. An
            // empty cookie string adds no header.
            CookieManager.getInstance().getCookie(url)?.ifEmpty { null }?.let {
                request.addHeader("Cookie", it)
                MbLog.info("Cookie header added.")
            }
            if (basicAuthEnabled) {
                // Credentials are looked up by host only, so the URL must have a host. With no
                // stored entry, authValue stays empty and no Authorization header is sent.
                val credentials = WebViewClient.authorizationMap[url.toUri().host!!]
                // Example: username "a" and password "b" encode "a:b" to "YTpi". NO_WRAP keeps the
                // header value free of line breaks.
                val authValue = if (credentials == null) "" else Base64.encodeToString(
                    "${credentials.username}:${credentials.password}".toByteArray(),
                    Base64.NO_WRAP
                )
                if (authValue.isEmpty()) {
                    MbLog.error("AuthValue is empty.")
                } else {
                    request.addHeader("Authorization", "Basic $authValue")
                    MbLog.info("BasicAuth header added.")
                }
            }

            var successfulDownload = false
            try {
                // Blocking call; any network or IO failure from here on lands in the catch block
                // below.
                val response = client.newCall(request.build()).execute()
                MbLog.info("Download response statusCode=${response.code}, contentType=${response.headers["Content-Type"]}")
                val body = response.body
                if (body == null) {
                    MbLog.error("Download failed, body was empty.")
                    runOnUiThread { toast(App.instance, R.string.downloading_error) }
                    if (activeDownloads.isEmpty())
                        stopSelf()
                    return@runAsync
                }
                // contentLength is -1 when the server sends no length, which selects the
                // indeterminate progress branch below.
                val totalSize = body.contentLength().toInt()
                MbLog.info("Total size of download: $totalSize")
                var lastNotify = System.currentTimeMillis()

                // From here on, removing this id from activeDownloads stops the copy loop.
                activeDownloads += notificationId

                // If the resolver returns no descriptor, nothing is written, successfulDownload
                // stays false and the cleanup after this block deletes the document.
                body.source().use { source ->
                    contentResolver.openFileDescriptor(uri, "w")?.use { parcelFileDescriptor ->
                        val fileDescriptor = parcelFileDescriptor.fileDescriptor
                        // The Sentry wrapper instruments the file writes; okio's buffered sink
                        // over it receives each chunk read from the response.
                        val sink = SentryFileOutputStream.Factory.create(FileOutputStream(fileDescriptor), fileDescriptor)
                            .sink().buffer()
                        sink.use { sink ->
                            var totalBytesDownloaded = 0
                            while (true) {
                                // The cancel check runs before every read, so a removal takes
                                // effect within one chunk.
                                if (notificationId !in activeDownloads) {
                                    MbLog.info("Canceled download of file: $fileName")
                                    break
                                }

                                // Request 4 KB chunks of bytes
                                val bytesRead = source.read(sink.buffer, 4096).toInt()
                                // emit flushes the just-read bytes to the file, so the buffer
                                // never holds more than one chunk.
                                sink.emit()

                                if (bytesRead == -1) {
                                    MbLog.info("Download finished successfully. $totalBytesDownloaded of $totalSize bytes downloaded.")
                                    // A length mismatch is only logged; the download still counts
                                    // as successful.
                                    if (totalSize != -1 && totalBytesDownloaded != totalSize)
                                        MbLog.error("Download finished successfully, but not all bytes got downloaded.")
                                    successfulDownload = true
                                    break
                                }

                                totalBytesDownloaded += bytesRead

                                if (totalSize != -1) {
                                    // Float division avoids integer truncation. For example,
                                    // 1,500,000 of 3,000,000 bytes gives 50.
                                    val progress = (totalBytesDownloaded.toFloat() / totalSize * 100).toInt()
                                    notificationBuilder.setProgress(100, progress, false)
                                    notificationBuilder.setContentText("$progress%")
                                } else {
                                    notificationBuilder.setProgress(100, 0, true)
                                }

                                // only update notification every second to save rendering resources
                                if (lastNotify < System.currentTimeMillis() - 1000) {
                                    lastNotify = System.currentTimeMillis()
                                    App.instance.notificationManager?.notify(notificationId, notificationBuilder.build())
                                }
                            }
                            if (successfulDownload) {
                                // Removed before the emptiness check below so that this finished
                                // download no longer counts as active.
                                activeDownloads.remove(notificationId)

                                // false keeps the notification attached, and it is then cancelled
                                // explicitly by id.
                                @Suppress("DEPRECATION")
                                stopForeground(false)

                                App.instance.notificationManager?.cancel(notificationId)

                                MbLog.info("Autostart current downloaded file of filetype: ${getMimeType(applicationContext, uri)}")
                                // Opens the finished file with an app for its MIME type. The read
                                // grant lets that app access the document, and NEW_TASK is
                                // required because the start comes from a service context.
                                Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .setDataAndType(uri, getMimeType(applicationContext, uri))
                                    .tryStartActivity(application) {
                                        runOnUiThread {
                                            MbLog.info("Could not autostart file: $uri")
                                            toast(App.instance, R.string.open_download_file_error)
                                        }
                                        false
                                    }
                                if (activeDownloads.isEmpty())
                                    stopSelf()
                            }
                        }
                    } ?: MbLog.error("Failed to open FileDescriptor! FileDescriptor must not be null.")
                }
                // Reached after a cancel, or when no file descriptor could be opened.
                if (!successfulDownload) {
                    activeDownloads.remove(notificationId)
                    cleanupInterruptedDownload(uri, notificationId)
                }
            } catch (e: Exception) {
                // Logs the exception and up to two levels of causes. Timeouts skip the warning but
                // are cleaned up like any other failure.
                MbLog.info("$e / ${e.cause} / ${e.cause?.cause}")
                if (e !is SocketTimeoutException) {
                    MbLog.warning("Download failed with exception")
                }
                activeDownloads.remove(notificationId)
                cleanupInterruptedDownload(uri, notificationId)
                runOnUiThread { toast(App.instance, R.string.downloading_error) }
            }
        }
    }

    /**
     * Reads the display name from the provider's first row. Returns null when the query yields no
     * cursor or no rows.
     */
    private fun getFileName(uri: Uri, context: Context): String? {
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            return if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            } else {
                null
            }
        }
        return null
    }

    private fun getMimeType(context: Context, uri: Uri): String {
        val mimeType: String? = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            context.contentResolver.getType(uri)
        } else {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                fileExtension.lowercase(Locale.ROOT),
            )
        }
        return mimeType?.ifEmpty { null } ?: "*/*"
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
    }

    /**
     * Only logs; downloads still listed are neither stopped nor cleaned up here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (activeDownloads.isNotEmpty()) {
            MbLog.info("${activeDownloads.size} active downloads")
            MbLog.error("Background service stopped, but active downloads not empty")
        }
    }

    /**
     * Common base, so onStartCommand reads a single "params" extra and branches on its subtype.
     */
    open class Params : Serializable

    class DownloadParams(
        val url: String,
        val fileLocationUri: String,
        val basicAuthEnabled: Boolean,
        val userAgent: String,
    ) : Params()

    class CancelDownloadParams(
        val notificationId: Int,
    ) : Params()

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        when (val params = intent.getSerializableExtra("params")) {
            is DownloadParams -> {
                val fileLocationUri = params.fileLocationUri.toUri()
                val url = params.url
                // Builds a plain document URI from the given URI's authority and document id,
                // which is what the resolver calls in downloadFile receive.
                val uri = DocumentsContract.buildDocumentUri(
                    fileLocationUri.authority,
                    DocumentsContract.getDocumentId(fileLocationUri)
                )
                downloadFile(url, uri, params.basicAuthEnabled, params.userAgent)
            }
            is CancelDownloadParams -> {
                // Only removes the id. The running loop notices on its next pass and does its own
                // cleanup; an unknown id changes nothing.
                activeDownloads.remove(params.notificationId)
            }
            else -> {
                // A missing extra or any other type ends up here.
                throw IllegalStateException("Params invalid: $params")
            }
        }

        // If we get killed after returning from here, don't restart
        return START_NOT_STICKY
    }

    companion object {
        /**
         * Both helpers deliver their params through startService. Foreground promotion happens
         * later, inside downloadFile.
         */
        fun download(context: Context, params: DownloadParams) {
            val intent = Intent(context, MbFileDownloader::class.java)
            intent.putExtra("params", params)
            context.startService(intent)
        }

        fun cancelDownload(context: Context, params: CancelDownloadParams) {
            val intent = Intent(context, MbFileDownloader::class.java)
            intent.putExtra("params", params)
            context.startService(intent)
        }
    }
}
