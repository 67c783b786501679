/*
 * Binds the mini_player_2026 layout, a LinearLayout root with eleven child views, among them two
 * LottieAnimationView instances and two views held only as View. inflate hands the root to bind,
 * which looks up every id in one constructor call. The field names differ from the ids: for
 * example, mini_player_open fills playerButton, so each lookup is matched to its field only by
 * argument position.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.tordato.countryradios.R;

/**
 * Holds the mini player's artwork, title and subtitle texts, buttons and animation views.
 */
public final class MiniPlayer2026Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView artworkView;

  @NonNull
  public final LottieAnimationView equalizerView;

  @NonNull
  public final ImageButton favoriteButton;

  /**
   * Typed as View, so whatever class the layout uses for mini_player_error is accepted without a
   * narrower cast.
   */
  @NonNull
  public final View groupPlayerError;

  @NonNull
  public final LottieAnimationView loadingView;

  @NonNull
  public final ImageButton locationButton;

  @NonNull
  public final ImageButton playPauseButton;

  /**
   * Filled from the mini_player_open id; as a plain View it accepts any view class.
   */
  @NonNull
  public final View playerButton;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImageButton upgradeButton;

  private MiniPlayer2026Binding(@NonNull LinearLayout rootView, @NonNull ImageView artworkView,
      @NonNull LottieAnimationView equalizerView, @NonNull ImageButton favoriteButton,
      @NonNull View groupPlayerError, @NonNull LottieAnimationView loadingView,
      @NonNull ImageButton locationButton, @NonNull ImageButton playPauseButton,
      @NonNull View playerButton, @NonNull TextView subtitleView, @NonNull TextView titleView,
      @NonNull ImageButton upgradeButton) {
    this.rootView = rootView;
    this.artworkView = artworkView;
    this.equalizerView = equalizerView;
    this.favoriteButton = favoriteButton;
    this.groupPlayerError = groupPlayerError;
    this.loadingView = loadingView;
    this.locationButton = locationButton;
    this.playPauseButton = playPauseButton;
    this.playerButton = playerButton;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
    this.upgradeButton = upgradeButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The only overload; attach is passed to inflate as false so that it returns the root itself,
   * and addView needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static MiniPlayer2026Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mini_player_2026, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MiniPlayer2026Binding bind(@NonNull View rootView) {
    // Each lookup result goes straight into the constructor, without the per-id check and named
    // error used by the other bindings. The lookups must stay in the constructor's parameter
    // order. Each result is cast to its parameter's type, so a view of the wrong class under an id
    // throws ClassCastException, and a root that is not a LinearLayout fails on the cast.
    return new MiniPlayer2026Binding((LinearLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.mini_player_artwork),
        ViewBindings.findChildViewById(rootView, R.id.mini_player_equalizer),
        ViewBindings.findChildViewById(rootView, R.id.mini_player_favorite),
        ViewBindings.findChildViewById(rootView, R.id.mini_player_error),
        ViewBindings.findChildViewById(rootView, R.id.mini_player_loading),
        ViewBindings.findChildViewById(rootView, R.id.mini_player_location),
        ViewBindings.findChildViewById(rootView, R.id.mini_player_play_pause),
        ViewBindings.findChildViewById(rootView, R.id.mini_player_open),
        ViewBindings.findChildViewById(rootView, R.id.mini_player_subtitle),
        ViewBindings.findChildViewById(rootView, R.id.mini_player_title),
        ViewBindings.findChildViewById(rootView, R.id.mini_player_upgrade));
  }
}
