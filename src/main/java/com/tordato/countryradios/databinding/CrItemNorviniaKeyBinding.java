/*
 * Binds a layout whose root is a single ToggleButton, exposing that one view both as the root and
 * as tbName; inflate needs no child lookups, so it never raises the missing-view exception.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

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

  @NonNull
  public static CrItemNorviniaKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the returned view is the toggle button itself.
    View root = inflater.inflate(com.tordato.radios.gb.R.layout.cr_item_norvinia_key, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // The toggle button is the whole layout.
    ToggleButton tbName = (ToggleButton) root;
    // Both fields refer to the same view object, so a change through either one shows in the
    // other.
    return new CrItemNorviniaKeyBinding(tbName, tbName);
  }
}
