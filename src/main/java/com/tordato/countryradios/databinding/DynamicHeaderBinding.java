/*
 * Binds a small layout, R.layout.o, whose RelativeLayout root contains one
 * MainActivityDynamicHeader under id A0. inflate creates the tree and calls bind, which either
 * returns the holder or throws if the header is absent.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

public final class DynamicHeaderBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final MainActivityDynamicHeader header;

  public DynamicHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull MainActivityDynamicHeader header) {
    this.rootView = rootView;
    this.header = header;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DynamicHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added manually because inflating with attach set to true would return the parent
    // rather than this root; a non-null parent is needed when attachToParent is true.
    View root = inflater.inflate(R.layout.o, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DynamicHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // A0 is the same id that HeaderListBinding resolves as its header, so both layouts expect
      // the header under that id.
      id = R.id.A0;
      MainActivityDynamicHeader header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // An unchecked cast: a root that is not a RelativeLayout throws ClassCastException after the
      // header was found.
      return new DynamicHeaderBinding((RelativeLayout) rootView, header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
