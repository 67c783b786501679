/*
 * Binds the favourites reordering screen: a LinearLayout root holding cancel and save buttons and
 * a RecyclerView. inflate creates the layout and calls bind, which looks each child up by id and
 * passes the results straight to the constructor without a missing-view check. getRoot is the only
 * way to reach the root, which is private.
 */
package com.tordato.countryradios.databinding;

import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import com.tordato.countryradios.R;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;
import android.view.ViewGroup;
import android.view.View;
import android.view.LayoutInflater;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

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

  @NonNull
  public static CrFragmentReorderFavoritesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_fragment_reorder_favorites, parent, false);
    // A true flag requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentReorderFavoritesBinding bind(@NonNull View rootView) {
    // Each generic lookup result takes its type from the matching constructor parameter, such as
    // Button for cancel and RecyclerView for rv_list.
    return new CrFragmentReorderFavoritesBinding((LinearLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.cancel),
        ViewBindings.findChildViewById(rootView, R.id.rv_list),
        ViewBindings.findChildViewById(rootView, R.id.save));
  }
}
