/*
 * Gives typed access to a RelativeLayout header holding an ImageView, a TextView, two
 * FrameLayouts, a ListingTypeAlternativeView and an included sub-layout. inflate builds the tree
 * from its layout, adds it to parent only on request, and passes the root to bind. bind looks up
 * the six children by id in order, stopping at the first missing one. It wraps the included view
 * in a CrIncludeSearchBarPlaceholderAlternativeBinding, so callers reach that sub-layout through a
 * nested holder. Nothing is kept between calls; each bind returns a new holder over the same
 * views.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.base.customviews.ListingTypeAlternativeView;
import com.tordato.radios.gb.R;

public final class CrMainHeaderWithLogoAlternativeBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appName;

  @NonNull
  public final FrameLayout belowSearchBar;

  @NonNull
  public final FrameLayout fakeBackgroundWatermark;

  @NonNull
  public final ListingTypeAlternativeView orderingBar;

  /**
   * Built by passing the search_bar view to the nested binding's bind, so this field is a holder
   * rather than the view itself.
   */
  @NonNull
  public final CrIncludeSearchBarPlaceholderAlternativeBinding searchBar;

  public CrMainHeaderWithLogoAlternativeBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView appIcon, @NonNull TextView appName,
      @NonNull FrameLayout belowSearchBar, @NonNull FrameLayout fakeBackgroundWatermark,
      @NonNull ListingTypeAlternativeView orderingBar,
      @NonNull CrIncludeSearchBarPlaceholderAlternativeBinding searchBar) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.appName = appName;
    this.belowSearchBar = belowSearchBar;
    this.fakeBackgroundWatermark = fakeBackgroundWatermark;
    this.orderingBar = orderingBar;
    this.searchBar = searchBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrMainHeaderWithLogoAlternativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns this layout's root; with attachToParent true,
    // parent must not be null because addView is called on it.
    View root = inflater.inflate(R.layout.cr_main_header_with_logo_alternative, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrMainHeaderWithLogoAlternativeBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.app_icon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.app_name;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.below_search_bar;
      FrameLayout belowSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (belowSearchBar == null) {
        break missingId;
      }

      id = R.id.fake_background_watermark;
      FrameLayout fakeBackgroundWatermark = ViewBindings.findChildViewById(rootView, id);
      if (fakeBackgroundWatermark == null) {
        break missingId;
      }

      id = R.id.ordering_bar;
      // The custom view type is enforced at assignment, so a view of another class under this id
      // throws ClassCastException instead of reaching the null check.
      ListingTypeAlternativeView orderingBar = ViewBindings.findChildViewById(rootView, id);
      if (orderingBar == null) {
        break missingId;
      }

      id = R.id.search_bar;
      View searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }
      // The nested bind runs only after the null check above, so it always receives an existing
      // view; any exception it raises leaves this method uncaught.
      CrIncludeSearchBarPlaceholderAlternativeBinding binding_searchBar = CrIncludeSearchBarPlaceholderAlternativeBinding.bind(searchBar);

      return new CrMainHeaderWithLogoAlternativeBinding((RelativeLayout) rootView, appIcon, appName,
          belowSearchBar, fakeBackgroundWatermark, orderingBar, binding_searchBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
