/*
 * inflate builds the layout and passes its root to bind, which checks it for null and wraps it; no
 * child view is looked up.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tordato.countryradios.R;

/**
 * Binding (under its obfuscated name) for search_ad_row.xml: the trailing ad row of the search
 * results, a frame that SearchAdapter's AdViewHolder makes clickable.
 */
public final class AdRepoConfigs implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private AdRepoConfigs(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdRepoConfigs inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the root take layout params from it; it is
    // attached only when asked.
    View root = inflater.inflate(R.layout.search_ad_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdRepoConfigs bind(@NonNull View rootView) {
    // A null root throws NullPointerException with the message rootView before the cast to
    // FrameLayout.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new AdRepoConfigs((FrameLayout) rootView);
  }
}
