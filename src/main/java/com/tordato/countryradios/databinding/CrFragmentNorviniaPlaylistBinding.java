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

/**
 * Holds the views of the playlist screen, with a RelativeLayout as the root.
 */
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

  /**
   * Views arrive already found. This class does no lookup or null check of its own.
   */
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
   * Returns the RelativeLayout passed to the constructor, typed concretely so callers need no
   * cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }
}
