/*
 * ArrayAdapter that shows each entry as a checkable title with an icon, reading labels, values and
 * image references from parallel arrays by list position. Each row keeps a view holder in its tag,
 * so recycled views skip the findViewById lookups. The row whose value equals the selected value
 * is checked. Icons come from a placeholder, an app resource or a URL, and resources and URLs are
 * loaded through Picasso, scaled to fit inside the view.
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

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.garlano.itunerlib.R;
import com.squareup.picasso.Picasso;

import java.util.Objects;

import okio._Platform;

public class ImageListPreferenceAdapter extends ArrayAdapter<CharSequence> {

    private final int mResource;
    private Holder mHolder;
    private CharSequence[] mEntries;
    private CharSequence[] mEntryImages;
    private CharSequence[] mEntryValues;
    private CharSequence mSelectedValue;

    public ImageListPreferenceAdapter(Context context,
                                      @LayoutRes int resource,
                                      CharSequence selectedValue,
                                      CharSequence[] entries,
                                      CharSequence[] entryImages,
                                      CharSequence[] entryValues){
        // The superclass receives entries, so its item count, and with it the valid positions,
        // follow entries; entryImages and entryValues must be at least as long.
        super(context, resource, entries);
        this.mResource = resource;
        this.mEntries = entries;
        this.mEntryImages = entryImages;
        this.mEntryValues = entryValues;
        this.mSelectedValue = selectedValue;
    }

    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(this.getContext());
            convertView = inflater.inflate(this.mResource, parent, false);
            mHolder = new Holder();
            mHolder.mTitle = convertView.findViewById(android.R.id.text1);
            mHolder.mIcon = convertView.findViewById(R.id.iv_icon);
            convertView.setTag(mHolder);
        }else{
            mHolder = (Holder) convertView.getTag();
        }

        CharSequence value = mEntryValues[position];
        CharSequence name = mEntries[position];
        if(name != null && mHolder.mTitle != null){
            mHolder.mTitle.setText(name);
            // selectedValue must be non-null, since equals is called on it for every named row.
            boolean isChecked = mSelectedValue.equals(value);
            mHolder.mTitle.setChecked(isChecked);
        }

        Drawable placeholderDrawable = _Platform.getDrawable(getContext(), R.drawable.mytuner_vec_placeholder_stations);
        // requireNonNull fails fast with a NullPointerException if the placeholder cannot be
        // obtained, before the icon is bound.
        Objects.requireNonNull(placeholderDrawable);
        CharSequence image = mEntryImages[position];
        if(image != null && mHolder.mIcon != null){
            // An empty image string shows the placeholder directly, with no loading.
            if(image.equals("")) {
                mHolder.mIcon.setImageDrawable(placeholderDrawable);
            }else {
                // With a null type, the string must include its resource type to resolve. A
                // non-zero id is loaded as a local resource, while 0 falls through to loading the
                // string as a URL.
                int identifier = getContext().getResources().getIdentifier(image.toString(), null, getContext().getPackageName());
                if (identifier != 0) {
                    Picasso.get().load(identifier)
                            .fit().centerInside()
                            .placeholder(placeholderDrawable)
                            .error(placeholderDrawable)
                            .into(mHolder.mIcon);
                } else {
                    Picasso.get().load(image.toString())
                            .fit().centerInside()
                            .placeholder(placeholderDrawable)
                            .error(placeholderDrawable)
                            .into(mHolder.mIcon);
                }
            }
        }

        return convertView;
    }

    public static class Holder {
        public CheckedTextView mTitle;
        public ImageView mIcon;

        private Holder() {}
    }
}
