/*
 * Binds the home screen layout to typed view fields. inflate builds the layout and hands the root
 * to bind, which looks up nine children in a fixed order and stops at the first one missing,
 * reporting its resource name in a NullPointerException. The search bar child is wrapped in its
 * own CrFragmentSearchPlaceholderBinding, so its inner views are checked too. Once built, the
 * fields never change, and getRoot returns the same RelativeLayout that bind cast and passed in.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;
import com.tordato.radios.gb.R;

public final class CrFragmentHomeBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ProgressBar crHomeProgress;

  @NonNull
  public final MainActivityDynamicHeader dynamicHeader;

  @NonNull
  public final TabLayout crHomeTabs;

  @NonNull
  public final RelativeLayout crHomeTabsContainer;

  @NonNull
  public final ViewPager2 crHomeViewPager;

  @NonNull
  public final ImageButton ibListingTypeGrid;

  @NonNull
  public final ImageButton ibListingTypeList;

  /**
   * Nested binding for the included search bar, built by bind from the view with id search_bar
   * rather than held as a plain view reference.
   */
  @NonNull
  public final CrFragmentSearchPlaceholderBinding searchBar;

  @NonNull
  public final TextView tvError;

  public CrFragmentHomeBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar crHomeProgress, @NonNull MainActivityDynamicHeader dynamicHeader,
      @NonNull TabLayout crHomeTabs,
      @NonNull RelativeLayout crHomeTabsContainer, @NonNull ViewPager2 crHomeViewPager,
      @NonNull ImageButton ibListingTypeGrid, @NonNull ImageButton ibListingTypeList,
      @NonNull CrFragmentSearchPlaceholderBinding searchBar, @NonNull TextView tvError) {
    this.rootView = rootView;
    this.crHomeProgress = crHomeProgress;
    this.dynamicHeader = dynamicHeader;
    this.crHomeTabs = crHomeTabs;
    this.crHomeTabsContainer = crHomeTabsContainer;
    this.crHomeViewPager = crHomeViewPager;
    this.ibListingTypeGrid = ibListingTypeGrid;
    this.ibListingTypeList = ibListingTypeList;
    this.searchBar = searchBar;
    this.tvError = tvError;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrFragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params from it, but attaching is left to the
    // next step; attachToParent true needs a non-null parent, since addView is called on it
    // directly.
    View root = inflater.inflate(R.layout.cr_fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentHomeBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so when a lookup returns null and the block is
    // left, id still names the view that failed; for example a missing tv_error leaves id at
    // R.id.tv_error.
    missingId: {
      id = R.id.cr_home_progress;
      ProgressBar crHomeProgress = ViewBindings.findChildViewById(rootView, id);
      if (crHomeProgress == null) {
        break missingId;
      }

      id = R.id.dynamic_header;
      MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(rootView, id);
      if (dynamicHeader == null) {
        break missingId;
      }

      id = R.id.cr_home_tabs;
      TabLayout crHomeTabs = ViewBindings.findChildViewById(rootView, id);
      if (crHomeTabs == null) {
        break missingId;
      }

      id = R.id.cr_home_tabs_container;
      RelativeLayout crHomeTabsContainer = ViewBindings.findChildViewById(rootView, id);
      if (crHomeTabsContainer == null) {
        break missingId;
      }

      id = R.id.cr_home_view_pager;
      ViewPager2 crHomeViewPager = ViewBindings.findChildViewById(rootView, id);
      if (crHomeViewPager == null) {
        break missingId;
      }

      id = R.id.ib_listing_type_grid;
      ImageButton ibListingTypeGrid = ViewBindings.findChildViewById(rootView, id);
      if (ibListingTypeGrid == null) {
        break missingId;
      }

      id = R.id.ib_listing_type_list;
      ImageButton ibListingTypeList = ViewBindings.findChildViewById(rootView, id);
      if (ibListingTypeList == null) {
        break missingId;
      }

      id = R.id.search_bar;
      View searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }
      // Any error inside the nested bind propagates from here, before tv_error is looked up, so a
      // search bar missing its own children throws with that child's id instead.
      CrFragmentSearchPlaceholderBinding binding_searchBar = CrFragmentSearchPlaceholderBinding.bind(searchBar);

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so binding a layout whose root is another type fails
      // with ClassCastException after all lookups have succeeded.
      return new CrFragmentHomeBinding((RelativeLayout) rootView, crHomeProgress, dynamicHeader, crHomeTabs,
          crHomeTabsContainer, crHomeViewPager, ibListingTypeGrid, ibListingTypeList,
          binding_searchBar, tvError);
    }
    // getResourceName gives the package:type/entry form, so the message reads like Missing
    // required view with ID: <package>:id/tv_error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
