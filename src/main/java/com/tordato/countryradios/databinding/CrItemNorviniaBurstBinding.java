package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.garlano.ituner.ui.view.SquareImageView;
import com.garlano.ituner.ui.view.SquareRelativeLayout;

/**
 * Fields are typed Object so the two constructors can store different view types. Callers must
 * cast to the types of the constructor that was used.
 */
public final class CrItemNorviniaBurstBinding implements ViewBinding {
  @NonNull
  public final Object rootView;

  @NonNull
  public final Object burstIcon;

  @NonNull
  public final Object burstPlaying;

  @NonNull
  public final TextView burstTimestamp;

  @NonNull
  public final Object burstTitle;

  /**
   * Variant with a ConstraintLayout root and image views.
   */
  public CrItemNorviniaBurstBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView icon, @NonNull ImageView playing, @NonNull TextView timestamp,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.burstIcon = icon;
    this.burstPlaying = playing;
    this.burstTimestamp = timestamp;
    this.burstTitle = title;
  }

  /**
   * Variant with a square root, an ImageButton icon and a title of any View type.
   */
  public CrItemNorviniaBurstBinding(@NonNull SquareRelativeLayout rootView,
      @NonNull ImageButton icon, @NonNull SquareImageView playing, @NonNull TextView timestamp,
      @NonNull View title) {
    this.rootView = rootView;
    this.burstIcon = icon;
    this.burstPlaying = playing;
    this.burstTimestamp = timestamp;
    this.burstTitle = title;
  }

  /**
   * Both constructors store a View here, so this cast holds.
   */
  @Override
  @NonNull
  public View getRoot() {
    return (View) rootView;
  }
}
