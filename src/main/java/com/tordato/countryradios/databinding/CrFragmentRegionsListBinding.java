package com.tordato.countryradios.databinding;

import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the regions list. It has no nested search binding, only the wrapper layout.
 */
public final class CrFragmentRegionsListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView regionsList;

  /**
   * Exposed only as a RelativeLayout. Nothing inside it has its own field here.
   */
  @NonNull
  public final RelativeLayout searchBarWrapper;

  @NonNull
  public final TextView tvEmpty;

  public CrFragmentRegionsListBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar pbLoading, @NonNull RecyclerView regionsList,
      @NonNull RelativeLayout searchBarWrapper, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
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

}
