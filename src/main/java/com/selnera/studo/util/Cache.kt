package com.selnera.studo.util

import com.selnera.studo.app.App
import java.io.File

/** The folders of the app's cache directory, one for each part of the app that keeps files there. */
enum class CachePrefix(val directoryName: String) {
    Mail("mail"),
    Chat("chat"),
    WebShare("webShare"),
    WebDownloads("webDownloads"),
}

object Cache {
    /**
     * The cache folder of [prefix], or the sub folder [subDirectory] (e.g. "/upload") of it. The
     * folder is created if it does not exist yet.
     */
    fun getDirectory(prefix: CachePrefix, subDirectory: String = ""): File {
        val directory = File(App.instance.cacheDir, prefix.directoryName + subDirectory)
        directory.mkdirs()
        return directory
    }

    /**
     * The file [name] inside the cache folder of [prefix]; [name] may hold sub folders ("/a/b.png").
     */
    fun getFile(prefix: CachePrefix, name: String, deleteExisting: Boolean): File =
        getFile(getDirectory(prefix), name, deleteExisting)

    /**
     * The file [name] inside [directory], with its parent folders created. With [deleteExisting] a
     * file that is already there is deleted, so that the caller writes a fresh one; otherwise an
     * existing file is kept for the caller to reuse.
     */
    fun getFile(directory: File, name: String, deleteExisting: Boolean): File {
        val file = File(directory, name.trimStart('/'))
        file.parentFile?.mkdirs()
        if (deleteExisting && file.exists()) file.delete()
        return file
    }
}
