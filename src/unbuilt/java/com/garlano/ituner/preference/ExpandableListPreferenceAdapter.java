/*
 * Adapter for an expandable list of selectable entries grouped under headers, built from four
 * parallel arrays of labels, values, group names and image references. The constructor walks the
 * arrays once. It gives each distinct group name an index in first-seen order and appends the
 * entry to that index's child list. The getters then read these structures by group and child
 * position. Child rows show checked text for the entry whose value equals the selected value, plus
 * an icon resolved from a resource name or loaded by URL.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garlano.itunerlib.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okio._Platform;

public class ExpandableListPreferenceAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<CharSequence> mGroups;
    private final SparseArray<List<Child>> mGroupChildren;
    private final CharSequence[] mEntries;
    private final CharSequence[] mEntryValues;
    private final CharSequence[] mEntryGroups;
    private final CharSequence[] mEntryImages;
    private final CharSequence mSelectedValue;

    public ExpandableListPreferenceAdapter(Context context,
                                           CharSequence[] entries,
                                           CharSequence[] entryValues,
                                           CharSequence[] entryGroups,
                                           CharSequence[] entryImages,
                                           CharSequence selectedValue){
        this.mContext = context;
        this.mGroups = new ArrayList<>();
        this.mGroupChildren = new SparseArray<>();
        this.mEntries = entries;
        this.mEntryValues = entryValues;
        this.mEntryGroups = entryGroups;
        this.mEntryImages = entryImages;
        // All four arrays are read at the same index, so entryValues, entryGroups and entryImages
        // must be at least as long as entries. For example, groups {"Rock","Pop","Rock"} give
        // mGroups [Rock, Pop]; child list 0 holds entries 0 and 2, and list 1 holds entry 1.
        for(int i = 0; i < mEntries.length; i++){
            Child child = new Child();
            child.mEntry = mEntries[i];
            child.mEntryValue = mEntryValues[i];
            child.mEntryImage = mEntryImages[i];
            CharSequence currentGroup = mEntryGroups[i];
            if(!mGroups.contains(currentGroup)){
                mGroups.add(currentGroup);
            }
            // A group's key is its position in mGroups, so the group positions used by the getters
            // follow the order in which groups first appear.
            int groupKey = mGroups.indexOf(currentGroup);
            List<Child> children = mGroupChildren.get(groupKey);
            if(children == null){
                children = new ArrayList<>();
            }
            if(!children.contains(child)){
                children.add(child);
            }
            mGroupChildren.put(groupKey, children);
        }
        this.mSelectedValue = selectedValue;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Positions must lie within getGroupCount and getChildrenCount, because a missing list or
        // an out-of-range index throws.
        return this.mGroupChildren.get(groupPosition).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions within the group, not values that stay stable across data
        // changes; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final Child child = (Child) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.customlistpreference_item, parent, false);
        }

        CheckedTextView textView = convertView.findViewById(android.R.id.text1);
        if(child.mEntry != null && textView != null){
            textView.setText(child.mEntry);
            // A non-null entry needs a non-null value here, since equals is called on the value;
            // the row is checked when that value equals the selected value.
            boolean isChecked = child.mEntryValue.equals(mSelectedValue);
            textView.setChecked(isChecked);
        }
        Drawable placeholderDrawable = _Platform.getDrawable(mContext, R.drawable.mytuner_vec_placeholder_stations);
        Objects.requireNonNull(placeholderDrawable);
        ImageView ivIcon = convertView.findViewById(R.id.iv_icon);
        if(child.mEntryImage != null && ivIcon != null){
            if(child.mEntryImage.equals("")) {
                ivIcon.setImageDrawable(placeholderDrawable);
            }else{
                // With no default type given, the image string must name its type itself, such as
                // drawable/name, to resolve to a resource in the app's package; 0 means no such
                // resource was found.
                int identifier = mContext.getResources().getIdentifier(child.mEntryImage.toString(), null, mContext.getPackageName());
                if (identifier != 0) {
                    ivIcon.setImageDrawable(ContextCompat.getDrawable(mContext, identifier));
                }else{

                    // Otherwise the string is treated as a remote image path, and the placeholder
                    // is shown while loading and if loading fails.
                    Picasso.get().load(child.mEntryImage.toString())
                            .placeholder(placeholderDrawable)
                            .error(placeholderDrawable)
                            .into(ivIcon);
                }
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Child> children = this.mGroupChildren.get(groupPosition);
        // A group with no child list reports zero children instead of throwing.
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.mGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        CharSequence headerTitle = (CharSequence) getGroup(groupPosition);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A null or empty group name inflates a separate empty-group layout. convertView is never
        // reused here, so each call inflates a fresh view.
        if (headerTitle == null || headerTitle.equals("")) {
            convertView = inflater.inflate(R.layout.expandablelistpreference_empty_group_layout, parent, false);
        } else {
            convertView = inflater.inflate(R.layout.expandablelistpreference_group_layout, parent, false);
        }
        TextView lblHeader = convertView.findViewById(R.id.lblListHeader);
        if( lblHeader != null) {
            lblHeader.setText(headerTitle);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public static class Child{
        public CharSequence mEntry;
        public CharSequence mEntryValue;
        public CharSequence mEntryImage;
    }
}
