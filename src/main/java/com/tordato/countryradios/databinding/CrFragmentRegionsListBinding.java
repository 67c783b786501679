/*
 * Binds the regions list screen: a dynamic header, a loading bar, the regions RecyclerView, a
 * search bar wrapper and an empty-state text under a RelativeLayout root. inflate creates the
 * layout and calls bind, which finds the five children in a fixed order and throws a
 * NullPointerException naming the first missing id. Unlike the home and stations bindings, the
 * search area is held as a plain RelativeLayout, not a nested binding.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;
import com.tordato.radios.gb.R;

public final class CrFragmentRegionsListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final MainActivityDynamicHeader dynamicHeader;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView regionsList;

  /**
   * Plain layout, so no children of the search area are checked at bind time.
   */
  @NonNull
  public final RelativeLayout searchBarWrapper;

  @NonNull
  public final TextView tvEmpty;

  public CrFragmentRegionsListBinding(@NonNull RelativeLayout rootView,
      @NonNull MainActivityDynamicHeader dynamicHeader, @NonNull ProgressBar pbLoading, @NonNull RecyclerView regionsList,
      @NonNull RelativeLayout searchBarWrapper, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.dynamicHeader = dynamicHeader;
    this.pbLoading = pbLoading;
    this.regionsList = regionsList;
    this.searchBarWrapper = searchBarWrapper;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrFragmentRegionsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent because addView is called on it; with false the
    // caller attaches getRoot itself.
    View root = inflater.inflate(R.layout.cr_fragment_regions_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentRegionsListBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so a break leaves it on the failing view; with pb_loading
    // absent, regions_list and the later lookups are skipped and the message names pb_loading.
    missingId: {
      id = R.id.dynamic_header;
      MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(rootView, id);
      if (dynamicHeader == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.regions_list;
      RecyclerView regionsList = ViewBindings.findChildViewById(rootView, id);
      if (regionsList == null) {
        break missingId;
      }

      id = R.id.search_bar_wrapper;
      RelativeLayout searchBarWrapper = ViewBindings.findChildViewById(rootView, id);
      if (searchBarWrapper == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The cast succeeds only when the layout's root is a RelativeLayout.
      return new CrFragmentRegionsListBinding((RelativeLayout) rootView, dynamicHeader, pbLoading, regionsList,
          searchBarWrapper, tvEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
