/*
 * Binds expandablelistpreference_group_layout, a LinearLayout root holding one header TextView
 * exposed as lblListHeader. inflate creates the views and hands the root to bind, which checks
 * that the header is present before building the binding, so callers can use the field without a
 * null check.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

import androidx.viewbinding.ViewBindings;

public final class ExpandablelistpreferenceGroupLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView lblListHeader;

    private ExpandablelistpreferenceGroupLayoutBinding(@NonNull LinearLayout rootView,
                                                       @NonNull TextView lblListHeader) {
        this.rootView = rootView;
        this.lblListHeader = lblListHeader;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExpandablelistpreferenceGroupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExpandablelistpreferenceGroupLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                                     @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout params; the root is attached afterwards when
        // attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.expandablelistpreference_group_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExpandablelistpreferenceGroupLayoutBinding bind(@NonNull View rootView) {
        // Looks up the required child; if missing, it is reported by its resource name.
        int id;
        missingId: {
            // Even with a single lookup, the labeled block gives one exit for the error path:
            // break skips the return and lands on the message code with id already set.
            id = R.id.lblListHeader;
            TextView lblListHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (lblListHeader == null) {
                break missingId;
            }

            return new ExpandablelistpreferenceGroupLayoutBinding((LinearLayout) rootView,
                    lblListHeader);
        }
        // The thrown message is "Missing required view with ID: " followed by the full resource
        // name, package-qualified and ending in id/lblListHeader.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
