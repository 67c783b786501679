/*
 * Gives typed access to the dismissable_snackbar_layout views: a message TextView, a positive
 * Button and a negative ImageButton inside a LinearLayout root. Both inflate overloads funnel into
 * bind, which finds all three children in a fixed order and only then builds the binding, so a
 * constructed instance never holds a missing view. getRoot returns the LinearLayout for the caller
 * to show.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

import androidx.viewbinding.ViewBindings;

public final class DismissableSnackbarLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton btnNegative;

    @NonNull
    public final Button btnPositive;

    @NonNull
    public final TextView tvMessage;

    private DismissableSnackbarLayoutBinding(@NonNull LinearLayout rootView,
                                             @NonNull ImageButton btnNegative, @NonNull Button btnPositive,
                                             @NonNull TextView tvMessage) {
        this.rootView = rootView;
        this.btnNegative = btnNegative;
        this.btnPositive = btnPositive;
        this.tvMessage = tvMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DismissableSnackbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DismissableSnackbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives the root its layout params here, but attaching is left to the next
        // step; a null parent with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.dismissable_snackbar_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DismissableSnackbarLayoutBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by its resource name.
        int id;
        missingId: {
            // Lookup order decides which id the error names. With both btn_negative and tv_message
            // absent, id still holds btn_negative when the break happens, so that name appears in
            // the message.
            id = R.id.btn_negative;
            ImageButton btnNegative = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (btnNegative == null) {
                break missingId;
            }

            id = R.id.btn_positive;
            // Cast to Button, distinct from the ImageButton above; a view with this id but of
            // another type throws ClassCastException instead of the missing-view error.
            Button btnPositive = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnPositive == null) {
                break missingId;
            }

            id = R.id.tv_message;
            TextView tvMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvMessage == null) {
                break missingId;
            }

            return new DismissableSnackbarLayoutBinding((LinearLayout) rootView, btnNegative,
                    btnPositive, tvMessage);
        }
        // id holds the resource id of the lookup that failed; getResourceName turns it into a
        // package:type/entry string for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
