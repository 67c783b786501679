/*
 * Gives typed access to the ad-consent screen's views: the yes and no buttons, their container,
 * the surrounding layout, a loading progress bar, the title and four message text views. inflate
 * creates the layout and delegates to bind, which resolves the children in a fixed order and
 * builds the holder only when every one is present. The first missing ID aborts binding with an
 * exception naming that ID. getRoot returns the FrameLayout at the root of the layout.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

import androidx.viewbinding.ViewBindings;

/**
 * Every field is non-null and final once constructed, because the private constructor is reached
 * only after bind has found all ten child views.
 */
public final class ActivityConsentAdsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnConsentNo;

  @NonNull
  public final Button btnConsentYes;

  @NonNull
  public final LinearLayout crConsentButtons;

  @NonNull
  public final LinearLayout crConsentLayout;

  @NonNull
  public final ProgressBar pbConsentLoading;

  @NonNull
  public final TextView tvMessageFirst;

  @NonNull
  public final TextView tvMessageLink;

  @NonNull
  public final TextView tvMessageSecond;

  @NonNull
  public final TextView tvMessageThird;

  @NonNull
  public final TextView tvTitle;

  private ActivityConsentAdsBinding(@NonNull FrameLayout rootView, @NonNull Button btnConsentNo,
      @NonNull Button btnConsentYes, @NonNull LinearLayout crConsentButtons,
      @NonNull LinearLayout crConsentLayout, @NonNull ProgressBar pbConsentLoading,
      @NonNull TextView tvMessageFirst, @NonNull TextView tvMessageLink,
      @NonNull TextView tvMessageSecond, @NonNull TextView tvMessageThird,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnConsentNo = btnConsentNo;
    this.btnConsentYes = btnConsentYes;
    this.crConsentButtons = crConsentButtons;
    this.crConsentLayout = crConsentLayout;
    this.pbConsentLoading = pbConsentLoading;
    this.tvMessageFirst = tvMessageFirst;
    this.tvMessageLink = tvMessageLink;
    this.tvMessageSecond = tvMessageSecond;
    this.tvMessageThird = tvMessageThird;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConsentAdsBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root is neither attached nor given parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConsentAdsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated root even when a parent is given, while
    // the parent still supplies layout parameters; without this, bind would receive the parent
    // instead of the consent layout.
    View root = inflater.inflate(R.layout.activity_consent_ads, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws a NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConsentAdsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is used as a single exit path: any failed lookup breaks out with id still
    // holding the ID being searched, and control falls through to the error below instead of
    // reaching the constructor.
    missingId: {
      id = R.id.btn_consent_no;
      Button btnConsentNo = ViewBindings.findChildViewById(rootView, id);
      if (btnConsentNo == null) {
        break missingId;
      }

      id = R.id.btn_consent_yes;
      Button btnConsentYes = ViewBindings.findChildViewById(rootView, id);
      if (btnConsentYes == null) {
        break missingId;
      }

      id = R.id.cr_consent_buttons;
      LinearLayout crConsentButtons = ViewBindings.findChildViewById(rootView, id);
      if (crConsentButtons == null) {
        break missingId;
      }

      id = R.id.cr_consent_layout;
      LinearLayout crConsentLayout = ViewBindings.findChildViewById(rootView, id);
      if (crConsentLayout == null) {
        break missingId;
      }

      id = R.id.pb_consent_loading;
      ProgressBar pbConsentLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbConsentLoading == null) {
        break missingId;
      }

      id = R.id.tv_message_first;
      TextView tvMessageFirst = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageFirst == null) {
        break missingId;
      }

      id = R.id.tv_message_link;
      TextView tvMessageLink = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageLink == null) {
        break missingId;
      }

      id = R.id.tv_message_second;
      TextView tvMessageSecond = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageSecond == null) {
        break missingId;
      }

      id = R.id.tv_message_third;
      TextView tvMessageThird = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageThird == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the cast assumes the layout root is a
      // FrameLayout and throws ClassCastException otherwise.
      return new ActivityConsentAdsBinding((FrameLayout) rootView, btnConsentNo, btnConsentYes,
          crConsentButtons, crConsentLayout, pbConsentLoading, tvMessageFirst, tvMessageLink,
          tvMessageSecond, tvMessageThird, tvTitle);
    }
    // getResourceName converts the failing numeric ID into its package:id/entry name for the
    // message, e.g. a missing pb_consent_loading is reported by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
