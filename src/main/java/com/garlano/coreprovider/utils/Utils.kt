package com.garlano.coreprovider.utils

import android.content.Context
import kotlin.math.roundToInt

/** Screen-size helpers of the ad slots. */
object Utils {
    /** Density-independent pixels to pixels on this screen. */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()
}
