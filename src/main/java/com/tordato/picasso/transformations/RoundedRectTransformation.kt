/*
 * Picasso transformation that redraws the source into a new ARGB_8888 bitmap of the same size with
 * corners rounded by radiusPx. It then recycles the source, as Picasso requires when a new bitmap
 * is returned.
 */
package com.tordato.picasso.transformations

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

class RoundedRectTransformation(val radiusPx: Float) : Transformation {
    override fun key(): String {
        return "RoundedRectTransformation(radiusPx=$radiusPx)"
    }

    override fun transform(source: Bitmap): Bitmap {
        val w = source.width
        val h = source.height

        val output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)

        val paint = Paint()
        // The shader fills the rounded shape with the source's pixels, and the area outside the
        // corners stays transparent.
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.isAntiAlias = true

        val canvas = Canvas(output)
        canvas.drawRoundRect(0f, 0f, w.toFloat(), h.toFloat(), radiusPx, radiusPx, paint)

        source.recycle()
        return output
    }
}
