package com.selnera.studo.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix

/** Draws QR codes and barcodes (zxing) into bitmaps. */
object CodeUtil {
    /**
     * A [size] x [size] QR code of [content]. Without [withMargin] the code fills the bitmap up to
     * its edges.
     */
    fun generateQrCode(
        content: String,
        size: Int,
        foregroundColor: Int = Color.BLACK,
        backgroundColor: Int = Color.WHITE,
        withMargin: Boolean = true,
    ): Bitmap {
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.MARGIN to if (withMargin) 4 else 0,
        )
        val matrix = MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        return matrix.toBitmap(foregroundColor, backgroundColor)
    }

    /** A [width] x [height] CODE 128 barcode of [content]. */
    fun generateBarcode(
        content: String,
        width: Int,
        height: Int,
        foregroundColor: Int = Color.BLACK,
        backgroundColor: Int = Color.WHITE,
    ): Bitmap {
        val matrix = MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height)
        return matrix.toBitmap(foregroundColor, backgroundColor)
    }

    private fun BitMatrix.toBitmap(foregroundColor: Int, backgroundColor: Int): Bitmap {
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (get(x, y)) foregroundColor else backgroundColor
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
