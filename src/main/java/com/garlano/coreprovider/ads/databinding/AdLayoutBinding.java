/*
 * Holds typed references to the views of an inflated ad layout whose root is a FrameLayout.
 * inflate builds the view tree from the not_gdpr_consent layout and hands it to bind. bind looks
 * up every child by id in a fixed order and throws as soon as one is absent. The binding keeps no
 * state beyond the final view references, so each successful bind call returns a fresh instance
 * over the given tree.
 */
package com.garlano.coreprovider.ads.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.coreprovider.ads.R;

public final class AdLayoutBinding implements ViewBinding {
    public final FrameLayout rootView;

    public final Button primaryButton;

    public final Button secondaryButton;

    public final LinearLayout topLayout;

    public final LinearLayout bottomLayout;

    public final ImageView icon;

    public final ProgressBar progressBar;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView bodyText;

    public final TextView ctaText;

    public final TextView labelText;

    /**
     * Stores the views as given. Going through bind is what guarantees that none of them is null.
     */
    public AdLayoutBinding(FrameLayout rootView,
            Button primaryButton,
            Button secondaryButton,
            LinearLayout topLayout,
            LinearLayout bottomLayout,
            ImageView icon,
            ProgressBar progressBar,
            TextView titleText,
            TextView subtitleText,
            TextView bodyText,
            TextView ctaText,
            TextView labelText) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.topLayout = topLayout;
        this.bottomLayout = bottomLayout;
        this.icon = icon;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.bodyText = bodyText;
        this.ctaText = ctaText;
        this.labelText = labelText;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no parent-derived layout params and stays
     * detached.
     */
    public static AdLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AdLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false still lets the parent supply layout params, but
        // returns the layout's own root instead of the parent, which bind needs. Attaching is then
        // done by hand.
        View root = inflater.inflate(R.layout.not_gdpr_consent, parent, false);
        // When attachToParent is true, parent must be non-null for addView to succeed.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AdLayoutBinding bind(View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // Each lookup first stores its id, so when the block is left early, id names exactly
            // the view that was not found. Lookups run in field order, so only the first missing
            // view is reported even if several are absent.
            id = R.id.a;
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.b;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = R.id.c;
            LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
            if (topLayout == null) {
                break missingId;
            }

            id = R.id.d;
            LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = R.id.e;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.f;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.h;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.i;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.j;
            TextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            id = R.id.k;
            TextView ctaText = ViewBindings.findChildViewById(rootView, id);
            if (ctaText == null) {
                break missingId;
            }

            id = R.id.l;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            // The root is cast to FrameLayout, so a root of another type fails with
            // ClassCastException rather than with the missing-view error.
            return new AdLayoutBinding((FrameLayout) rootView, primaryButton, secondaryButton, topLayout, bottomLayout,
                    icon, progressBar, titleText, subtitleText, bodyText, ctaText, labelText);
        }
        // getResourceName turns the numeric id into its full package:type/name form for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
