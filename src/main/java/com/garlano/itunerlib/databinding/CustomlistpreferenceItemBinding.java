/*
 * Inflates or wraps the customlistpreference_item layout and holds typed references to its icon
 * and checked-text children. Either inflate overload ends in bind, which resolves both children
 * once and passes them to the private constructor. Callers then read ivIcon and text1 as fields
 * instead of searching the tree again, and getRoot returns the outer RelativeLayout that the
 * caller places on screen.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

import androidx.viewbinding.ViewBindings;

public final class CustomlistpreferenceItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView ivIcon;

    @NonNull
    public final CheckedTextView text1;

    /**
     * Private, so instances come only through bind, which has already checked that neither child
     * is missing.
     */
    private CustomlistpreferenceItemBinding(@NonNull RelativeLayout rootView,
                                            @NonNull ImageView ivIcon, @NonNull CheckedTextView text1) {
        this.rootView = rootView;
        this.ivIcon = ivIcon;
        this.text1 = text1;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomlistpreferenceItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomlistpreferenceItemBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater take the root's layout params
        // from parent without adding it. The add happens below only on request, and a null parent
        // with attachToParent true would fail at addView.
        View root = inflater.inflate(R.layout.customlistpreference_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomlistpreferenceItemBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.iv_icon;
            ImageView ivIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }

            // The text view uses the platform id android.R.id.text1 rather than an id from this
            // library's R, so the layout must declare it that way for the lookup to succeed.
            id = android.R.id.text1;
            CheckedTextView text1 = (CheckedTextView) ViewBindings.findChildViewById(rootView, id);
            if (text1 == null) {
                break missingId;
            }

            return new CustomlistpreferenceItemBinding((RelativeLayout) rootView, ivIcon,
                    text1);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
