/*
 * Dialog fragment that edits a NumberPickerPreference with a NumberPicker. onCreateDialogView
 * builds the picker centered in a FrameLayout. onBindDialogView runs afterwards, sets the 0 to 100
 * range and loads the current value. onDialogClosed saves the picked value only when the positive
 * button closed the dialog.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import androidx.preference.PreferenceDialogFragmentCompat;

public class NumberPickerPreferenceDialog extends PreferenceDialogFragmentCompat {
    public NumberPicker picker;

    public NumberPickerPreferenceDialog() {

    }

    public static NumberPickerPreferenceDialog newInstance(String key) {
        NumberPickerPreferenceDialog fragment = new NumberPickerPreferenceDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // The picker was created by onCreateDialogView, which the base class calls before this
        // method. Range and wrapping are set before the stored value is applied.
        picker.setMinValue(0);
        picker.setMaxValue(100);
        picker.setWrapSelectorWheel(true);

        final NumberPickerPreference preference = ((NumberPickerPreference) getPreference());
        picker.setValue(preference.getValue());
    }

    @Override
    public View onCreateDialogView(Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        params.gravity = Gravity.CENTER;

        picker = new NumberPicker(getContext());
        picker.setLayoutParams(params);

        FrameLayout layout = new FrameLayout(context);
        layout.addView(picker);
        return layout;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // clearFocus commits any number typed into the picker's text field before getValue
            // reads it.
            picker.clearFocus();
            int value = picker.getValue();
            final NumberPickerPreference preference = ((NumberPickerPreference) getPreference());
            // The change listener can veto the new value, and only an accepted value is stored.
            if (preference.callChangeListener(value)) {
                preference.setValue(value);
            }
        }
    }
}
