/*
 * Holds typed references to a list item's views under a SquareRelativeLayout root: an ImageButton
 * named ibIconFav, a square icon, subtitle and title texts, and a further View. It offers only a
 * constructor and getRoot, so the caller must find each view and pass it in.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garlano.ituner.ui.view.SquareImageView;
import com.garlano.ituner.ui.view.SquareRelativeLayout;

public final class VBestListItemBinding implements ViewBinding {
  @NonNull
  public final SquareRelativeLayout rootView;

  @NonNull
  public final ImageButton ibIconFav;

  @NonNull
  public final SquareImageView ivIcon;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View view;

  /**
   * Stores each argument as given and performs no lookup of its own.
   */
  public VBestListItemBinding(@NonNull SquareRelativeLayout rootView,
      @NonNull ImageButton ibIconFav, @NonNull SquareImageView ivIcon, @NonNull TextView tvSubtitle,
      @NonNull TextView tvTitle, @NonNull View view) {
    this.rootView = rootView;
    this.ibIconFav = ibIconFav;
    this.ivIcon = ivIcon;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
    this.view = view;
  }

  /**
   * Returns the root with its own type, so callers need no cast.
   */
  @Override
  @NonNull
  public SquareRelativeLayout getRoot() {
    return rootView;
  }
}
