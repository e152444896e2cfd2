/*
 * Hands files to other apps and writes decoded data to disk. getUriForFile turns a File into a
 * content Uri through a FileProvider. openFileInExternalApp builds on that Uri to open a chooser
 * for viewing the file, with the MIME type taken from the extension. writeToFile decodes Base64
 * text and writes the raw bytes.
 */
package com.selnera.studo.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import com.selnera.studo.R
import com.selnera.studo.app.App
import com.selnera.studo.util.extensions.tryStartActivity
import com.selnera.studo.util.mb.MbLog
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.io.extension

object FileUtil {

    /**
     * Returns a FileProvider-based Uri for a file, so we can share the file with
     * other apps.
     */
    fun getUriForFile(file: File): Uri? {
        try {
            // The authority must match the FileProvider declared for the app. Any failure, such as
            // a file outside the provider's configured paths, is logged and returned as null.
            return FileProvider.getUriForFile(
                App.instance,
                "com.selnera.studo.providers.file",
                file
            )
        } catch (ex: Exception) {
            MbLog.info("Couldn't find a file at path: " + file.path)
            MbLog.error("Couldn't convert file to uri!")
            return null
        }
    }

    fun openFileInExternalApp(file: File, context: Context): Boolean {
        val mimeType =
            MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(file.extension.lowercase())
                ?: "*/*"
        val intent = Intent(Intent.ACTION_VIEW).apply {
            // This grants the chosen app read access to the content Uri.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            setDataAndType(getUriForFile(file), mimeType)
        }
        val shareIntent = Intent.createChooser(
            intent,
            App.instance.getString(R.string.open_file_dialog_title)
        )

        // If no app can handle the intent, a toast is shown and false is returned; otherwise
        // tryStartActivity supplies the result.
        return shareIntent.tryStartActivity(context) {
            Toast.makeText(context, R.string.no_view_application_error, Toast.LENGTH_SHORT).show()
            false
        }
    }

    /**
     * Writes a base64 encoded string to the given filepath.
     */
    @Throws(IOException::class)
    fun writeToFile(base64Encoded: String, file: File) {
        // Malformed Base64 makes decode throw before the file is opened, so nothing is written.
        val data = Base64.decode(base64Encoded, Base64.DEFAULT)

        // Any existing file is overwritten. The inner use closes the buffered stream first, which
        // flushes the bytes before the file stream closes.
        FileOutputStream(file).use { stream ->
            BufferedOutputStream(stream).use {
                it.write(data)
            }
        }
    }
}
