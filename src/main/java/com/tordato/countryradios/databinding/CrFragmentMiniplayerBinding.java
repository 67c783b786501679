/*
 * Holds the views of the mini player: a FrameLayout root, an inner player frame, four image
 * buttons, the ImageView ibIconPlayWrapper, and title and subtitle texts. There is no inflate or
 * bind here, so the creator supplies every view, and all fields stay fixed once set.
 */
package com.tordato.countryradios.databinding;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class CrFragmentMiniplayerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout crPlayer;

  @NonNull
  public final ImageButton ibIconFav;

  @NonNull
  public final ImageButton ibIconMore;

  @NonNull
  public final ImageButton ibIconPlay;

  /**
   * Declared as ImageView, not ImageButton like the neighbouring fields, so code reaching it
   * through this field gets only ImageView methods.
   */
  @NonNull
  public final ImageView ibIconPlayWrapper;

  @NonNull
  public final ImageButton ibIconPro;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  public CrFragmentMiniplayerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout crPlayer, @NonNull ImageButton ibIconFav,
      @NonNull ImageButton ibIconMore, @NonNull ImageButton ibIconPlay,
      @NonNull ImageView ibIconPlayWrapper, @NonNull ImageButton ibIconPro,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.crPlayer = crPlayer;
    this.ibIconFav = ibIconFav;
    this.ibIconMore = ibIconMore;
    this.ibIconPlay = ibIconPlay;
    this.ibIconPlayWrapper = ibIconPlayWrapper;
    this.ibIconPro = ibIconPro;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

}
