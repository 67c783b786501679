/*
 * Binds the views of activity_sliding_player_detail_simplified: inflate creates the layout and
 * hands its root to bind, which looks each child up by id and stores it in a public field. The
 * root must be a RelativeLayout. ActivitySlidingPlayerSimplifiedBinding reuses the same bind for
 * its player_detail child, so this binding also serves as a part of that larger layout. Callers
 * reach the views through these fields instead of calling findViewById again.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.ituner.ui.view.SquareImageView;
import com.tordato.countryradios.R;

/**
 * Every field is set once in the private constructor and never changes, so a binding stays tied to
 * the one view tree it was built from.
 */
public final class ActivitySlidingPlayerDetailSimplifiedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton ibSpAlarm;

  @NonNull
  public final ImageButton ibSpChromecast;

  @NonNull
  public final ImageButton ibSpDetailPlay;

  /**
   * Typed as a plain ImageView, not an ImageButton like its neighbours, so only ImageView methods
   * are available on it.
   */
  @NonNull
  public final ImageView ibSpDetailPlayWrapper;

  @NonNull
  public final ImageButton ibSpStationFavs;

  @NonNull
  public final ImageButton ibSpStationShare;

  @NonNull
  public final SquareImageView ivSpArtwork;

  @NonNull
  public final SquareImageView ivSpStation;

  @NonNull
  public final FrameLayout spinningAdContainer;

  @NonNull
  public final SeekBar sbPlayableProgress;

  @NonNull
  public final SeekBar sbVolume;

  @NonNull
  public final LinearLayout songInfoWrapper;

  @NonNull
  public final LinearLayout spRlProgressContainer;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvElapsed;

  @NonNull
  public final TextView tvSpDetailSongTitle;

  @NonNull
  public final TextView tvSpDetailSubtitle;

  @NonNull
  public final TextView tvSpDetailTitle;

  /**
   * Private, so instances come only from bind and the pairing of fields with ids lives in one
   * place; the arguments follow the field order.
   */
  private ActivitySlidingPlayerDetailSimplifiedBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton ibSpAlarm,
      @NonNull ImageButton ibSpChromecast,
      @NonNull ImageButton ibSpDetailPlay,
      @NonNull ImageView ibSpDetailPlayWrapper,
      @NonNull ImageButton ibSpStationFavs,
      @NonNull ImageButton ibSpStationShare,
      @NonNull SquareImageView ivSpArtwork,
      @NonNull SquareImageView ivSpStation,
      @NonNull FrameLayout spinningAdContainer,
      @NonNull SeekBar sbPlayableProgress,
      @NonNull SeekBar sbVolume,
      @NonNull LinearLayout songInfoWrapper,
      @NonNull LinearLayout spRlProgressContainer,
      @NonNull TextView tvDuration,
      @NonNull TextView tvElapsed,
      @NonNull TextView tvSpDetailSongTitle,
      @NonNull TextView tvSpDetailSubtitle,
      @NonNull TextView tvSpDetailTitle) {
    this.rootView = rootView;
    this.ibSpAlarm = ibSpAlarm;
    this.ibSpChromecast = ibSpChromecast;
    this.ibSpDetailPlay = ibSpDetailPlay;
    this.ibSpDetailPlayWrapper = ibSpDetailPlayWrapper;
    this.ibSpStationFavs = ibSpStationFavs;
    this.ibSpStationShare = ibSpStationShare;
    this.ivSpArtwork = ivSpArtwork;
    this.ivSpStation = ivSpStation;
    this.spinningAdContainer = spinningAdContainer;
    this.sbPlayableProgress = sbPlayableProgress;
    this.sbVolume = sbVolume;
    this.songInfoWrapper = songInfoWrapper;
    this.spRlProgressContainer = spRlProgressContainer;
    this.tvDuration = tvDuration;
    this.tvElapsed = tvElapsed;
    this.tvSpDetailSongTitle = tvSpDetailSongTitle;
    this.tvSpDetailSubtitle = tvSpDetailSubtitle;
    this.tvSpDetailTitle = tvSpDetailTitle;
  }

  /**
   * Returns the RelativeLayout that bind was given, which is what callers add to a container.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * There is no one-argument overload here, so callers always name the parent and whether to
   * attach.
   */
  @NonNull
  public static ActivitySlidingPlayerDetailSimplifiedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so LayoutInflater still gives the root layout
    // params from that parent; it is added only when attachToParent is set.
    View root = inflater.inflate(R.layout.activity_sliding_player_detail_simplified, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySlidingPlayerDetailSimplifiedBinding bind(@NonNull View rootView) {
    // The root is cast to RelativeLayout, and each child is found by id below it and cast to its
    // field's type; a view of another class under one of these ids throws ClassCastException here.
    return new ActivitySlidingPlayerDetailSimplifiedBinding((RelativeLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.ib_sp_alarm),
        ViewBindings.findChildViewById(rootView, R.id.ib_sp_chromecast),
        ViewBindings.findChildViewById(rootView, R.id.ib_sp_detail_play),
        ViewBindings.findChildViewById(rootView, R.id.ib_sp_detail_play_wrapper),
        ViewBindings.findChildViewById(rootView, R.id.ib_sp_station_favs),
        ViewBindings.findChildViewById(rootView, R.id.ib_sp_station_share),
        ViewBindings.findChildViewById(rootView, R.id.iv_sp_artwork),
        ViewBindings.findChildViewById(rootView, R.id.iv_sp_station),
        ViewBindings.findChildViewById(rootView, R.id.spinning_ad_container),
        ViewBindings.findChildViewById(rootView, R.id.sb_playable_progress),
        ViewBindings.findChildViewById(rootView, R.id.sb_volume),
        ViewBindings.findChildViewById(rootView, R.id.song_info_wrapper),
        ViewBindings.findChildViewById(rootView, R.id.sp_rl_progress_container),
        ViewBindings.findChildViewById(rootView, R.id.tv_duration),
        ViewBindings.findChildViewById(rootView, R.id.tv_elapsed),
        ViewBindings.findChildViewById(rootView, R.id.tv_sp_detail_song_title),
        ViewBindings.findChildViewById(rootView, R.id.tv_sp_detail_subtitle),
        ViewBindings.findChildViewById(rootView, R.id.tv_sp_detail_title));
  }
}
