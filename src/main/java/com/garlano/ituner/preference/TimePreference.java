/*
 * Preference that stores a time of day as an hour:minute string and caches the parsed hour and
 * minute in fields for the dialog to read. Values arrive from the XML default, from the persisted
 * string, or through setValue. Each path parses the text with parseHour and parseMinute.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class TimePreference extends DialogPreference {
    public int hour = 0;
    public int minute = 0;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(context.getString(android.R.string.ok));
        setNegativeButtonText(context.getString(android.R.string.cancel));
    }

    /**
     * Returns the number before the first colon, or -1 for null or empty text; for "7:05" it gives
     * 7. Non-numeric text throws NumberFormatException.
     */
    public static int parseHour(String str) {
        int hour = -1;
        if (str != null && !str.isEmpty()) {
            String[] units = str.split(":");
            if (units.length > 0) {
                hour = Integer.parseInt(units[0]);
            }
        }
        return hour;
    }

    /**
     * Returns the number after the first colon, or -1 when there is none, so "7:05" gives 5 and
     * "7" gives -1.
     */
    public static int parseMinute(String str) {
        int minute = -1;
        if (str != null && !str.isEmpty()) {
            String[] units = str.split(":");
            if (units.length > 1) {
                minute = Integer.parseInt(units[1]);
            }
        }
        return minute;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String time;

        // When restoring, a missing stored value falls back to the XML default, or to "12:00" if
        // there is no default.
        if (restoreValue) {
            if (defaultValue == null) {
                time = getPersistedString("12:00");
            } else {
                time = getPersistedString(defaultValue.toString());
            }
        } else {
            time = defaultValue.toString();
        }

        hour = parseHour(time);
        minute = parseMinute(time);
    }

    /**
     * Updates the cached fields before persisting, so the dialog reads the new time the next time
     * it opens.
     */
    public void setValue(String time) {
        hour = parseHour(time);
        minute = parseMinute(time);
        persistString(time);
        notifyChanged();
    }
}
