/*
 * Wraps the expandablelistpreference_empty_group_layout, exposing only its LinearLayout root; bind
 * has no children to find, so it only null-checks and casts the view it is given.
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

public final class ExpandablelistpreferenceEmptyGroupLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private ExpandablelistpreferenceEmptyGroupLayoutBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExpandablelistpreferenceEmptyGroupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExpandablelistpreferenceEmptyGroupLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used for layout params only; the root is attached afterwards on request,
        // which then requires a non-null parent.
        View root = inflater.inflate(R.layout.expandablelistpreference_empty_group_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExpandablelistpreferenceEmptyGroupLayoutBinding bind(@NonNull View rootView) {
        // Without this check a null argument would pass the cast and yield a binding whose getRoot
        // returns null despite its NonNull annotation.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ExpandablelistpreferenceEmptyGroupLayoutBinding((LinearLayout) rootView);
    }
}
