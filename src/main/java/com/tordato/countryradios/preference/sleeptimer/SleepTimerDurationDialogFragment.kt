/*
 * Shows a dialog with a number picker for the sleep-timer minutes, from 1 to 100. On OK it writes
 * the choice directly into the default SharedPreferences. newInstance must create the fragment,
 * because onCreateDialog reads the initial value from its arguments. saveData also reads the
 * preference key from those arguments. The binding is created in onCreateDialog and then read by
 * saveData when OK is pressed.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager

import com.tordato.countryradios.databinding.PreferenceSleepTimerDialogBinding
import com.tordato.radios.gb.R

class SleepTimerDurationDialogFragment : DialogFragment() {

    lateinit var binding: PreferenceSleepTimerDialogBinding

    companion object {
        /**
         * These two argument keys must match the strings read in onCreateDialog and saveData
         * exactly.
         */
        fun newInstance(prefKey: String, value: Int) = SleepTimerDurationDialogFragment().apply {
            arguments = bundleOf(
                "com.tordato.EXTRA_PREF_KEY" to prefKey,
                "com.tordato.EXTRA_INITIAL_VALUE" to value
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val title = getString(R.string.TRANS_PREF_SLEEP_TIMER)
        val initialValue = requireArguments().getInt("com.tordato.EXTRA_INITIAL_VALUE")

        binding = PreferenceSleepTimerDialogBinding.inflate(layoutInflater).apply {
            // The summary string is formatted with an empty argument, so only its surrounding text
            // shows next to the picker.
            minutesLabel.text = context.getString(R.string.TRANS_PREF_SLEEP_TIMER_SUMMARY, "")

            number.minValue = 1
            number.maxValue = 100
            number.wrapSelectorWheel = true
            // The value is set after minValue and maxValue so that the 1 to 100 range already
            // applies to it.
            number.value = initialValue
        }

        return AlertDialog.Builder(context, R.style.BestAlertDialog)
            .setTitle(title)
            .setView(binding.root)
            .setPositiveButton(android.R.string.ok) { _, _ -> saveData() }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    /**
     * The !! throws if the fragment was built without the key argument.
     */
    fun saveData() {
        val prefKey = requireArguments().getString("com.tordato.EXTRA_PREF_KEY")!!
        val value = binding.number.value
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The edit block applies the change without an explicit commit.
        prefs.edit { putInt(prefKey, value) }
    }

}
