/*
 * Dialog fragment for ExpandableListPreference that shows the preference's entries grouped in an
 * ExpandableListView. newInstance stores the preference key and a placeholder icon in the
 * arguments. onBindDialogView builds an ExpandableListPreferenceAdapter from the preference's
 * entries, values, groups and images plus its current value, expands groups titled with the empty
 * string and collapses the rest. Tapping a child stores that child's entry value and dismisses the
 * dialog; onDialogClosed does nothing, so the dialog's button result has no effect.
 */
package com.garlano.ituner.preference;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.itunerlib.R;

public class ExpandableListPreferenceDialogFragmentCompat extends PreferenceDialogFragmentCompat {
    /**
     * Argument key holding the placeholder icon resource id.
     */
    private static final String ARG_PLACEHOLDER_ICON = "placeholder_icon";
    private ExpandableListPreferenceAdapter mAdapter;
    private ExpandableListView mExpandableListView;
    private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {

            Dialog dialog = getDialog();
            // Returns false, leaving the click unhandled, when the dialog is gone or the view has
            // not been bound yet.
            if ((dialog == null) || (mAdapter == null))
                return false;

            ExpandableListPreferenceAdapter.Child child = (ExpandableListPreferenceAdapter.Child) mAdapter.getChild(groupPosition, childPosition);
            final ExpandableListPreference preference = ((ExpandableListPreference) getPreference());
            // The value is stored immediately on tap, as the string form of the child's entry
            // value.
            preference.setValue((String) child.mEntryValue.toString());
            dialog.dismiss();

            return true;
        }
    };

    public static ExpandableListPreferenceDialogFragmentCompat newInstance(String key, int placeholderIcon) {
        final ExpandableListPreferenceDialogFragmentCompat fragment = new ExpandableListPreferenceDialogFragmentCompat();
        final Bundle b = new Bundle();
        // ARG_KEY is the base class's argument key, which getPreference uses to locate the
        // preference.
        b.putString(ARG_KEY, key);
        b.putInt(ARG_PLACEHOLDER_ICON, placeholderIcon);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        final ExpandableListPreference preference = ((ExpandableListPreference) getPreference());
        CharSequence value = preference.getValue();

        mExpandableListView = (ExpandableListView) view.findViewById(R.id.lvExp);

        final Bundle b = requireArguments();
        // A missing argument yields 0.
        int placeholderIcon = b.getInt(ARG_PLACEHOLDER_ICON, 0);

        CharSequence[] entries = preference.getEntries();
        CharSequence[] entryValues = preference.getEntryValues();
        CharSequence[] entryGroups = preference.getEntryGroups();
        CharSequence[] entryImages = preference.getEntryImages();
        mAdapter = new ExpandableListPreferenceAdapter(getContext(), entries, entryValues, entryGroups, entryImages, value, placeholderIcon);
        mExpandableListView.setAdapter(mAdapter);
        mExpandableListView.setOnChildClickListener(mOnChildClickListener);

        int count = mAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            CharSequence group = (CharSequence) mAdapter.getGroup(i);
            // Assumes every group is a non-null CharSequence, since the cast and equals would
            // throw otherwise.
            if (group.equals(""))
                mExpandableListView.expandGroup(i);
            else
                mExpandableListView.collapseGroup(i);
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
    }

}
