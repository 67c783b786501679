/*
 * Binds a scrolling layout whose root is a NestedScrollView holding two included item layouts and
 * a LinearLayout. inflate builds R.layout.x and delegates to bind, which exposes the root twice,
 * as rootView and contentScroll, and turns each included item into its own ItemBinding. Lookups
 * run top item, middle layout, bottom item, and the first one that returns null ends binding with
 * a NullPointerException naming its ID.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

public final class NestedScrollBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final ItemBinding topItem;

  @NonNull
  public final LinearLayout middleLayout;

  @NonNull
  public final ItemBinding bottomItem;

  public NestedScrollBinding(@NonNull NestedScrollView rootView,
      @NonNull NestedScrollView contentScroll, @NonNull ItemBinding topItem,
      @NonNull LinearLayout middleLayout, @NonNull ItemBinding bottomItem) {
    this.rootView = rootView;
    this.contentScroll = contentScroll;
    this.topItem = topItem;
    this.middleLayout = middleLayout;
    this.bottomItem = bottomItem;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static NestedScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.x, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NestedScrollBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root view is also exposed as the scrolling container
      NestedScrollView contentScroll = (NestedScrollView) rootView;

      // The cast above runs before this lookup, so a root of another type fails with
      // ClassCastException before any ID is checked.
      id = R.id.F2;
      View topItem = ViewBindings.findChildViewById(rootView, id);
      if (topItem == null) {
        break missingId;
      }
      // The nested binding is created before the next lookup, so any exception thrown inside
      // ItemBinding.bind propagates unchanged and the middle and bottom views are never searched.
      ItemBinding binding_topItem = ItemBinding.bind(topItem);

      id = R.id.o3;
      LinearLayout middleLayout = ViewBindings.findChildViewById(rootView, id);
      if (middleLayout == null) {
        break missingId;
      }

      id = R.id.B3;
      View bottomItem = ViewBindings.findChildViewById(rootView, id);
      if (bottomItem == null) {
        break missingId;
      }
      ItemBinding binding_bottomItem = ItemBinding.bind(bottomItem);

      // rootView and contentScroll refer to one object, so changes made through either field
      // affect the same view.
      return new NestedScrollBinding((NestedScrollView) rootView, contentScroll, binding_topItem,
          middleLayout, binding_bottomItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
