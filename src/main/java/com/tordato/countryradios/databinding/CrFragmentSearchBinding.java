package com.tordato.countryradios.databinding;

import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the search screen. Unlike the other screens, it holds the search field and back
 * button directly instead of through a nested placeholder binding.
 */
public final class CrFragmentSearchBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * The podcast and station lists have separate FrameLayout containers, so each can be shown,
   * hidden or filled independently of the other.
   */
  @NonNull
  public final FrameLayout crSearchListPodcasts;

  @NonNull
  public final FrameLayout crSearchListStations;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageButton ibBack;

  @NonNull
  public final ImageButton ibListingTypeGrid;

  @NonNull
  public final ImageButton ibListingTypeList;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final FrameLayout searchButtonsWrapper;

  public CrFragmentSearchBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout crSearchListPodcasts, @NonNull FrameLayout crSearchListStations,
      @NonNull EditText etSearch, @NonNull ImageButton ibBack,
      @NonNull ImageButton ibListingTypeGrid, @NonNull ImageButton ibListingTypeList,
      @NonNull ProgressBar pbLoading, @NonNull FrameLayout searchButtonsWrapper) {
    this.rootView = rootView;
    this.crSearchListPodcasts = crSearchListPodcasts;
    this.crSearchListStations = crSearchListStations;
    this.etSearch = etSearch;
    this.ibBack = ibBack;
    this.ibListingTypeGrid = ibListingTypeGrid;
    this.ibListingTypeList = ibListingTypeList;
    this.pbLoading = pbLoading;
    this.searchButtonsWrapper = searchButtonsWrapper;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

}
