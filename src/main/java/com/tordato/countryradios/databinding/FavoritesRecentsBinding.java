/*
 * Binds the favorites_recents layout, a LinearLayout root with one MainActivityDynamicHeader found
 * by id. inflate always ends in bind, which throws a NullPointerException naming dynamic_header
 * when that view is absent and otherwise wraps the root and the header.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

/**
 * Binding for favorites_recents.xml: the favourites and recents screen, its main header over the
 * lists it hosts.
 */
public final class FavoritesRecentsBinding implements ViewBinding {
  /**
   * Private; getRoot returns it, typed by the LinearLayout cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MainActivityDynamicHeader dynamicHeader;

  private FavoritesRecentsBinding(@NonNull LinearLayout rootView,
      @NonNull MainActivityDynamicHeader dynamicHeader) {
    this.rootView = rootView;
    this.dynamicHeader = dynamicHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Only one overload exists, so callers pass null and false themselves when there is no parent to
   * use.
   */
  @NonNull
  public static FavoritesRecentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so that inflate returns the root itself; attaching, when requested, happens
    // below and needs a non-null parent.
    View root = inflater.inflate(R.layout.favorites_recents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FavoritesRecentsBinding bind(@NonNull View rootView) {
    // A single lookup needs no labeled block; id is kept in a local variable only to build the
    // error message.
    int id = R.id.dynamic_header;
    // Assigning to a MainActivityDynamicHeader casts the result, so another view class under this
    // id throws ClassCastException.
    MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(rootView, id);
    if (dynamicHeader == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // A root that is not a LinearLayout makes this cast throw ClassCastException.
    return new FavoritesRecentsBinding((LinearLayout) rootView, dynamicHeader);
  }
}
