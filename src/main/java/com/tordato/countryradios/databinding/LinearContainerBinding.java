/*
 * Binds the c layout, a LinearLayout root holding one required FrameLayout found by id i0. inflate
 * creates the view detached, attaches it on request and then binds it, so a layout lacking i0
 * fails at creation.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

public final class LinearContainerBinding implements ViewBinding {
   public final FrameLayout frameLayout;
   public final LinearLayout rootView;

   public LinearContainerBinding(LinearLayout rootView, FrameLayout frameLayout) {
      this.rootView = rootView;
      this.frameLayout = frameLayout;
   }

   public static LinearContainerBinding bind(View view) {
      int id = R.id.i0;
      // A null result means no view with id i0 was found under the root; a view of another type
      // would fail the cast with ClassCastException instead.
      FrameLayout frameLayout = (FrameLayout)ViewBindings.findChildViewById(view, id);
      if (frameLayout != null) {
         return new LinearContainerBinding((LinearLayout)view, frameLayout);
      } else {
         String resourceName = view.getResources().getResourceName(id);
         throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
      }
   }

   public static LinearContainerBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   public static LinearContainerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(R.layout.c, parent, false);
      // Attaches only after inflating detached, and before bind runs; parent must be non-null
      // here.
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   @Override
   public LinearLayout getRoot() {
      return this.rootView;
   }
}
