/*
 * Preference whose dialog shows a grouped, expandable choice list. It holds parallel arrays for
 * entry titles, values, subtitles and image references, and the dialog passes these to the
 * adapter. The chosen value is stored as a string in SharedPreferences under the preference key.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.garlano.itunerlib.R;

public class ExpandableListPreference extends DialogPreference {
    public CharSequence[] entries;
    public CharSequence[] entryValues;
    public CharSequence[] itemSubtitles;
    public CharSequence[] itemImages;

    public CharSequence[] getItemSubtitles() {
        return itemSubtitles;
    }

    public CharSequence[] getItemImages() {
        return itemImages;
    }

    public ExpandableListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // There is no positive button, because a choice is saved as soon as a row is tapped.
        setDialogLayoutResource(R.layout.e);
        setPositiveButtonText(null);
    }

    public CharSequence getStoredValue() {
        // Returns "0" when nothing has been stored yet under the key.
        return getSharedPreferences().getString(getKey(), "0");
    }

    public void setItemSubtitles(CharSequence[] itemSubtitles) {
        this.itemSubtitles = itemSubtitles;
    }

    public void setItemImages(CharSequence[] itemImages) {
        this.itemImages = itemImages;
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    public void setValue(String value) {
        // Persists the value first, then calls notifyChanged so any bound view redraws with the
        // new value.
        persistString(value);
        notifyChanged();
    }
}
