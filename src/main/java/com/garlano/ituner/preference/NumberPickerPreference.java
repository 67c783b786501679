/*
 * Integer preference edited through a number picker dialog. It caches the value in a field and
 * persists it as an int under its key.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class NumberPickerPreference extends DialogPreference {
    public int value;

    public int getValue() {
        return value;
    }

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the default value from XML, giving 0 when the attribute is absent.
        return a.getInt(index, 0);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the persisted int is read, or 0 if there is none; otherwise the XML
        // default is used. Either way, setValue then persists the value and refreshes the view.
        if (restoreValue) {
            value = getPersistedInt(0);
        } else {
            value = (Integer) defaultValue;
        }

        setValue(value);
    }

    public void setValue(int value) {
        this.value = value;
        persistInt(value);
        notifyChanged();
    }
}
