/*
 * Wraps the customlistpreference_section_header layout, whose root LinearLayout is the only view
 * this binding exposes; it has no child fields, so bind does no lookups and only checks and casts
 * the root.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

public final class CustomlistpreferenceSectionHeaderBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private CustomlistpreferenceSectionHeaderBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomlistpreferenceSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomlistpreferenceSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
                                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent supplies layout params only; adding to it is done separately and needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.customlistpreference_section_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomlistpreferenceSectionHeaderBinding bind(@NonNull View rootView) {
        // Without this check a null argument would pass the cast and be stored as the root. A
        // non-null view that is not a LinearLayout fails the cast below with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new CustomlistpreferenceSectionHeaderBinding((LinearLayout) rootView);
    }
}
