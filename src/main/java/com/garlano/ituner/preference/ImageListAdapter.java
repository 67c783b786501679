/*
 * Array adapter that renders each list choice as a checkable title with an icon. Titles, values
 * and icons are parallel arrays indexed by row position, and a row is checked when its value
 * equals selectedValue. Rows reuse recycled views through a ViewHolder kept in the view's tag.
 * Each icon comes from the placeholder, from a drawable resource found by name, or from an image
 * location loaded by Picasso.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.garlano.itunerlib.R;
import com.squareup.picasso.Picasso;

import java.util.Objects;

public class ImageListAdapter extends ArrayAdapter<CharSequence> {
    public final int itemLayout;
    public CharSequence selectedValue;
    public CharSequence[] titles;
    public CharSequence[] icons;
    public CharSequence[] values;
    /**
     * Holder for the row currently being bound. It is reassigned on every getView call, so it is
     * only meaningful within that call.
     */
    public ViewHolder holder;

    public ImageListAdapter(Context context, int itemLayout, CharSequence selectedValue,
                            CharSequence[] titles, CharSequence[] icons, CharSequence[] values) {
        super(context, itemLayout, titles);
        this.itemLayout = itemLayout;
        this.titles = titles;
        this.icons = icons;
        this.values = values;
        this.selectedValue = selectedValue;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        boolean isSelected;
        // A new row is inflated and its child views are looked up once, then cached in the tag so
        // that recycled rows skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(itemLayout, parent, false);
            holder = new ViewHolder();
            holder.title = view.findViewById(android.R.id.text1);
            holder.icon = view.findViewById(R.id.j);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final CharSequence value = values[position];
        final CharSequence name = titles[position];
        if (name != null && holder.title != null) {
            holder.title.setText(name);
            // selectedValue must be non-null here or this call throws. The dialog supplies the
            // stored value, which defaults to "0".
            isSelected = selectedValue.equals(value);
            holder.title.setChecked(isSelected);
        }

        // Requires the fixed placeholder drawable; requireNonNull throws if it cannot be loaded.
        final Drawable place_holder = AppCompatResources.getDrawable(getContext(), R.drawable.g);
        Objects.requireNonNull(place_holder);

        CharSequence icon = icons[position];
        if (icon != null && holder.icon != null) {

            // Empty icon text shows the placeholder directly.
            if (icon.equals("")) {
                holder.icon.setImageDrawable(place_holder);
                return view;
            }

            // The icon text is resolved as a fully qualified resource name. A nonzero id is loaded
            // through Picasso and scaled to the view with fit and centerInside.
            int resourceId = getContext().getResources().getIdentifier(String.valueOf(icon), null, getContext().getPackageName());
            if (resourceId != 0) {
                Picasso.get()
                        .load(resourceId)
                        .fit()
                        .centerInside()
                        .placeholder(place_holder)
                        .error(place_holder)
                        .into(holder.icon);
                return view;
            }

            // Otherwise the text is treated as an image location for Picasso, with the placeholder
            // shown while loading and on error.
            Picasso.get()
                    .load(String.valueOf(icon))
                    .fit()
                    .centerInside()
                    .placeholder(place_holder)
                    .error(place_holder)
                    .into(holder.icon);
        }

        return view;
    }

    public static class ViewHolder {
        public CheckedTextView title;
        public ImageView icon;
    }
}
