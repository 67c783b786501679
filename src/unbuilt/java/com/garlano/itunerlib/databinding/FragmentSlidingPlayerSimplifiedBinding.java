/*
 * Binds the fragment_sliding_player_simplified layout, a RelativeLayout root with a close
 * ImageButton, a background ImageView and a player_detail subtree. The subtree's views are wrapped
 * in a nested FragmentSlidingPlayerDetailSimplifiedBinding. bind resolves the two direct views,
 * then the subtree root, and delegates that subtree to the nested bind, so one call checks the
 * whole player screen.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentSlidingPlayerSimplifiedBinding implements ViewBinding {

  private final RelativeLayout rootView;

  public final ImageButton ibSpIconClose;

  public final ImageView ivSpBlurredBg;

  /**
   * Nested binding for the player_detail subtree, holding that subtree's views, which are looked
   * up once during bind.
   */
  public final FragmentSlidingPlayerDetailSimplifiedBinding playerDetail;

  private FragmentSlidingPlayerSimplifiedBinding(RelativeLayout rootView,
      ImageButton ibSpIconClose, ImageView ivSpBlurredBg,
      FragmentSlidingPlayerDetailSimplifiedBinding playerDetail) {
    this.rootView = rootView;
    this.ibSpIconClose = ibSpIconClose;
    this.ivSpBlurredBg = ivSpBlurredBg;
    this.playerDetail = playerDetail;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSlidingPlayerSimplifiedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSlidingPlayerSimplifiedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_sliding_player_simplified, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSlidingPlayerSimplifiedBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.ib_sp_icon_close;
      ImageButton ibSpIconClose = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (ibSpIconClose == null) {
        break missingId;
      }

      id = R.id.iv_sp_blurred_bg;
      ImageView ivSpBlurredBg = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSpBlurredBg == null) {
        break missingId;
      }

      id = R.id.player_detail;
      // Fetched as a plain View because it is only handed to the nested bind, which does its own
      // casts; the subtree root must be a LinearLayout.
      View playerDetail = ViewBindings.findChildViewById(rootView, id);
      if (playerDetail == null) {
        break missingId;
      }
      // If a view inside the subtree is missing, the NullPointerException comes from the nested
      // bind and names that inner id, not player_detail. This outer bind does not catch it.
      FragmentSlidingPlayerDetailSimplifiedBinding binding_playerDetail = FragmentSlidingPlayerDetailSimplifiedBinding.bind(playerDetail);

      return new FragmentSlidingPlayerSimplifiedBinding((RelativeLayout) rootView, ibSpIconClose,
          ivSpBlurredBg, binding_playerDetail);
    }
    // Reached only by a break for one of the three direct lookups, so id names ib_sp_icon_close,
    // iv_sp_blurred_bg or player_detail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
