/*
 * Binds the expandablelistpreference_group_image_layout: an icon ImageView and a TextView under a
 * RelativeLayout root. Inflated and external views both go through bind, which resolves the
 * children in order and constructs the binding only when both exist; otherwise it throws, naming
 * the first absent id.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

import androidx.viewbinding.ViewBindings;

public final class ExpandablelistpreferenceGroupImageLayoutBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView ivIcon;

    /**
     * Typed as TextView, unlike the CheckedTextView with the same platform id in the list item
     * binding, so any TextView subclass with that id passes the cast in bind.
     */
    @NonNull
    public final TextView text1;

    private ExpandablelistpreferenceGroupImageLayoutBinding(@NonNull RelativeLayout rootView,
                                                            @NonNull ImageView ivIcon, @NonNull TextView text1) {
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
    public static ExpandablelistpreferenceGroupImageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExpandablelistpreferenceGroupImageLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation takes layout params from parent but does not attach; attaching happens below
        // only when asked, and a null parent would then fail at addView.
        View root = inflater.inflate(R.layout.expandablelistpreference_group_image_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExpandablelistpreferenceGroupImageLayoutBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            id = R.id.iv_icon;
            ImageView ivIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivIcon == null) {
                break missingId;
            }

            // Platform id android.R.id.text1, not an id from this library's R, so the layout's
            // text view must carry @android:id/text1.
            id = android.R.id.text1;
            TextView text1 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (text1 == null) {
                break missingId;
            }

            // The root cast comes after both lookups, so a missing child is reported before a
            // wrong root type would raise ClassCastException.
            return new ExpandablelistpreferenceGroupImageLayoutBinding((RelativeLayout) rootView,
                    ivIcon, text1);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
