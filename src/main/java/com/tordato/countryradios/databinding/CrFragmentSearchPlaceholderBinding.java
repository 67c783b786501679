/*
 * Binds the search bar placeholder held by the home, podcasts and stations bindings. bind requires
 * et_search, ib_search and search_buttons_wrapper to be present, in that order, and throws a
 * NullPointerException naming the first missing one, yet keeps only the wrapper and the
 * FrameLayout root.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tordato.radios.gb.R;

import androidx.viewbinding.ViewBindings;

public final class CrFragmentSearchPlaceholderBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout searchButtonsWrapper;

  public CrFragmentSearchPlaceholderBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout searchButtonsWrapper) {
    this.rootView = rootView;
    this.searchButtonsWrapper = searchButtonsWrapper;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrFragmentSearchPlaceholderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The text and the button are looked up only to confirm they exist; neither is stored in a
      // field.
      id = R.id.et_search;
      TextView etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.ib_search;
      ImageButton ibSearch = ViewBindings.findChildViewById(rootView, id);
      if (ibSearch == null) {
        break missingId;
      }

      id = R.id.search_buttons_wrapper;
      FrameLayout searchButtonsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (searchButtonsWrapper == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws ClassCastException.
      return new CrFragmentSearchPlaceholderBinding((FrameLayout) rootView, searchButtonsWrapper);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
