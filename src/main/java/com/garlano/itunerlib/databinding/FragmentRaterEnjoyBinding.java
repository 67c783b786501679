/*
 * Binds fragment_rater_enjoy: a RelativeLayout root with an icon, a question TextView, yes and no
 * TextViews and a separator view. inflate creates the tree, and bind checks the five children in a
 * fixed order. It builds the binding only when all are found and otherwise throws with the name of
 * the first missing one. Callers reach each view through its public final field, set once in the
 * constructor and never reassigned.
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

public final class FragmentRaterEnjoyBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView ivRaterIcon;

    /**
     * Held as plain View, so any widget with this id is accepted; bind applies no cast to it.
     */
    @NonNull
    public final View separator;

    @NonNull
    public final TextView tvRaterNo;

    @NonNull
    public final TextView tvRaterQuestion;

    @NonNull
    public final TextView tvRaterYes;

    private FragmentRaterEnjoyBinding(@NonNull RelativeLayout rootView,
                                      @NonNull ImageView ivRaterIcon, @NonNull View separator,
                                      @NonNull TextView tvRaterNo, @NonNull TextView tvRaterQuestion,
                                      @NonNull TextView tvRaterYes) {
        this.rootView = rootView;
        this.ivRaterIcon = ivRaterIcon;
        this.separator = separator;
        this.tvRaterNo = tvRaterNo;
        this.tvRaterQuestion = tvRaterQuestion;
        this.tvRaterYes = tvRaterYes;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentRaterEnjoyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRaterEnjoyBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // Layout params come from parent, but the root is added only below when attachToParent is
        // true; a null parent in that case fails at addView.
        View root = inflater.inflate(R.layout.fragment_rater_enjoy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRaterEnjoyBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            // Lookups run icon, separator, no, question, yes. If tv_rater_no and tv_rater_yes were
            // both missing, the break at tv_rater_no leaves id on that value, and only it is
            // reported.
            id = R.id.iv_rater_icon;
            ImageView ivRaterIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (ivRaterIcon == null) {
                break missingId;
            }

            id = R.id.separator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }

            id = R.id.tv_rater_no;
            TextView tvRaterNo = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvRaterNo == null) {
                break missingId;
            }

            id = R.id.tv_rater_question;
            TextView tvRaterQuestion = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvRaterQuestion == null) {
                break missingId;
            }

            id = R.id.tv_rater_yes;
            TextView tvRaterYes = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvRaterYes == null) {
                break missingId;
            }

            // The root is cast only after all five finds succeed, so a missing child is reported
            // ahead of a wrong root type.
            return new FragmentRaterEnjoyBinding((RelativeLayout) rootView, ivRaterIcon, separator,
                    tvRaterNo, tvRaterQuestion, tvRaterYes);
        }
        // Reached only through a break, with id holding the failing lookup's resource id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
