package com.tordato.picasso.transformations.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

/**
 * Bitmap helpers of the picasso transformations: a box blur and a darkening.
 */
object BitmapUtils {

    /**
     * Scales the bitmap by scale, then blurs it with a box of the given radius, across then down.
     * With canReuseInBitmap the scaled copy may be the source itself (scale 1).
     */
    fun blur(source: Bitmap, scale: Float, radius: Int, canReuseInBitmap: Boolean): Bitmap {
        val width = maxOf(1, Math.round(source.width * scale))
        val height = maxOf(1, Math.round(source.height * scale))
        val scaled = Bitmap.createScaledBitmap(source, width, height, false)
        val bitmap = if (canReuseInBitmap && scaled.isMutable) scaled else scaled.copy(Bitmap.Config.ARGB_8888, true)
        if (radius < 1) return bitmap

        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        boxBlur(pixels, width, height, radius, 1, width)
        boxBlur(pixels, height, width, radius, width, 1)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction: lines of length
     * pixels, step apart, lineStep between lines.
     */
    private fun boxBlur(pixels: IntArray, length: Int, lines: Int, radius: Int, step: Int, lineStep: Int) {
        val line = IntArray(length)
        for (l in 0 until lines) {
            val start = l * lineStep
            for (i in 0 until length) line[i] = pixels[start + i * step]
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0
                val from = maxOf(0, i - radius)
                val to = minOf(length - 1, i + radius)
                for (j in from..to) {
                    val c = line[j]
                    a += c ushr 24; r += (c shr 16) and 0xFF; g += (c shr 8) and 0xFF; b += c and 0xFF
                }
                val n = to - from + 1
                pixels[start + i * step] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }

    /**
     * Halves the brightness of the bitmap; with canReuseInBitmap a mutable source is drawn over.
     */
    fun darken(source: Bitmap, canReuseInBitmap: Boolean): Bitmap {
        val bitmap = if (canReuseInBitmap && source.isMutable) source else source.copy(Bitmap.Config.ARGB_8888, true)
        val paint = Paint().apply { colorFilter = PorterDuffColorFilter(0xFF808080.toInt(), PorterDuff.Mode.MULTIPLY) }
        Canvas(bitmap).drawBitmap(bitmap, 0f, 0f, paint)
        return bitmap
    }
}
