/*
 * Inflates or wraps the sleep_timer_preference layout and holds its LinearLayout root plus three
 * required children: two TextViews and an ImageButton. Both inflate overloads route through bind,
 * which looks each child up by ID in order. If any child is missing, bind throws and names the
 * first absent ID. The references are public final fields, fixed for the binding's life.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.radios.gb.R;

/**
 * Holds the views of sleep_timer_preference: the duration, the stop time and the start/stop button.
 */
public final class SleepTimerPreferenceBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView stoppingAt;

  @NonNull
  public final ImageButton toggleButton;

  private SleepTimerPreferenceBinding(@NonNull LinearLayout rootView, @NonNull TextView durationText, @NonNull TextView stoppingAt, @NonNull ImageButton toggleButton) {
    this.rootView = rootView;
    this.durationText = durationText;
    this.stoppingAt = stoppingAt;
    this.toggleButton = toggleButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SleepTimerPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes do not become layout params until a
    // container adds the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SleepTimerPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sleep_timer_preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SleepTimerPreferenceBinding bind(@NonNull View rootView) {
    // id is updated before every lookup, so on a break it holds exactly the ID that returned null,
    // which the message below reports.
    int id;
    missingId: {
      id = R.id.duration_text;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.stopping_at;
      TextView stoppingAt = ViewBindings.findChildViewById(rootView, id);
      if (stoppingAt == null) {
        break missingId;
      }

      id = R.id.toggle_button;
      ImageButton toggleButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a LinearLayout; a different root type
      // throws ClassCastException even when all three children exist.
      return new SleepTimerPreferenceBinding((LinearLayout) rootView, durationText, stoppingAt, toggleButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
