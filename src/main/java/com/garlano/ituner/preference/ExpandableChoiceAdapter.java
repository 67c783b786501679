/*
 * Backs an ExpandableListView with choice items grouped by name. The constructor walks parallel
 * arrays of titles, values, icons and group names. It builds an ordered list of distinct group
 * names and a list of child items for each group, and it keeps the currently selected value. The
 * list view then asks for counts, groups and children by position. Each child row shows its title,
 * a check mark when its value equals the selection, and an icon taken from empty text, a drawable
 * resource name or an image location.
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.garlano.itunerlib.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ExpandableChoiceAdapter extends BaseExpandableListAdapter {
    public final Context context;
    public final List<CharSequence> groups;
    public final CharSequence[] titles;
    public final CharSequence[] values;
    public final CharSequence[] groupNames;
    public final CharSequence[] icons;
    /**
     * Child lists are keyed by group position, which is the index of the group name in groups.
     */
    public final SparseArray<List<ChildItem>> childrenByGroup;
    public final int placeholderIcon;
    public final CharSequence selectedValue;

    /**
     * The four arrays are read index by index up to titles.length, so values, icons and groupNames
     * must each be at least that long or the loop throws ArrayIndexOutOfBoundsException.
     */
    public ExpandableChoiceAdapter(Context context, CharSequence[] titles, CharSequence[] values,
                                   CharSequence[] groupNames, CharSequence[] icons, CharSequence selectedValue,
                                   int placeholderIcon) {
        this.context = context;
        this.groups = new ArrayList<>();
        this.childrenByGroup = new SparseArray<>();

        this.titles = titles;
        this.values = values;
        this.groupNames = groupNames;
        this.icons = icons;

        for (int i = 0; i < this.titles.length; i += 1) {
            ChildItem item = new ChildItem();
            item.title = this.titles[i];
            item.value = this.values[i];
            item.icon = this.icons[i];

            CharSequence group = groupNames[i];
            if (!groups.contains(group)) {
                groups.add(group);
            }

            // Group positions follow the order of first appearance. For group names X, Y, X,
            // groups becomes [X, Y]; items 0 and 2 land under position 0 and item 1 under position
            // 1.
            final int groupPosition = groups.indexOf(group);
            List<ChildItem> children = childrenByGroup.get(groupPosition);

            // The first item of a group creates its list. Putting the same list back for later
            // items changes nothing.
            if (children == null) {
                children = new ArrayList<>();
            }

            if (!children.contains(item)) {
                children.add(item);
            }

            childrenByGroup.put(groupPosition, children);
        }

        this.selectedValue = selectedValue;
        this.placeholderIcon = placeholderIcon;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Throws if the group has no list or the child index is out of range, so callers must pass
        // positions within getChildrenCount.
        return childrenByGroup.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and are not stable across data changes, which matches
        // hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildItem item = (ChildItem) getChild(groupPosition, childPosition);

        View view;
        // A recycled row is reused when one is given. Otherwise the child layout is inflated
        // without attaching it, and the list view does the attaching.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.b, parent,
                    false);
        } else {
            view = convertView;
        }

        CheckedTextView item_title = view.findViewById(android.R.id.text1);

        // Rows with no title, or layouts that lack text1, get neither text nor a check state.
        if (item.title != null && item_title != null) {
            item_title.setText(item.title);
            boolean isSelected = item.value.equals(selectedValue);
            item_title.setChecked(isSelected);
        }


        // The placeholder drawable must load; requireNonNull throws NullPointerException before
        // any icon is set if it does not.
        final Drawable place_holder = AppCompatResources.getDrawable(context, placeholderIcon);
        Objects.requireNonNull(place_holder);

        ImageView stationImage = view.findViewById(R.id.j);
        if (item.icon != null && stationImage != null) {

            // Icons are resolved in this order: empty text shows the placeholder, then a drawable
            // found by resource name is used, and otherwise the text goes to Picasso as an image
            // location.
            if (item.icon.equals("")) {
                stationImage.setImageDrawable(place_holder);
                return view;
            }

            // With a null type argument, getIdentifier expects a fully qualified name of the form
            // package:type/entry. It returns 0 when nothing matches, which sends the icon on to
            // Picasso.
            int resourceId = context.getResources().getIdentifier(item.icon.toString(), null, context.getPackageName());
            if (resourceId != 0) {
                stationImage.setImageDrawable(ContextCompat.getDrawable(context, resourceId));
                return view;
            }

            // Picasso loads asynchronously and shows the placeholder both while loading and on
            // failure.
            Picasso.get()
                    .load(item.icon.toString())
                    .placeholder(place_holder)
                    .error(place_holder)
                    .into(stationImage);
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without children reports 0 instead of throwing.
        final List<ChildItem> items = childrenByGroup.get(groupPosition);
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final CharSequence group = (CharSequence) getGroup(groupPosition);

        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A null or empty group name selects a different group-row layout than a named group. The
        // row is inflated fresh on every call and convertView is not reused.
        if (group == null || group.equals("")) {
            view = inflater.inflate(R.layout.c, parent, false);
        } else {
            view = inflater.inflate(R.layout.d, parent, false);
        }

        // The text is set from the group itself, which is null when the group name is null.
        TextView group_title = view.findViewById(R.id.m);
        if (group_title != null) {
            group_title.setText(group);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be clicked, which lets the dialog's click listener receive selections.
        return true;
    }

    /**
     * Plain holder for one choice: the display title, the value stored when the choice is
     * selected, and the icon text.
     */
    public static class ChildItem {
        public CharSequence title;
        public CharSequence value;
        public CharSequence icon;
    }
}
