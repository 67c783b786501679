/*
 * Inflates or wraps the preference_sleep_timer_dialog layout and holds typed references to its
 * LinearLayout root and two required children, a TextView and a NumberPicker. Both inflate
 * overloads end in bind. bind looks each child up by ID and builds the binding only when both are
 * found; otherwise it throws, naming the missing ID.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.radios.gb.R;

/**
 * Holds the views of preference_sleep_timer_dialog: the minutes picker and its label.
 */
public final class PreferenceSleepTimerDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView minutesLabel;

  @NonNull
  public final NumberPicker number;

  private PreferenceSleepTimerDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView minutesLabel, @NonNull NumberPicker number) {
    this.rootView = rootView;
    this.minutesLabel = minutesLabel;
    this.number = number;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreferenceSleepTimerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceSleepTimerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout_ attributes become layout params. Attaching
    // stays false so bind gets the inflated root; attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.preference_sleep_timer_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceSleepTimerDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.minutes_label;
      TextView minutesLabel = ViewBindings.findChildViewById(rootView, id);
      if (minutesLabel == null) {
        break missingId;
      }

      id = R.id.number;
      NumberPicker number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      return new PreferenceSleepTimerDialogBinding((LinearLayout) rootView, minutesLabel, number);
    }
    // If both children are missing, id still holds minutes_label, because the block breaks at the
    // first failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
