/*
 * Picasso transformation that blurs the source, shrinks and crops it to a quarter of the requested
 * size, and can also darken it. Each input bitmap is recycled once the next one is built.
 */
package com.tordato.picasso.transformations

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import com.tordato.picasso.transformations.utils.BitmapUtils
import com.squareup.picasso.Transformation

class CropTransformation(
    val width: Int,
    val height: Int,
    val radius: Int,
    val darken: Boolean = false
) : Transformation {

    override fun key(): String {
        return "BlurTransformation: w=$width h=$height r=$radius darken=$darken"
    }

    override fun transform(source: Bitmap): Bitmap {
        val blured = BitmapUtils.blur(source, 0.5f, radius, false)
        source.recycle()
        // A zero width or height falls back to 200 or 355. Otherwise, for example, 800x1420
        // becomes a 200x355 thumbnail.
        val w = if (width != 0) width / 4 else 200
        val h = if (height != 0) height / 4 else 355
        val squaredBmp =
            ThumbnailUtils.extractThumbnail(blured, w, h, 0)
        blured.recycle()

        if (darken) {
            val darkened = BitmapUtils.darken(squaredBmp, false)
            squaredBmp.recycle()
            return darkened
        }
        return squaredBmp
    }
}
