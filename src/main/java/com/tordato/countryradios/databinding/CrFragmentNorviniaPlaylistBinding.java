/*
 * Holds typed references to the views of a playlist screen layout, so callers reach them without
 * repeated lookups. bind takes an already-inflated root and finds seven children by resource id in
 * a fixed order. It builds the binding only when all seven are found. The first missing view stops
 * the search and is reported by its resource name in a NullPointerException. The top-area
 * LinearLayout must exist and is passed to the constructor, but no field keeps it.
 */
package com.tordato.countryradios.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.View;
import com.tordato.radios.gb.R;

public final class CrFragmentNorviniaPlaylistBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView ivPlaylistIcon;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView rvBursts;

  @NonNull
  public final RecyclerView rvKeywords;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvMessage;

  public CrFragmentNorviniaPlaylistBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout linTopArea, @NonNull ImageView ivPlaylistIcon,
      @NonNull ProgressBar pbLoading, @NonNull RecyclerView rvBursts,
      @NonNull RecyclerView rvKeywords, @NonNull Toolbar toolbar, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.ivPlaylistIcon = ivPlaylistIcon;
    this.pbLoading = pbLoading;
    this.rvBursts = rvBursts;
    this.rvKeywords = rvKeywords;
    this.toolbar = toolbar;
    this.tvMessage = tvMessage;
  }

  /**
   * Returns the same root view that bind was given.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrFragmentNorviniaPlaylistBinding bind(@NonNull View rootView) {
    int id;
    // id names the first view not found.
    missingId: {
      id = R.id.lin_top_area;
      LinearLayout linTopArea = ViewBindings.findChildViewById(rootView, id);
      if (linTopArea == null) {
        break missingId;
      }
      id = R.id.iv_playlist_icon;
      ImageView ivPlaylistIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivPlaylistIcon == null) {
        break missingId;
      }
      id = R.id.pb_loading;
      ProgressBar pbLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbLoading == null) {
        break missingId;
      }
      id = R.id.rv_bursts;
      RecyclerView rvBursts = ViewBindings.findChildViewById(rootView, id);
      if (rvBursts == null) {
        break missingId;
      }
      id = R.id.rv_keywords;
      RecyclerView rvKeywords = ViewBindings.findChildViewById(rootView, id);
      if (rvKeywords == null) {
        break missingId;
      }
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }
      // Reached only when every lookup succeeded; the cast throws ClassCastException if the root
      // is not a RelativeLayout.
      return new CrFragmentNorviniaPlaylistBinding((RelativeLayout) rootView, linTopArea, ivPlaylistIcon, pbLoading,
          rvBursts, rvKeywords, toolbar, tvMessage);
    }
    // Turns the failing numeric id into its full resource name, in package:id/entry form, so the
    // exception message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
