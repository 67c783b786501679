/*
 * Dialog fragment that edits a TimePreference with a CustomTimePicker. onCreateDialogView creates
 * the picker in 12- or 24-hour mode according to the system setting. onBindDialogView then loads
 * the preference's hour and minute into it. onDialogClosed writes the chosen time back only on a
 * positive close.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.ituner.ui.view.CustomTimePicker;

public class TimePreferenceDialog extends PreferenceDialogFragmentCompat {
    public CustomTimePicker timePicker = null;

    public TimePreferenceDialog() {

    }

    public static TimePreferenceDialog newInstance(String key) {
        TimePreferenceDialog fragment = new TimePreferenceDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        final TimePreference preference = ((TimePreference) getPreference());
        timePicker.setCurrentHour(preference.getHour());
        timePicker.setCurrentMinute(preference.getMinute());
    }

    @Override
    public View onCreateDialogView(Context context) {
        timePicker = new CustomTimePicker(context);
        boolean is24HourFormat = DateFormat.is24HourFormat(getContext());
        timePicker.setIs24HourView(is24HourFormat);
        return timePicker;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            int hour = timePicker.getCurrentHour();
            int minute = timePicker.getCurrentMinute();
            // The numbers are joined without zero padding, so 9:05 is saved as "9:5", and
            // parseHour and parseMinute read that form back as 9 and 5.
            String value = hour + ":" + minute;
            final TimePreference preference = ((TimePreference) getPreference());
            // The time is stored only if the change listener accepts it.
            if (preference.callChangeListener(value)) {
                preference.setValue(value);
            }
        }
    }
}
