/*
 * Binds an overlay layout rooted in a FrameLayout that holds an image and a label. inflate builds
 * R.layout.f, optionally adds it to a parent, and bind looks up the label before the image. bind
 * either returns both views or throws naming the missing one.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

public final class OverlayBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView label;

  /**
   * The constructor takes label before image, unlike the field declarations. bind passes them in
   * this order, so any new caller must follow the parameter list, not the field order.
   */
  public OverlayBinding(@NonNull FrameLayout rootView, @NonNull TextView label,
      @NonNull ImageView image) {
    this.rootView = rootView;
    this.label = label;
    this.image = image;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the result is the inflated root; when attachToParent is true, parent
    // must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.f, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.z3;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.A3;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      return new OverlayBinding((FrameLayout) rootView, label, image);
    }
    // Reached only through a break, so id holds R.id.z3 when the label was not found and R.id.A3
    // when only the image was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
