/*
 * Time picker that forwards every construction path to TimePicker and keeps layout-direction
 * failures from reaching the caller.
 */
package com.garlano.ituner.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TimePicker

/**
 * [TimePicker] that swallows any error thrown while applying RTL property changes.
 */
class SamsungTimePicker : TimePicker {

    /**
     * JvmOverloads generates the one- to four-argument constructors that Java callers and XML
     * inflation need.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null,
                defStyleAttr: Int = android.R.attr.timePickerStyle,
                defStyleRes: Int = 0)
            : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        try {
            super.onRtlPropertiesChanged(layoutDirection)
        }
        catch (ignored: Throwable) { }
    }
}
