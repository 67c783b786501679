package com.tordato.countryradios.databinding;

import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Binding for the reorder-favourites screen. The root stays private and can be reached only
 * through getRoot, which returns it typed as LinearLayout.
 */
public final class CrFragmentReorderFavoritesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final Button save;

  public CrFragmentReorderFavoritesBinding(@NonNull LinearLayout rootView,
      @NonNull Button cancel, @NonNull RecyclerView rvList, @NonNull Button save) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.rvList = rvList;
    this.save = save;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

}
