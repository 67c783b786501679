/*
 * Gives typed access to a RelativeLayout header with a ListingTypeAlternativeView and an included
 * sub-layout. inflate builds it from its layout, attaches it on request, and passes the root to
 * bind. bind finds both children by id and wraps the included one in a
 * CrIncludeSearchBarAlternativeBinding. It shares ids and order with the search header with logo
 * but has no ImageView, TextView or FrameLayout fields.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.base.customviews.ListingTypeAlternativeView;
import com.tordato.radios.gb.R;

public final class CrSearchHeaderWithoutLogoAlternativeBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ListingTypeAlternativeView orderingBar;

  @NonNull
  public final CrIncludeSearchBarAlternativeBinding searchBar;

  public CrSearchHeaderWithoutLogoAlternativeBinding(@NonNull RelativeLayout rootView,
      @NonNull ListingTypeAlternativeView orderingBar,
      @NonNull CrIncludeSearchBarAlternativeBinding searchBar) {
    this.rootView = rootView;
    this.orderingBar = orderingBar;
    this.searchBar = searchBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrSearchHeaderWithoutLogoAlternativeBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns this layout's root; attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.cr_search_header_without_logo_alternative, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrSearchHeaderWithoutLogoAlternativeBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.ordering_bar;
      ListingTypeAlternativeView orderingBar = ViewBindings.findChildViewById(rootView, id);
      if (orderingBar == null) {
        break missingId;
      }

      id = R.id.search_bar;
      View searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }
      // The nested holder built from the found search_bar view is stored in place of the raw view.
      CrIncludeSearchBarAlternativeBinding binding_searchBar = CrIncludeSearchBarAlternativeBinding.bind(searchBar);

      // The cast requires a RelativeLayout root; any other root type throws ClassCastException
      // here.
      return new CrSearchHeaderWithoutLogoAlternativeBinding((RelativeLayout) rootView, orderingBar,
          binding_searchBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
