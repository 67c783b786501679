/*
 * Inflates the view_listing_type layout straight into a given parent and holds that parent as
 * root, plus two ImageButtons found by ID. inflate needs a non-null parent and has no attach flag,
 * because the two-argument inflate call always adds the inflated children to that parent.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tordato.countryradios.R;

/**
 * Binds view_listing_type.xml, a merge layout inflated into its parent (ListingTypeView).
 */
public final class ViewListingTypeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton btnList;

  @NonNull
  public final ImageButton btnGrid;

  private ViewListingTypeBinding(@NonNull View rootView, @NonNull ImageButton btnList,
      @NonNull ImageButton btnGrid) {
    this.rootView = rootView;
    this.btnList = btnList;
    this.btnGrid = btnGrid;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewListingTypeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.view_listing_type, parent);
    // bind gets the parent, not the inflated view, because the two-argument inflate attaches to
    // the parent and the buttons then live under it.
    return bind(parent);
  }

  @NonNull
  public static ViewListingTypeBinding bind(@NonNull View rootView) {
    return new ViewListingTypeBinding(rootView, rootView.findViewById(R.id.btn_list),
        rootView.findViewById(R.id.btn_grid));
  }
}
