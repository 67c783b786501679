/*
 * Shows a time picker seeded from a LocalTime passed in the arguments. On OK it writes the picked
 * time as a string into the default shared preferences, under a key that is also passed in. Create
 * it through newInstance, because onCreateDialog and saveTime both read those arguments and fail
 * if they are missing.
 */
package com.tordato.countryradios.preference.alarm

import android.os.Bundle
import android.app.Dialog
import android.text.format.DateFormat
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.garlano.ituner.ui.view.CustomTimePicker
import java.time.LocalTime

class TimePickerDialogFragment : DialogFragment() {

    /**
     * Kept so the OK handler can read the picker that onCreateDialog built; saveTime asserts it is
     * non-null.
     */
    private var timePicker: CustomTimePicker? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // Follows the device's 12/24-hour setting, so the picker layout matches the system clock
        // style.
        val is24HourView = DateFormat.is24HourFormat(context)

        timePicker = CustomTimePicker(context).apply {
            setIs24HourView(is24HourView)

            val initialValue = requireArguments().getSerializable("com.tordato.EXTRA_INITIAL_VALUE") as LocalTime
            currentHour = initialValue.hour
            currentMinute = initialValue.minute
        }

        return AlertDialog.Builder(context)
            .setView(timePicker)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                saveTime()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    private fun saveTime() {
        val prefKey = requireArguments().getString("com.tordato.EXTRA_PREF_KEY")!!

        // Neither part is zero-padded, so a pick of 07:05 is saved as "7:5" while 23:30 is saved
        // as "23:30".
        val hours = timePicker!!.currentHour.toInt()
        val minutes = timePicker!!.currentMinute.toInt()
        // Stored as "hours:minutes"
        val newValue = "$hours:$minutes"

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        sharedPrefs.edit {
            putString(prefKey, newValue)
        }
    }

    companion object {
        /**
         * The keys match the ones onCreateDialog and saveTime read; the LocalTime goes into the
         * bundle as a Serializable and is cast back on the way out.
         */
        fun newInstance(prefKey: String, initialValue: LocalTime) = TimePickerDialogFragment().apply {
            arguments = bundleOf(
                "com.tordato.EXTRA_PREF_KEY" to prefKey,
                "com.tordato.EXTRA_INITIAL_VALUE" to initialValue,
            )
        }
    }
}
