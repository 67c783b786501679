/*
 * Binds layout R.layout.L, a RelativeLayout with an image button, an AppCompatImageButton, a frame
 * layout, a ListingTypeView and a nested section that gets its own SearchBarBinding. inflate
 * builds the tree and calls bind. bind resolves the four plain children, then finds the nested
 * section's root view and hands it to SearchBarBinding.bind. The outer binding is therefore
 * created only after the inner binding has been built.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.ListingTypeView;

public final class ListingTypeBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageButton button;

  @NonNull
  public final AppCompatImageButton secondaryButton;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ListingTypeView listingTypeView;

  /**
   * Holds the binding built from the subtree under i3; the views inside that section are reached
   * through this object, not through fields of this class.
   */
  @NonNull
  public final SearchBarBinding innerBinding;

  public ListingTypeBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton button,
      @NonNull AppCompatImageButton secondaryButton, @NonNull FrameLayout frameLayout,
      @NonNull ListingTypeView listingTypeView, @NonNull SearchBarBinding innerBinding) {
    this.rootView = rootView;
    this.button = button;
    this.secondaryButton = secondaryButton;
    this.frameLayout = frameLayout;
    this.listingTypeView = listingTypeView;
    this.innerBinding = innerBinding;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListingTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added by hand so that bind receives it rather than the parent that an attaching
    // inflate would return; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.L, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListingTypeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups run in order X, X0, P1, r2, i3; id keeps the current one, so the first absent
      // view is the one named in the error.
      id = R.id.X;
      ImageButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.X0;
      AppCompatImageButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.P1;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.r2;
      ListingTypeView listingTypeView = ViewBindings.findChildViewById(rootView, id);
      if (listingTypeView == null) {
        break missingId;
      }

      // Only the presence of the i3 view is checked here; an exception thrown by
      // SearchBarBinding.bind leaves this method directly and does not pass through the message
      // built below.
      id = R.id.i3;
      View innerView = ViewBindings.findChildViewById(rootView, id);
      if (innerView == null) {
        break missingId;
      }
      SearchBarBinding innerBinding = SearchBarBinding.bind(innerView);

      // The root is cast unchecked, so a root of another type throws ClassCastException only after
      // the inner binding was already built.
      return new ListingTypeBinding((RelativeLayout) rootView, button, secondaryButton, frameLayout,
          listingTypeView, innerBinding);
    }
    // Only a break reaches here, so the message always names one of the five ids looked up above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
