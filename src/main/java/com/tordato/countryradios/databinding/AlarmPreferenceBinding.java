/*
 * Looks up the alarm preference row's views once and keeps them as public final fields. inflate
 * creates alarm_preference and hands the root to bind, which checks each required child in turn
 * inside a labeled block. The first missing child breaks out of the block and becomes a
 * NullPointerException naming its resource id. The root itself must be a LinearLayout.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.SwitchCompat;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.radios.gb.R;

/**
 * Holds the views of alarm_preference: the alarm switch, its time and the seven weekday toggles.
 */
public final class AlarmPreferenceBinding implements ViewBinding {
  /**
   * Public, so callers can read the root directly as well as through getRoot.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final SwitchCompat alarmSwitch;

  @NonNull
  public final ToggleButton monday;

  @NonNull
  public final ToggleButton tuesday;

  @NonNull
  public final ToggleButton wednesday;

  @NonNull
  public final ToggleButton thursday;

  @NonNull
  public final ToggleButton friday;

  @NonNull
  public final ToggleButton saturday;

  @NonNull
  public final ToggleButton sunday;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final LinearLayout weekdays;

  /**
   * Private; only bind calls it, after every view has been found non-null.
   */
  private AlarmPreferenceBinding(@NonNull LinearLayout rootView, @NonNull SwitchCompat alarmSwitch, @NonNull ToggleButton monday, @NonNull ToggleButton tuesday, @NonNull ToggleButton wednesday, @NonNull ToggleButton thursday, @NonNull ToggleButton friday, @NonNull ToggleButton saturday, @NonNull ToggleButton sunday, @NonNull TextView timeText, @NonNull LinearLayout weekdays) {
    this.rootView = rootView;
    this.alarmSwitch = alarmSwitch;
    this.monday = monday;
    this.tuesday = tuesday;
    this.wednesday = wednesday;
    this.thursday = thursday;
    this.friday = friday;
    this.saturday = saturday;
    this.sunday = sunday;
    this.timeText = timeText;
    this.weekdays = weekdays;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload with no parent and no attaching, so the root's layout params from the XML
   * are not applied until it is added somewhere.
   */
  @NonNull
  public static AlarmPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlarmPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.alarm_preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmPreferenceBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was missing.
    int id;
    // Each lookup runs in field order; any null breaks out of this block to the throw below and
    // skips the constructor.
    missingId: {
      id = R.id.alarm_switch;
      SwitchCompat alarmSwitch = ViewBindings.findChildViewById(rootView, id);
      if (alarmSwitch == null) {
        break missingId;
      }

      id = R.id.monday;
      ToggleButton monday = ViewBindings.findChildViewById(rootView, id);
      if (monday == null) {
        break missingId;
      }

      id = R.id.tuesday;
      ToggleButton tuesday = ViewBindings.findChildViewById(rootView, id);
      if (tuesday == null) {
        break missingId;
      }

      id = R.id.wednesday;
      ToggleButton wednesday = ViewBindings.findChildViewById(rootView, id);
      if (wednesday == null) {
        break missingId;
      }

      id = R.id.thursday;
      ToggleButton thursday = ViewBindings.findChildViewById(rootView, id);
      if (thursday == null) {
        break missingId;
      }

      id = R.id.friday;
      ToggleButton friday = ViewBindings.findChildViewById(rootView, id);
      if (friday == null) {
        break missingId;
      }

      id = R.id.saturday;
      ToggleButton saturday = ViewBindings.findChildViewById(rootView, id);
      if (saturday == null) {
        break missingId;
      }

      id = R.id.sunday;
      ToggleButton sunday = ViewBindings.findChildViewById(rootView, id);
      if (sunday == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.weekdays;
      LinearLayout weekdays = ViewBindings.findChildViewById(rootView, id);
      if (weekdays == null) {
        break missingId;
      }

      // Reached only when all ten children were found; the cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new AlarmPreferenceBinding((LinearLayout) rootView, alarmSwitch, monday, tuesday, wednesday, thursday, friday, saturday, sunday, timeText, weekdays);
    }
    // getResourceName gives the full package:type/entry name; for example, with monday found and
    // tuesday absent, id is still R.id.tuesday and the message ends in :id/tuesday.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
