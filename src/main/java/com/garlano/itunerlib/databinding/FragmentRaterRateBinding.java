/*
 * Binds fragment_rater_rate: a RelativeLayout root with a LinearLayout stars container, a
 * separator, a question TextView and yes and no TextViews. It mirrors the enjoy rater binding,
 * except that the icon is replaced by raterStarsContainer, which is checked first. bind resolves
 * the five children in order and constructs the binding only if every one exists; otherwise it
 * throws, naming the first missing id. The fields are final and set once, so callers can reuse
 * them instead of repeating lookups.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentRaterRateBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Typed as LinearLayout; a different container type with this id fails the cast in bind with
     * ClassCastException.
     */
    @NonNull
    public final LinearLayout raterStarsContainer;

    /**
     * Plain View, taken without a cast.
     */
    @NonNull
    public final View separator;

    @NonNull
    public final TextView tvRaterNo;

    @NonNull
    public final TextView tvRaterQuestion;

    @NonNull
    public final TextView tvRaterYes;

    private FragmentRaterRateBinding(@NonNull RelativeLayout rootView,
                                     @NonNull LinearLayout raterStarsContainer, @NonNull View separator,
                                     @NonNull TextView tvRaterNo, @NonNull TextView tvRaterQuestion,
                                     @NonNull TextView tvRaterYes) {
        this.rootView = rootView;
        this.raterStarsContainer = raterStarsContainer;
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
    public static FragmentRaterRateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRaterRateBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent is used for the root's layout params without attaching; the add below runs only
        // when asked and needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_rater_rate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentRaterRateBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            // rater_stars_container is looked up first, so it is the id reported when it is
            // missing, even if later views are missing too.
            id = R.id.rater_stars_container;
            LinearLayout raterStarsContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (raterStarsContainer == null) {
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

            // Construction happens only past every null check, so each field of the result is
            // non-null, as its annotation states.
            return new FragmentRaterRateBinding((RelativeLayout) rootView, raterStarsContainer,
                    separator, tvRaterNo, tvRaterQuestion, tvRaterYes);
        }
        // id holds whichever lookup broke out; getResourceName supplies its readable name for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
