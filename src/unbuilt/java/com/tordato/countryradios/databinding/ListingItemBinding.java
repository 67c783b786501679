/*
 * Binds a listing screen laid out in a RelativeLayout: back, close and search buttons, a
 * container, a ListingTypeView and an included block wrapped by SearchResultBinding. inflate loads
 * R.layout.G and calls bind, which checks each child in a fixed order. It then wraps the included
 * view with SearchResultBinding.bind before building the holder. The result is either complete or
 * bind throws, so no field is left null.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.ListingTypeView;

public final class ListingItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final LinearLayout container;

  /**
   * A nested binding rather than a plain view; its children are reached through its own fields.
   */
  @NonNull
  public final SearchResultBinding facetFilters;

  @NonNull
  public final ListingTypeView listing;

  @NonNull
  public final ImageButton searchButton;

  /**
   * The parameter order (searchButton and container, then listing, then facetFilters) differs from
   * the field order. bind passes its arguments in parameter order.
   */
  public ListingItemBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backButton,
      @NonNull AppCompatImageButton closeButton, @NonNull ImageButton searchButton,
      @NonNull LinearLayout container, @NonNull ListingTypeView listing,
      @NonNull SearchResultBinding facetFilters) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.container = container;
    this.facetFilters = facetFilters;
    this.listing = listing;
    this.searchButton = searchButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so layout params come from parent while the returned view is the inflated
    // root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.G, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListingItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Setting id before each search lets the error path name the first child missing, e.g.
      // R.id.Z0 when the back and close buttons exist but the search button does not.
      id = R.id.X;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.X0;
      AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.Z0;
      ImageButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.P1;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.r2;
      ListingTypeView listing = ViewBindings.findChildViewById(rootView, id);
      if (listing == null) {
        break missingId;
      }

      id = R.id.i3;
      // Looked up as a plain View because the included block is wrapped by its own binding class
      // rather than stored directly.
      View facetFilters = ViewBindings.findChildViewById(rootView, id);
      if (facetFilters == null) {
        break missingId;
      }
      // The nested binding is built only after all six IDs in this layout were found, so it is
      // never created for an incomplete root.
      SearchResultBinding facetFiltersBinding = SearchResultBinding.bind(facetFilters);

      // Casting to RelativeLayout throws ClassCastException if the root has another type.
      return new ListingItemBinding((RelativeLayout) rootView, backButton, closeButton,
          searchButton, container, listing, facetFiltersBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
