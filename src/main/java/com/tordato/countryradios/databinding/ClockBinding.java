/*
 * Holds typed references to a clock layout whose root is a FrameLayout containing a TextClock and
 * an AppCompatTextView, and builds them from an already inflated view through bind. bind looks up
 * each child in turn and either returns a complete binding or throws, so a caller never receives a
 * partly filled one.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextClock;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

public final class ClockBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextClock clock;

  @NonNull
  public final AppCompatTextView label;

  public ClockBinding(@NonNull FrameLayout rootView, @NonNull TextClock clock,
      @NonNull AppCompatTextView label) {
    this.rootView = rootView;
    this.clock = clock;
    this.label = label;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClockBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.q1;
      TextClock clock = ViewBindings.findChildViewById(rootView, id);
      if (clock == null) {
        break missingId;
      }

      id = R.id.J2;
      AppCompatTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new ClockBinding((FrameLayout) rootView, clock, label);
    }
    // Reached only by a break, so id still holds the lookup that failed; if both children are
    // absent, only R.id.q1 is named because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
