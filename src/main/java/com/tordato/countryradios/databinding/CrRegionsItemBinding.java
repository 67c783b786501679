/*
 * Holds a region row's views: a ConstraintLayout root with a title text and a station count text.
 * With no inflate or bind here, the creator supplies all three views, and getRoot returns the root
 * unchanged.
 */
package com.tordato.countryradios.databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CrRegionsItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView regionStationsCount;

  @NonNull
  public final TextView regionTitle;

  public CrRegionsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView regionStationsCount, @NonNull TextView regionTitle) {
    this.rootView = rootView;
    this.regionStationsCount = regionStationsCount;
    this.regionTitle = regionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

}
