/*
 * Lets a fragment attach a file chosen from three sources in a dialog (any document, an image, or
 * a new camera photo) and turns the activity result into a local file under cacheDirectory.
 * present() shows the chooser and starts the matching external activity. The host fragment must
 * then pass the request code and result URI to getAttachmentAsync, which works off the main thread
 * and reports back on the UI thread through Callback. The camera path carries state between those
 * calls in lastPhotoFile, so the same instance must handle both, and JPEG results are re-encoded
 * before delivery.
 */
package com.selnera.studo.util.mb

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.selnera.studo.R
import com.selnera.studo.util.Cache
import com.selnera.studo.util.DialogManager
import com.selnera.studo.util.FileUtil
import com.selnera.studo.util.applyMaterialDialogThemeColors
import com.selnera.studo.util.extensions.tryStartActivityForResult
import com.selnera.studo.util.mb.extensions.toString
import com.selnera.studo.util.runAsync
import com.selnera.studo.util.runOnUiThread
import io.sentry.instrumentation.file.SentryFileInputStream
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Date

class MbFilePicker(
    private val presentingFragment: MbFragment,
    private val cacheDirectory: File
) {
    /**
     * Set only inside takePhoto's permission-granted callback and read for REQUEST_CODE_TAKE_PHOTO
     * results; while it is still null, a photo result is reported through onError.
     */
    private var lastPhotoFile: File? = null

    /**
     * Compresses the image file in place with the given format.
     * @param file the image file
     * @return the compressed file
     */
    private fun compress(
        file: File,
        format: Bitmap.CompressFormat,
        quality: Int = 80
    ): File {
        val filePathWithoutExtension = file.absolutePath.substringBeforeLast(".")
        val extension = file.absolutePath.substringAfterLast(".")
        // For "/cache/scan.jpg" the temporary output is "/cache/scan_compressed.jpg"; writing to a
        // sibling avoids truncating the source while it is still being decoded.
        val compressedFile = File(filePathWithoutExtension + "_compressed." + extension)
        file.mkdir()

        SentryFileOutputStream.Factory.create(FileOutputStream(compressedFile), compressedFile).use { outputStream ->
            val bitmapImage = decodeFile(file)
            bitmapImage.compress(format, quality, outputStream)
        }
        MbLog.info("Successfully decoded and compressed file")

        // The compressed bytes are moved back onto the original path, so the returned File is the
        // same object the caller passed in.
        compressedFile.renameTo(file)
        return file
    }

    /**
     * Decodes a file (mainly an image file) as bitmap
     * catches OutOfMemoryError and tries by downscaling it again
     */
    private fun decodeFile(originalFile: File, inSampleSize: Int = 1): Bitmap {
        // Each OutOfMemoryError doubles the sample size, giving attempts at 1, 2, 4, 8 and 16; an
        // error at 16 passes the check below and is rethrown, so there are at most five decodes,
        // and a sample size of 4 turns a 4000x3000 image into 1000x750.
        try {
            SentryFileInputStream.Factory.create(FileInputStream(originalFile), originalFile).use { input ->
                val sizeInKB = originalFile.length() / 1024
                MbLog.info("Trying to decode file with sampleSize: $inSampleSize ($sizeInKB" + "KB)")
                val options = BitmapFactory.Options()
                options.inSampleSize = inSampleSize
                // decodeStream returns null for data that is not a decodable image; the !! turns
                // that into an exception, which getAttachmentAsync's catch blocks report through
                // onError.
                return BitmapFactory.decodeStream(input, null, options)!!
            }
        } catch (e: OutOfMemoryError) {
            if (inSampleSize > 8) {
                throw e
            } else {
                MbLog.info("Couldn't decode file, try it again...")
                return decodeFile(originalFile, inSampleSize * 2)
            }
        }
    }

    /**
     * Copies the picked file into the cache directory, or compresses the last taken photo, asynchronously
     */
    fun getAttachmentAsync(
        requestCode: Int,
        uri: Uri?,
        callback: Callback
    ) {
        runAsync {
            // Posts the generic localized error to the UI thread so that every failure path
            // reaches the callback the same way.
            fun onError() = runOnUiThread {
                callback.onError(presentingFragment.getString(R.string.errorOccurredPleaseTryAgain))
            }

            when (requestCode) {
                REQUEST_CODE_CHOOSE_FILE, REQUEST_CODE_CHOOSE_IMAGE -> try {
                    val contentResolver = presentingFragment.requireContext().contentResolver
                    // A null uri, a null cursor or a cursor without a row throws here, and the
                    // catch below turns that into onError.
                    val filename = contentResolver.query(uri!!, null, null, null, null)!!.use {
                        val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        it.moveToFirst()
                        it.getString(index)
                    }.let { File(it).name }
                    require(filename.isNotEmpty() && filename != "." && filename != "..")

                    val targetFile = Cache.getFile(cacheDirectory, filename, true)

                    contentResolver.openInputStream(uri)!!.use { input ->
                        val output = SentryFileOutputStream.Factory.create(FileOutputStream(targetFile), targetFile)
                        output.use { input.copyTo(it) }
                    }

                    // Only lowercase extensions match, so "PHOTO.JPG" is copied without being
                    // recompressed.
                    if (filename.endsWith(".jpeg") || filename.endsWith(".jpg")) {
                        compress(targetFile, Bitmap.CompressFormat.JPEG)
                    }

                    runOnUiThread { callback.onFinished(targetFile) }
                } catch (e: Exception) {
                    onError()
                }

                REQUEST_CODE_TAKE_PHOTO -> {
                    val file = lastPhotoFile
                    if (file == null)
                        onError()
                    else {
                        try {
                            compress(file, Bitmap.CompressFormat.JPEG)
                            // compress returns the same file it was given, so the callback
                            // receives the photo's original path.
                            runOnUiThread { callback.onFinished(lastPhotoFile!!) }
                        } catch (e: Exception) {
                            onError()
                        }
                    }
                }

                else -> onError()
            }
        }
    }

    /**
     * The system photo picker action exists from API 33 (TIRAMISU) onward; older devices fall back
     * to a GET_CONTENT intent filtered to images.
     */
    private fun isPhotoPickerAvailable() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    private fun chooseFile() {
        val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
        chooseFile.type = "*/*"
        presentingFragment.startActivityForResult(chooseFile, REQUEST_CODE_CHOOSE_FILE)
    }

    @Suppress("DEPRECATION")
    private fun chooseImage() {
        val chooseImage = if (isPhotoPickerAvailable())
            Intent(MediaStore.ACTION_PICK_IMAGES)
        else
            Intent(Intent.ACTION_GET_CONTENT).apply { type = "image/*" }

        // Started with REQUEST_CODE_CHOOSE_FILE; getAttachmentAsync handles that code and
        // REQUEST_CODE_CHOOSE_IMAGE on the same branch.
        presentingFragment.startActivityForResult(chooseImage, REQUEST_CODE_CHOOSE_FILE)
    }

    /**
     * Shows a chooser, whether a file, an image or take a picture should be attached.
     */
    fun present() {
        // mapOf keeps insertion order, so position i in the displayed list matches
        // options.keys.toList()[i] in the click handler.
        val options: Map<Int, String> = mapOf(
            REQUEST_CODE_CHOOSE_FILE to presentingFragment.getString(R.string.chooseFile),
            REQUEST_CODE_CHOOSE_IMAGE to presentingFragment.getString(R.string.chooseImage),
            REQUEST_CODE_TAKE_PHOTO to presentingFragment.getString(R.string.takePhoto)
        )

        presentingFragment.dialog = MaterialDialog(presentingFragment.requireContext())
            .listItems(items = options.map { it.value }) { _, index, _ ->
                when (options.keys.toList()[index]) {
                    REQUEST_CODE_CHOOSE_FILE -> {
                        chooseFile()
                    }

                    REQUEST_CODE_CHOOSE_IMAGE -> {
                        chooseImage()
                    }

                    REQUEST_CODE_TAKE_PHOTO -> {
                        takePhoto()
                    }
                }
            }
            .apply {
                applyMaterialDialogThemeColors()
                show()
            }
    }

    private fun takePhoto() {
        // Throws if the fragment has no mbActivity; the camera permission is requested before any
        // photo file is created.
        val mbActivity = presentingFragment.mbActivity!!
        mbActivity.requestPermissionIfNeeded(
            permission = Manifest.permission.CAMERA,
            onPermissionGranted = {
                val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                val photoFile = Cache.getFile(cacheDirectory, "${Date().toString("yyyy-MM-dd HH.mm.ss")}.jpg", true)
                lastPhotoFile = photoFile
                val uri = FileUtil.getUriForFile(photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                takePictureIntent.tryStartActivityForResult(presentingFragment, REQUEST_CODE_TAKE_PHOTO)
            },
            onPermissionDenied = {
                DialogManager.showPermissionExplanationDialog(
                    mbActivity = mbActivity,
                    titleStringId = R.string.permissionDeniedTitle,
                    explanationStringId = R.string.permissionDeniedCamera
                )
            }
        )
    }

    companion object {
        /**
         * These codes tell the three sources apart in getAttachmentAsync, and
         * MB_FILE_PICKER_REQUEST_CODES lets a host check whether an activity result belongs to
         * this picker.
         */
        const val REQUEST_CODE_CHOOSE_FILE = 1
        const val REQUEST_CODE_CHOOSE_IMAGE = 2
        const val REQUEST_CODE_TAKE_PHOTO = 3

        val MB_FILE_PICKER_REQUEST_CODES = arrayOf(
            REQUEST_CODE_CHOOSE_FILE,
            REQUEST_CODE_CHOOSE_IMAGE,
            REQUEST_CODE_TAKE_PHOTO
        )
    }

    /**
     * Only onFinished is abstract, so a lambda can serve as the callback; onError falls back to
     * showErrorDialog unless it is overridden.
     */
    fun interface Callback {
        /**
         * Called when file is ready to use
         */
        fun onFinished(file: File)

        /**
         * Called when an error is occured and a file can't be returned
         */
        fun onError(errorMessage: String) = showErrorDialog(errorMessage)
    }
}
