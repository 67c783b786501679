/*
 * Holds the views of the podcasts screen: grid and list toggle buttons, a loading bar, the podcast
 * RecyclerView, a nested search bar binding and an empty-state text, all under a RelativeLayout
 * root. It has no inflate or bind, so the creator must look up the views and build the nested
 * CrFragmentSearchPlaceholderBinding before calling the constructor.
 */
package com.tordato.countryradios.databinding;

import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class CrFragmentPodcastsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageButton ibListingTypeGrid;

  @NonNull
  public final ImageButton ibListingTypeList;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvPodcasts;

  /**
   * Nested binding, whose own bind is where the search bar's children are checked.
   */
  @NonNull
  public final CrFragmentSearchPlaceholderBinding searchBar;

  @NonNull
  public final TextView tvEmpty;

  public CrFragmentPodcastsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton ibListingTypeGrid, @NonNull ImageButton ibListingTypeList,
      @NonNull ProgressBar pbLoading, @NonNull RecyclerView rvPodcasts,
      @NonNull CrFragmentSearchPlaceholderBinding searchBar, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.ibListingTypeGrid = ibListingTypeGrid;
    this.ibListingTypeList = ibListingTypeList;
    this.pbLoading = pbLoading;
    this.rvPodcasts = rvPodcasts;
    this.searchBar = searchBar;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

}
