/*
 * Wraps expandablelistpreference_layout, whose LinearLayout root contains an ExpandableListView
 * exposed as lvExp. Both inflate paths end in bind, which finds the list once; callers reach the
 * list through the field and place getRoot() in their hierarchy.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

import androidx.viewbinding.ViewBindings;

public final class ExpandablelistpreferenceLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ExpandableListView lvExp;

    private ExpandablelistpreferenceLayoutBinding(@NonNull LinearLayout rootView,
                                                  @NonNull ExpandableListView lvExp) {
        this.rootView = rootView;
        this.lvExp = lvExp;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExpandablelistpreferenceLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form with no parent: the root gets no parent-derived layout params and is
        // not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExpandablelistpreferenceLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                                @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent lends layout params only; attaching is a separate step below and needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.expandablelistpreference_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExpandablelistpreferenceLayoutBinding bind(@NonNull View rootView) {
        // Looks up the required child; if missing, it is reported by its resource name.
        int id;
        missingId: {
            id = R.id.lvExp;
            // The cast requires the view with id lvExp to be an ExpandableListView; a plain
            // ListView with that id would throw ClassCastException rather than the missing-view
            // error.
            ExpandableListView lvExp = (ExpandableListView) ViewBindings.findChildViewById(rootView, id);
            if (lvExp == null) {
                break missingId;
            }

            return new ExpandablelistpreferenceLayoutBinding((LinearLayout) rootView, lvExp);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
