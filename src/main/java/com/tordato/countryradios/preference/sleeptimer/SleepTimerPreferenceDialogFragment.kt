/*
 * Preference-screen version of the sleep-timer picker, tied to a NumberPickerPreference.
 * onCreateDialogView inflates the layout. onBindDialogView binds it, sets the 1 to 100 range and
 * loads the preference's current value. On a positive close, the value is stored only when the
 * preference's change listener accepts it.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.content.Context
import android.view.View

import androidx.core.os.bundleOf
import androidx.preference.PreferenceDialogFragmentCompat

import com.garlano.ituner.preference.NumberPickerPreference
import com.tordato.countryradios.databinding.PreferenceSleepTimerDialogBinding
import com.tordato.radios.gb.R

class SleepTimerPreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    lateinit var binding: PreferenceSleepTimerDialogBinding

    companion object {
        fun newInstance(preferenceKey: String) = SleepTimerPreferenceDialogFragment().apply {
            arguments = bundleOf("key" to preferenceKey)
        }
    }

    override fun onCreateDialogView(context: Context): View {
        // This local binding only builds the view; the binding field is set from that view in
        // onBindDialogView, and onDialogClosed depends on it.
        val binding = PreferenceSleepTimerDialogBinding.inflate(layoutInflater).apply {
            minutesLabel.text = context.getString(R.string.TRANS_PREF_SLEEP_TIMER_SUMMARY, "")
        }
        return binding.root
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        binding = PreferenceSleepTimerDialogBinding.bind(view)
        with (binding.number) {
            minValue = 1
            maxValue = 100
            wrapSelectorWheel = true
            value = (preference as NumberPickerPreference).value
        }
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            // Clearing focus first makes sure a number typed into the picker's text field is used
            // before value is read.
            binding.number.clearFocus()
            val value = binding.number.value
            val pref = preference as NumberPickerPreference
            // If the listener returns false, the preference keeps its previous value.
            if (pref.callChangeListener(value)) {
                pref.value = value
            }
        }
    }
}
