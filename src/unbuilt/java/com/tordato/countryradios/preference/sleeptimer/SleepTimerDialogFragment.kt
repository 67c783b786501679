/*
 * A standalone dialog for picking a whole number from 1 to 100, starting at an initial value taken
 * from its arguments. On OK it stores the number as an int in the default shared preferences,
 * under a key that is also taken from the arguments. Unlike the preference dialog, it writes
 * directly with no change-listener check.
 */
package com.tordato.countryradios.preference.sleeptimer

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.tordato.countryradios.R
import com.tordato.countryradios.databinding.NumberPickerDialogBinding

class SleepTimerDialogFragment : DialogFragment() {

    /**
     * Set in onCreateDialog and read by saveValue from the OK handler, which can only fire after
     * the dialog has been built.
     */
    private lateinit var binding: NumberPickerDialogBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val title = getString(R.string.i0)
        // getInt returns 0 when the argument is absent; newInstance always supplies it.
        val initialMinutes = requireArguments().getInt("com.tordato.EXTRA_INITIAL_VALUE")

        binding = NumberPickerDialogBinding.inflate(layoutInflater).apply {
            numberPickerTitle.text = context.getString(R.string.j0, "")
            numberPicker.minValue = 1
            numberPicker.maxValue = 100
            numberPicker.wrapSelectorWheel = true
            numberPicker.value = initialMinutes
        }

        return AlertDialog.Builder(context, R.style.a)
            .setTitle(title)
            .setView(binding.root)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                saveValue()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    private fun saveValue() {
        // The !! throws if the fragment was created without newInstance.
        val prefKey = requireArguments().getString("com.tordato.EXTRA_PREF_KEY")!!
        val newValue = binding.numberPicker.value

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        sharedPrefs.edit {
            putInt(prefKey, newValue)
        }
    }

    companion object {
        fun newInstance(prefKey: String, initialValue: Int) = SleepTimerDialogFragment().apply {
            arguments = bundleOf(
                "com.tordato.EXTRA_PREF_KEY" to prefKey,
                "com.tordato.EXTRA_INITIAL_VALUE" to initialValue,
            )
        }
    }
}
