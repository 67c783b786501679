/*
 * Dialog fragment for ImageListPreference that fills the alert dialog with an ImageListAdapter.
 * The adapter is built from the preference's entries, values and images, along with its stored
 * value.
 */
package com.garlano.ituner.preference;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.itunerlib.R;

public class ImageListPreferenceDialog extends PreferenceDialogFragmentCompat {
    public static ImageListPreferenceDialog newInstance(String key) {
        ImageListPreferenceDialog fragment = new ImageListPreferenceDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        final ImageListPreference preference = (ImageListPreference) getPreference();
        CharSequence[] titles = preference.getEntries();
        CharSequence[] values = preference.getEntryValues();
        CharSequence[] icons = preference.getImages();
        SharedPreferences storage = preference.getSharedPreferences();
        // A missing stored value falls back to "0", which checks the row whose value is "0", if
        // there is one.
        String selectedValue = storage.getString(preference.getKey(), "0");
        ImageListAdapter adapter = new ImageListAdapter(getContext(), R.layout.b,
                selectedValue, titles, icons, values);
        // This fragment acts as the click listener, so a row tap reaches its onClick with the row
        // position.
        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
    }
}
