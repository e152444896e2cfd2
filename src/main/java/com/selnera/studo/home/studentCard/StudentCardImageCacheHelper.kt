/*
 * Fetches a student card's images and stores them as files in a studentCard folder under the app's
 * files directory, one file per image kind. cacheStudentCardImages must run off the main thread.
 * For each non-empty URL it gets a stream from getFromUrl, which accepts http(s) URLs (with one
 * retry) or base64 data URIs. Most images are decoded, turned upright from their EXIF data and
 * saved as PNG, while the hologram is copied unchanged into a .gif file. The public getters build
 * the same paths the writer uses.
 */
package com.selnera.studo.home.studentCard

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Base64

import androidx.exifinterface.media.ExifInterface

import com.selnera.studo.app.App
import com.selnera.studo.db.StudentCard
import com.selnera.studo.util.Hashing
import com.selnera.studo.util.mb.MbLog
import com.selnera.studo.util.mb.extensions.requireBackgroundThread
import com.selnera.studo.util.network.manager.HttpMethod
import com.selnera.studo.util.network.manager.Request
import com.selnera.studo.util.network.manager.executeBlocking

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.Locale

import kotlin.io.copyTo
import kotlin.io.use

import okhttp3.internal.closeQuietly

object StudentCardImageCacheHelper {
    private val cacheDir = File("${App.instance.filesDir.absolutePath}/studentCard")
    /**
     * The whole string must match, with a media type of 2 to 50 characters; since . stops at line
     * breaks, a payload containing newlines does not match.
     */
    private val base64Regex = "data:.{2,50};base64,.*".toRegex()

