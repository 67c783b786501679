/*
 * Holds the views of the stations screen: grid and list toggles with their wrapper frame, a
 * loading bar, a region spinner with a separate frame, the stations RecyclerView, a nested search
 * bar binding and an empty-state text, under a RelativeLayout root. No inflate or bind method
 * exists here, so the creator finds each view and builds the nested search binding before calling
 * the constructor; the fields are final and never reassigned.
 */
package com.tordato.countryradios.databinding;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

public final class CrFragmentStationsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageButton ibListingTypeGrid;

  @NonNull
  public final ImageButton ibListingTypeList;

  @NonNull
  public final FrameLayout listButtonsWrapper;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final Spinner regionSpinner;

  @NonNull
  public final FrameLayout regionsWrapper;

  @NonNull
  public final RecyclerView rvRadiosList;

  /**
   * Its own bind is where the search bar's children are checked.
   */
  @NonNull
  public final CrFragmentSearchPlaceholderBinding searchBar;

  @NonNull
  public final TextView tvEmpty;

  public CrFragmentStationsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton ibListingTypeGrid, @NonNull ImageButton ibListingTypeList,
      @NonNull FrameLayout listButtonsWrapper, @NonNull ProgressBar pbLoading,
      @NonNull Spinner regionSpinner, @NonNull FrameLayout regionsWrapper,
      @NonNull RecyclerView rvRadiosList, @NonNull CrFragmentSearchPlaceholderBinding searchBar,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.ibListingTypeGrid = ibListingTypeGrid;
    this.ibListingTypeList = ibListingTypeList;
    this.listButtonsWrapper = listButtonsWrapper;
    this.pbLoading = pbLoading;
    this.regionSpinner = regionSpinner;
    this.regionsWrapper = regionsWrapper;
    this.rvRadiosList = rvRadiosList;
    this.searchBar = searchBar;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

}
