/*
 * Clips the drawing of a RelativeLayout's children to a rounded rectangle the size of the view.
 */
package com.garlano.ituner.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * Relative layout that clips its children to a rounded rectangle of [cornerRadius] pixels.
 */
class RoundedCornersRelative @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * The default is 12 dp in pixels, so 24 px at density 2.0; the setter invalidates the view so
     * it redraws with the new radius.
     */
    var cornerRadius: Float = 12f * resources.displayMetrics.density
        set(value) {
            field = value
            invalidate()
        }

    private val clipPath = Path()
    private val rect = RectF()

    /**
     * The path is rebuilt on every draw from the current size. Only the children are clipped,
     * because the background is drawn before dispatchDraw. Restoring the saved count keeps the
     * clip off any later drawing.
     */
    override fun dispatchDraw(canvas: Canvas) {
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW)
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }
}
