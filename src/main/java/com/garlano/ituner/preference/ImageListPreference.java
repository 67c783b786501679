/*
 * List preference that also carries an images array, parallel to its entries, so its dialog can
 * show one icon for each choice.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class ImageListPreference extends ListPreference {
    public CharSequence[] images;

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharSequence[] getImages() {
        return images;
    }

    public void setImages(CharSequence[] images) {
        this.images = images;
    }
}
