/*
 * Sizes the layout's height from its width. The height is the width spec's size times ratio,
 * passed to RelativeLayout as an exact height, so children measure against that fixed height.
 */
package com.garlano.ituner.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

/**
 * Relative layout whose height is its width times [ratio] (1 = square).
 */
class SquareRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    var ratio: Float = 1f
        set(value) {
            field = value
            // Asks for a new measure pass so a changed ratio shows at once; otherwise the old
            // height stays until something else triggers layout.
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        // Uses the width spec's size whatever its mode, not the measured width. For example, 400
        // px with ratio 0.5 gives 200 px; the cast truncates, so 333 * 0.5 gives 166.
        val height = (width * ratio).toInt()
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    }
}
