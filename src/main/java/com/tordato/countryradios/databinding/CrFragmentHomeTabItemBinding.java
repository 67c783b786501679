/*
 * Binds the page of a home tab, a loading indicator, a list and an empty-state text under a
 * RelativeLayout root. inflate both inflates and binds, checking the three children in order and
 * throwing a NullPointerException with the resource name of the first one missing; it never
 * attaches the result to the parent. A second constructor accepts an ImageView in the first child
 * slot, which is why pbLoading is typed as View.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.tordato.radios.gb.R;

import androidx.viewbinding.ViewBindings;

public final class CrFragmentHomeTabItemBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * The loading indicator of the tab page, or the icon of a news topic row (cr_item_norvinia_preference, which
   * shares this binding): callers cast to the type of the constructor used.
   */
  @NonNull
  public final View pbLoading;

  @NonNull
  public final RecyclerView rvList;

  @NonNull
  public final TextView tvEmpty;

  public CrFragmentHomeTabItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar pbLoading, @NonNull RecyclerView rvList, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.pbLoading = pbLoading;
    this.rvList = rvList;
    this.tvEmpty = tvEmpty;
  }

  /**
   * Variant of a news topic row: its icon, its keys list and its name.
   */
  public CrFragmentHomeTabItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView pbLoading, @NonNull RecyclerView rvList, @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.pbLoading = pbLoading;
    this.rvList = rvList;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrFragmentHomeTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Inflated with attachToRoot false and there is no flag to attach, so the caller adds getRoot
    // to a container itself; parent may be null.
    View root = inflater.inflate(R.layout.cr_fragment_home_tab_item, parent, false);
    int id;
    missingId: {
      id = R.id.pb_loading;
      // The lookup asks for a ProgressBar, so this path always uses the ProgressBar constructor
      // and pbLoading can be cast back to ProgressBar.
      ProgressBar pbLoading = ViewBindings.findChildViewById(root, id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(root, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(root, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // Casting the root fails if the layout root is not a RelativeLayout.
      return new CrFragmentHomeTabItemBinding((RelativeLayout) root, pbLoading, rvList, tvEmpty);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