    /**
     * This runs on first use of the object; a failed mkdirs is only logged, so later writes throw
     * from FileOutputStream.
     */
    init {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            MbLog.info("Failed to create student card save directory: ${cacheDir.absolutePath}")
            MbLog.error("Failed to create student card save directory")
        }
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect; any existing file at the path is
     * overwritten.
     */
    private fun Bitmap.cacheAsPng(file: File) {
        FileOutputStream(file).use {
            compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    // Closes both the source and the target stream
    private fun InputStream.cache(file: File) {
        use { FileOutputStream(file).use { this.copyTo(it) } }
    }

    // Returns null if the given bitmap data is invalid
    private fun String.getBitmapFromUrl(): Bitmap? {
        val source = getFromUrl(this)?.run { if (this is BufferedInputStream) this else BufferedInputStream(this, 1024 * 8) } ?: return null
        return source.use { // By calling use we close the input streams automatically
            // The buffered wrapper supports mark, and a mark limit of Int.MAX_VALUE keeps every
            // byte ExifInterface reads, so reset returns to the first byte for BitmapFactory.
            source.mark(Int.MAX_VALUE)
            val ei = ExifInterface(source) // This decodes the stream to read the orientation tag
            source.reset() // Reset position for bitmap decoding
            BitmapFactory.decodeStream(source)?.rotateBitmapIfNeeded(ei) ?: run {
                MbLog.info("Couldn't decode bitmap from url $this")
                MbLog.error("Bitmap decoding from url failed")
                null
            }
        }
    }

    // Returns null if the given url is invalid
    private fun getFromUrl(url: String): InputStream? = when {
        url.startsWith("https://") || url.startsWith("http://") -> {
            // Try a second time if the first request didn't succeed
            var result = Request(url).executeBlocking(HttpMethod.get, InputStream::class)
            // A null result also fails this check, because null is not in 200..299, so it triggers
            // the retry.
            if (result?.statusCode !in (200..299)) {
                result?.body?.closeQuietly()
                result = Request(url).executeBlocking(HttpMethod.get, InputStream::class)
            }
            // A second failure gives no data, so its error body never replaces a cached image
            if (result?.statusCode in (200..299)) result?.body else {
                result?.body?.closeQuietly()
                null
            }
        }
        // Only the text after the first comma is decoded; invalid Base64 makes Base64.decode throw
        // IllegalArgumentException rather than return null.
        base64Regex.matches(url) -> {
            val base64Decoded = Base64.decode(url.substringAfter(","), Base64.DEFAULT)
            ByteArrayInputStream(base64Decoded)
        }
        else -> {
            MbLog.error("Unsupported url: $this")
            null
        }
    }

    /**
     * The name is the first 20 characters of the lowercased sha256 of cacheName, an underscore,
     * then id and uniId joined directly; for example, logo_image with id 7 and uniId 3 hashes
     * "logo_image_73".
     */
    private fun getImageCacheFile(studentCard: StudentCard, cacheName: String, fileType: String = "png") =
        File("$cacheDir/${Hashing.sha256("${cacheName}_${studentCard.id}${studentCard.uniId}").lowercase(Locale.getDefault()).take(20)}.$fileType")

    private fun getImageFromUrlAndCache(url: String, targetFile: File, name: String) {
        MbLog.info("$name url: ${url.take(200)}")
        // If fetching or decoding fails, nothing is written, so an earlier cached file for this
        // image stays in place.
        url.getBitmapFromUrl()?.cacheAsPng(targetFile) ?: run {
            MbLog.warning("Couldn't cache StudentCard's $name")
        }
    }

    /**
     * The mirror is set first and the rotation is post-concatenated, so a flipped image is
     * mirrored and then rotated.
     */
    private fun Bitmap.rotateBitmapIfNeeded(ei: ExifInterface): Bitmap = Matrix().let { m ->
        if (ei.isFlipped) m.setScale(-1f, 1f)
        m.postRotate(ei.rotationDegrees.toFloat())
        Bitmap.createBitmap(this, 0, 0, width, height, m, true)
    }

    fun cacheStudentCardImages(studentCard: StudentCard) {
        // The requests below block, so this must not run on the main thread. Each image is handled
        // on its own: a failure logs a warning and the other images are still fetched.
        requireBackgroundThread()
        if (studentCard.profilePictureUrl.isNotEmpty()) getImageFromUrlAndCache(studentCard.profilePictureUrl, getProfileImageFile(studentCard), "profileImage")
        if (studentCard.logoUrl.isNotEmpty()) getImageFromUrlAndCache(studentCard.logoUrl, getLogoImageFile(studentCard), "logoImage")
        if (studentCard.additionalImageUrl.isNotEmpty()) getImageFromUrlAndCache(studentCard.additionalImageUrl, getAdditionalImageFile(studentCard), "additionalImage")
        if (studentCard.bottomImageUrl.isNotEmpty()) getImageFromUrlAndCache(studentCard.bottomImageUrl, getBottomImageFile(studentCard), "bottomImage")
        if (studentCard.cardImageUrl.isNotEmpty()) getImageFromUrlAndCache(studentCard.cardImageUrl, getStudentCardImageFile(studentCard), "studentCardImage")
        if (studentCard.cardImageHologramUrl.isNotEmpty()) {
            MbLog.info("studentCardHologramImage url: ${studentCard.cardImageHologramUrl.take(200)}")
            // The hologram bytes are copied unchanged rather than decoded and re-encoded as PNG.
            getFromUrl(studentCard.cardImageHologramUrl)?.cache(getStudentCardImageHologramFile(studentCard)) ?: run {
                MbLog.warning("Couldn't cache StudentCard's studentCardHologramImage")
            }
        }
    }

    /**
     * The returned file may not exist yet, check existence before using it!
     */
    fun getLogoImageFile(studentCard: StudentCard) = getImageCacheFile(studentCard, "logo_image")
    /**
     * Each getter passes a different cacheName, so each image kind of a card gets its own file.
     */
    fun getProfileImageFile(studentCard: StudentCard) = getImageCacheFile(studentCard, "profile_image")
    fun getAdditionalImageFile(studentCard: StudentCard) = getImageCacheFile(studentCard, "additional_image")
    fun getBottomImageFile(studentCard: StudentCard) = getImageCacheFile(studentCard, "bottom_image")
    fun getStudentCardImageFile(studentCard: StudentCard) = getImageCacheFile(studentCard, "student_card_image")
    fun getStudentCardImageHologramFile(studentCard: StudentCard) = getImageCacheFile(studentCard, "student_card_hologram_image", "gif")
}
