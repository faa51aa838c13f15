package com.xj.base.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.io.FileOutputStream

/**
 * QR code images: drawing one and saving it as a picture.
 */
object QrcodeUtil {

    /**
     * Draws content as a width x height QR code in the two colours. errorCorrection is one of
     * L, M, Q, H and margin the quiet zone in modules. Null when content is empty or cannot be
     * encoded.
     */
    fun createQRCodeBitmap(
        content: String,
        width: Int,
        height: Int,
        characterSet: String,
        errorCorrection: String,
        margin: String,
        colorBlack: Int,
        colorWhite: Int
    ): Bitmap? {
        if (content.isEmpty() || width <= 0 || height <= 0) {
            return null
        }
        return try {
            val hints = mutableMapOf<EncodeHintType, Any>()
            if (characterSet.isNotEmpty()) hints[EncodeHintType.CHARACTER_SET] = characterSet
            if (errorCorrection.isNotEmpty()) hints[EncodeHintType.ERROR_CORRECTION] = errorCorrection
            if (margin.isNotEmpty()) hints[EncodeHintType.MARGIN] = margin
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    pixels[y * width + x] = if (matrix.get(x, y)) colorBlack else colorWhite
                }
            }
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Writes bitmap as a PNG to path and tells the media store about it. True when written.
     */
    fun saveBmpToSdcard(context: Context, bitmap: Bitmap, path: String): Boolean {
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            val written = FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            if (written) {
                @Suppress("DEPRECATION")
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            }
            written
        } catch (e: Exception) {
            false
        }
    }
}
