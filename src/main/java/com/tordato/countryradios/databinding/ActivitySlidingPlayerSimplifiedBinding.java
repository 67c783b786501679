/*
 * Binds activity_sliding_player_simplified: its close button, blurred background, two clocks and,
 * as a nested binding, the detail part of the player. bind looks each view up under the
 * RelativeLayout root and builds the nested binding from the player_detail child before it calls
 * the private constructor.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

public final class ActivitySlidingPlayerSimplifiedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextClock invisibleClock;

  @NonNull
  public final TextView realClock;

  @NonNull
  public final ImageButton ibSpIconClose;

  @NonNull
  public final ImageView ivSpBlurredBg;

  /**
   * A whole binding rather than a view, so the detail views are reached as
   * playerDetail.tvSpDetailTitle and so on.
   */
  @NonNull
  public final ActivitySlidingPlayerDetailSimplifiedBinding playerDetail;

  private ActivitySlidingPlayerSimplifiedBinding(@NonNull RelativeLayout rootView,
      @NonNull TextClock invisibleClock, @NonNull TextView realClock,
      @NonNull ImageButton ibSpIconClose, @NonNull ImageView ivSpBlurredBg,
      @NonNull ActivitySlidingPlayerDetailSimplifiedBinding playerDetail) {
    this.rootView = rootView;
    this.invisibleClock = invisibleClock;
    this.realClock = realClock;
    this.ibSpIconClose = ibSpIconClose;
    this.ivSpBlurredBg = ivSpBlurredBg;
    this.playerDetail = playerDetail;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Creates a detached tree: with no parent, the root gets no layout params until it is added
   * somewhere.
   */
  @NonNull
  public static ActivitySlidingPlayerSimplifiedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySlidingPlayerSimplifiedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_sliding_player_simplified, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySlidingPlayerSimplifiedBinding bind(@NonNull View rootView) {
    // The player_detail child goes to the detail binding's bind, which casts it to RelativeLayout
    // and looks the detail views up beneath it, so that child must be a RelativeLayout.
    return new ActivitySlidingPlayerSimplifiedBinding((RelativeLayout) rootView,
        ViewBindings.findChildViewById(rootView, R.id.invisible_clock),
        ViewBindings.findChildViewById(rootView, R.id.real_clock),
        ViewBindings.findChildViewById(rootView, R.id.ib_sp_icon_close),
        ViewBindings.findChildViewById(rootView, R.id.iv_sp_blurred_bg),
        ActivitySlidingPlayerDetailSimplifiedBinding.bind(
            ViewBindings.findChildViewById(rootView, R.id.player_detail)));
  }
}
