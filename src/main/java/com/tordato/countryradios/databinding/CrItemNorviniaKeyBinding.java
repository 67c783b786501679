package com.tordato.countryradios.databinding;

import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A single-view item whose toggle button is both the root and tbName.
 */
public final class CrItemNorviniaKeyBinding implements ViewBinding {
  @NonNull
  public final ToggleButton rootView;

  @NonNull
  public final ToggleButton tbName;

  public CrItemNorviniaKeyBinding(@NonNull ToggleButton rootView, @NonNull ToggleButton tbName) {
    this.rootView = rootView;
    this.tbName = tbName;
  }

  @Override
  @NonNull
  public ToggleButton getRoot() {
    return rootView;
  }
}
