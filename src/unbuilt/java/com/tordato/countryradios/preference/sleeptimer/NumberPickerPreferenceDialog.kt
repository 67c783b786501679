/*
 * The dialog for a NumberPickerPreference, offering values from 1 to 100 with wrap-around. The
 * layout is inflated in onCreateDialogView and then bound again in onBindDialogView to seed the
 * picker with the preference's current value. On OK the chosen number is offered to the
 * preference's change listener and stored only if the listener accepts it.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.content.Context
import android.view.View
import androidx.core.os.bundleOf
import androidx.preference.PreferenceDialogFragmentCompat
import com.garlano.ituner.preference.NumberPickerPreference
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.NumberPickerDialogBinding

class NumberPickerPreferenceDialog : PreferenceDialogFragmentCompat() {

    private lateinit var binding: NumberPickerDialogBinding

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        // This binds to the view that onCreateDialogView returned, so both methods work on the
        // same layout.
        binding = NumberPickerDialogBinding.bind(view)

        binding.numberPicker.apply {
            minValue = 1
            maxValue = 100
            wrapSelectorWheel = true
            val selectedValue = (preference as NumberPickerPreference).value
            value = selectedValue
        }
    }

    override fun onCreateDialogView(context: Context): View {
        val dialogBinding = NumberPickerDialogBinding.inflate(layoutInflater).apply {
            numberPickerTitle.text = context.getString(R.string.j0, "")
        }

        return dialogBinding.root
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            // Clearing focus commits any number still being typed into the picker's text field
            // before the value is read.
            binding.numberPicker.clearFocus()
            val newValue = binding.numberPicker.value

            // Persist the value if the change listener accepts it.
            val preference = preference as NumberPickerPreference
            if (preference.callChangeListener(newValue)) {
                preference.value = newValue
            }
        }
    }

    companion object {
        fun newInstance(preferenceKey: String) = NumberPickerPreferenceDialog().apply {
            // "key" is the argument name PreferenceDialogFragmentCompat reads to find the
            // preference this dialog edits.
            arguments = bundleOf("key" to preferenceKey)
        }
    }
}
