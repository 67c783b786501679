/*
 * Dialog fragment that shows the choices of an ExpandableListPreference and saves one on tap.
 * newInstance packs the preference key and a placeholder icon into the arguments. When the dialog
 * view binds, it builds an ExpandableChoiceAdapter from the preference's arrays and stored value,
 * attaches it together with the child click listener, and expands only groups with an empty name.
 * Tapping a child persists its value through the preference and dismisses the dialog.
 */
package com.garlano.ituner.preference;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.itunerlib.R;

public class ExpandableListPreferenceDialog extends PreferenceDialogFragmentCompat {
    public ExpandableChoiceAdapter adapter;
    public ExpandableListView listView;
    /**
     * Returns false, leaving the click unhandled, when the dialog or the adapter is not ready.
     * Otherwise it stores the tapped child's value and closes the dialog.
     */
    public ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition,
                                    int childPosition, long id) {
            final Dialog dialog = getDialog();

            if (dialog != null && adapter != null) {
                ExpandableChoiceAdapter.ChildItem child = (ExpandableChoiceAdapter.ChildItem) adapter.getChild(groupPosition, childPosition);
                ((ExpandableListPreference) getPreference()).setValue(child.value.toString());
            } else {
                return false;
            }

            dialog.dismiss();
            return true;
        }
    };

    public ExpandableListPreferenceDialog() {

    }

    public static ExpandableListPreferenceDialog newInstance(String key, int placeholder) {
        ExpandableListPreferenceDialog fragment = new ExpandableListPreferenceDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, key);
        // This is read back in onBindDialogView, where a missing entry yields 0.
        bundle.putInt("placeholder_icon", placeholder);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        final ExpandableListPreference preference = (ExpandableListPreference) getPreference();
        CharSequence value = preference.getStoredValue();
        listView = (ExpandableListView) view.findViewById(R.id.o);
        int placeholder = requireArguments().getInt("placeholder_icon", 0);
        // Item subtitles serve as the adapter's group names, so entries that share a subtitle fall
        // into one group.
        adapter = new ExpandableChoiceAdapter(getContext(), preference.getEntries(), preference.getEntryValues(),
                preference.getItemSubtitles(), preference.getItemImages(), value, placeholder);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(childClickListener);

        final int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i += 1) {
            CharSequence group = (CharSequence) adapter.getGroup(i);
            // Groups with an empty name start expanded, so their items show without a tap, while
            // named groups start collapsed.
            if (group.equals("")) {
                listView.expandGroup(i);
            } else {
                listView.collapseGroup(i);
            }
        }
    }

    /**
     * Nothing happens on close, because the value was already saved in the click listener.
     */
    @Override
    public void onDialogClosed(boolean b) {
    }
}
