/*
 * Binds the native_ad layout, a ConstraintLayout with eight required children: two ad containers,
 * an app icon, a call-to-action Button, a headline TextView, an image container, a badge ImageView
 * and a loading overlay. inflate creates the tree and passes it to bind. bind resolves the
 * children in a fixed order and either returns a binding with every field filled or throws an
 * exception naming the first missing id. The class carries no nullness annotations, but the checks
 * in bind keep every field non-null.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

import androidx.viewbinding.ViewBindings;

public final class NativeAdBinding implements ViewBinding {

  /**
   * Kept private; callers reach it only through getRoot, which returns it typed as
   * ConstraintLayout.
   */
  private final ConstraintLayout rootView;

  public final FrameLayout adIconContainer;

  public final FrameLayout adMediaViewContainer;

  public final ImageView appinstallAppIcon;

  public final Button appinstallCallToAction;

  public final TextView appinstallHeadline;

  public final RelativeLayout imageContainer;

  public final ImageView ivAdBadge;

  public final FrameLayout loadingOverlay;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null.
   */
  private NativeAdBinding(ConstraintLayout rootView, FrameLayout adIconContainer,
      FrameLayout adMediaViewContainer, ImageView appinstallAppIcon, Button appinstallCallToAction,
      TextView appinstallHeadline, RelativeLayout imageContainer, ImageView ivAdBadge,
      FrameLayout loadingOverlay) {
    this.rootView = rootView;
    this.adIconContainer = adIconContainer;
    this.adMediaViewContainer = adMediaViewContainer;
    this.appinstallAppIcon = appinstallAppIcon;
    this.appinstallCallToAction = appinstallCallToAction;
    this.appinstallHeadline = appinstallHeadline;
    this.imageContainer = imageContainer;
    this.ivAdBadge = ivAdBadge;
    this.loadingOverlay = loadingOverlay;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NativeAdBinding inflate(LayoutInflater inflater) {
    // Shortcut with no parent: the root is inflated detached and without container layout params.
    return inflate(inflater, null, false);
  }

  public static NativeAdBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attaching is left to addView below so that bind receives the inflated root itself. A true
    // attachToParent with a null parent fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.native_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NativeAdBinding bind(View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // Lookups run in this fixed order, and each one overwrites id first. For example, if both
      // appinstall_headline and loading_overlay are missing, the exception names
      // appinstall_headline only.
      id = R.id.ad_icon_container;
      FrameLayout adIconContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (adIconContainer == null) {
        break missingId;
      }

      id = R.id.ad_media_view_container;
      FrameLayout adMediaViewContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (adMediaViewContainer == null) {
        break missingId;
      }

      id = R.id.appinstall_app_icon;
      ImageView appinstallAppIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (appinstallAppIcon == null) {
        break missingId;
      }

      id = R.id.appinstall_call_to_action;
      // The cast assumes the view under this id is a Button. A view of another type throws
      // ClassCastException instead of the missing-view exception.
      Button appinstallCallToAction = (Button) ViewBindings.findChildViewById(rootView, id);
      if (appinstallCallToAction == null) {
        break missingId;
      }

      id = R.id.appinstall_headline;
      TextView appinstallHeadline = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (appinstallHeadline == null) {
        break missingId;
      }

      id = R.id.image_container;
      RelativeLayout imageContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.iv_ad_badge;
      ImageView ivAdBadge = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAdBadge == null) {
        break missingId;
      }

      id = R.id.loading_overlay;
      FrameLayout loadingOverlay = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null. The root cast then requires a
      // ConstraintLayout.
      return new NativeAdBinding((ConstraintLayout) rootView, adIconContainer, adMediaViewContainer,
          appinstallAppIcon, appinstallCallToAction, appinstallHeadline, imageContainer, ivAdBadge,
          loadingOverlay);
    }
    // Only reached through a break, so id holds the first absent view. getResourceName turns it
    // into a readable name ending in id/ plus the entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
