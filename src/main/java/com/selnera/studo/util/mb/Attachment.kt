/*
 * Wraps a file and resolves its MIME type once, at construction, from the file's URI. If no type
 * is found it falls back to a generic binary type. The class is open, so subclasses can extend it.
 */
package com.selnera.studo.util.mb

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.net.toUri
import java.io.File

open class Attachment(val file: File, context: Context) {
    val mimeType: String

    init {
        val uri = file.toUri()
        // Any unresolved type becomes application/octet-stream, so mimeType is never null.
        mimeType = getMimeType(uri, context) ?: "application/octet-stream"
    }

    private fun getMimeType(uri: Uri, context: Context): String? {
        val mimeType: String?
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            val contentResolver = context.contentResolver
            mimeType = contentResolver.getType(uri)
        } else {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            // The extension is lowercased before lookup, so Notes.PDF gives PDF, then pdf, then
            // application/pdf; an unknown extension yields null.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                fileExtension.lowercase()
            )
        }
        return mimeType
    }

    fun systemFileName(): String {
        return file.name
    }
}
