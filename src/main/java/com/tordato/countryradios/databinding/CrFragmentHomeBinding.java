package com.tordato.countryradios.databinding;

import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/**
 * Binding for the home screen. Every field is final and marked non-null, so all nine views must be
 * supplied when it is built.
 */
public final class CrFragmentHomeBinding implements ViewBinding {
  /**
   * Unlike the main activity binding, rootView is public here, so callers can read it directly as
   * well as through getRoot.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ProgressBar crHomeProgress;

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
   * This is a nested binding, not a view. Reach the search bar's views through its own fields, and
   * its root through getRoot.
   */
  @NonNull
  public final CrFragmentSearchPlaceholderBinding searchBar;

  @NonNull
  public final TextView tvError;

  public CrFragmentHomeBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar crHomeProgress, @NonNull TabLayout crHomeTabs,
      @NonNull RelativeLayout crHomeTabsContainer, @NonNull ViewPager2 crHomeViewPager,
      @NonNull ImageButton ibListingTypeGrid, @NonNull ImageButton ibListingTypeList,
      @NonNull CrFragmentSearchPlaceholderBinding searchBar, @NonNull TextView tvError) {
    this.rootView = rootView;
    this.crHomeProgress = crHomeProgress;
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

}
