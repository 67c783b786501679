package com.garlano.ituner.ui.view

import android.content.Context
import android.widget.TimePicker

/**
 * The time picker the alarm's time dialogs show: the platform's picker, built from code, whose
 * hour, minute and 12/24-hour mode the dialogs set and read.
 */
class CustomTimePicker(context: Context) : TimePicker(context)
