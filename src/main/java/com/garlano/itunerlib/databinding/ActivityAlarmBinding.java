/*
 * Binds the alarm screen layout's views to typed fields. The inflate methods build the view tree
 * from the layout and pass its root to bind. bind looks up each required child by ID and builds
 * the holder. A missing child ends the lookup at the first absent ID and throws an exception
 * naming that resource, so a caller gets either a binding with every field set or no binding at
 * all. getRoot returns the root cast to FrameLayout.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.ituner.ui.view.RoundedCornersRelative;
import com.garlano.itunerlib.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances are created only through bind, which the inflate methods also use, so every public
 * field refers to a view found under the same root.
 */
public final class ActivityAlarmBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnDismissAlarm;

  @NonNull
  public final Button btnKeepPlaying;

  @NonNull
  public final Button btnSnoozeAlarm;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final RoundedCornersRelative ivIconWrapper;

  @NonNull
  public final ImageView ivSpBlurredBg;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private ActivityAlarmBinding(@NonNull FrameLayout rootView, @NonNull Button btnDismissAlarm,
      @NonNull Button btnKeepPlaying, @NonNull Button btnSnoozeAlarm, @NonNull ImageView ivIcon,
      @NonNull RoundedCornersRelative ivIconWrapper, @NonNull ImageView ivSpBlurredBg,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDismissAlarm = btnDismissAlarm;
    this.btnKeepPlaying = btnKeepPlaying;
    this.btnSnoozeAlarm = btnSnoozeAlarm;
    this.ivIcon = ivIcon;
    this.ivIconWrapper = ivIconWrapper;
    this.ivSpBlurredBg = ivSpBlurredBg;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, because inflating with attach set to true returns the parent
    // rather than the layout root, and bind needs the layout root; attaching is done separately
    // just below.
    View root = inflater.inflate(R.layout.activity_alarm, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this call fails with a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so breaking out of this block leaves id set
    // to the first view that was not found; later IDs are never checked.
    missingId: {
      id = R.id.btn_dismiss_alarm;
      Button btnDismissAlarm = ViewBindings.findChildViewById(rootView, id);
      if (btnDismissAlarm == null) {
        break missingId;
      }

      id = R.id.btn_keep_playing;
      Button btnKeepPlaying = ViewBindings.findChildViewById(rootView, id);
      if (btnKeepPlaying == null) {
        break missingId;
      }

      id = R.id.btn_snooze_alarm;
      Button btnSnoozeAlarm = ViewBindings.findChildViewById(rootView, id);
      if (btnSnoozeAlarm == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_icon_wrapper;
      RoundedCornersRelative ivIconWrapper = ViewBindings.findChildViewById(rootView, id);
      if (ivIconWrapper == null) {
        break missingId;
      }

      id = R.id.iv_sp_blurred_bg;
      ImageView ivSpBlurredBg = ViewBindings.findChildViewById(rootView, id);
      if (ivSpBlurredBg == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a FrameLayout; any other root type
      // throws ClassCastException.
      return new ActivityAlarmBinding((FrameLayout) rootView, btnDismissAlarm, btnKeepPlaying,
          btnSnoozeAlarm, ivIcon, ivIconWrapper, ivSpBlurredBg, tvSubtitle, tvTitle);
    }
    // The numeric ID is turned into its full resource name in the form package:id/entry, so the
    // message names the absent view, e.g. one ending in tv_title when that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
