/*
 * Provides view helpers: a hex color parser that packs an ARGB Int, a LayoutInflater lookup, and
 * alpha fades that switch visibility. fadeIn makes the view visible before animating up from
 * transparent. fadeOut animates down first and only then hides the view and runs its callback.
 */
package com.garlano.android.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun String.parseColor(): Int {
    var hexString = this
    // index skips a leading '#' so later offsets point at the first hex digit.
    var index = if (hexString.firstOrNull() == '#') 1 else 0
    fun hexDigitValue(c: Char): Int = when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f', in 'A'..'F' -> (c.lowercaseChar() - 'a') + 10
        else -> throw IllegalArgumentException("Invalid hex char: $c")
    }
    fun parseHexByte(hex: String, startIndex: Int): Int {
        val high = hexDigitValue(hex[startIndex])
        val low = hexDigitValue(hex[startIndex + 1])
        // The high nibble shifted left by four joins the low one, e.g. "7f" gives 7*16+15 = 127.
        return (high shl 4) or low
    }
    // A '#' plus three digits is doubled digit by digit, e.g. "#F0A" becomes "#FF00AA".
    if (hexString.length - 1 == 3) {
        // #RGB -> #RRGGBB
        hexString = StringBuilder(6).apply {
            append('#')
            for (i in 1..3) {
                append(hexString[i]).append(hexString[i])
            }
        }.toString()
    }
    val length = hexString.length - index
    if (length != 3 && length != 6 && length != 8) {
        throw IllegalArgumentException("Hex string must be 6 or 8 hex chars (RRGGBB or AARRGGBB)")
    }
    // #AARRGGBB carries its own alpha, otherwise the color is opaque
    val a = if (length == 8) parseHexByte(hexString, index).also { index += 2 } else 0xFF
    // For "#80FF0000" alpha reads 0x80 and moves index from 1 to 3, so red, green and blue read
    // offsets 3, 5 and 7.
    val r = parseHexByte(hexString, index)
    val g = parseHexByte(hexString, index + 2)
    index += 4
    val b = parseHexByte(hexString, index)
    // Packs the channels as ARGB, e.g. a=0xFF, r=0xFF, g=0x00, b=0xAA gives 0xFFFF00AA.
    return (a shl 24) or (r shl 16) or (g shl 8) or b
}

fun ViewGroup.inflater(): LayoutInflater {
    return LayoutInflater.from(context)
}

fun View.fadeIn(duration: Long = 300, runnable: Runnable? = null) {
    // Alpha is zeroed before the view is shown, so it becomes visible already transparent.
    alpha = 0f
    visible()
    animate()
        .alpha(1f)
        .setDuration(duration)
        .withEndAction(runnable)
}

fun View.fadeOut(
    duration: Long = 300,
    startDelay: Long = 0,
    runnable: Runnable? = null,
) {
    alpha = 1f
    animate()
        .alpha(0f)
        .setDuration(duration)
        .setStartDelay(startDelay)
        .withEndAction {
            // The view is set GONE only when the animation ends, so it keeps its layout space
            // while fading.
            hideThenRun(runnable)
        }
}

private fun View.hideThenRun(runnable: Runnable?) {
    gone()
    runnable?.run()
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}
