/*
 * Wraps the empty_state layout, whose root is a FrameLayout with no child views bound; inflate
 * builds the view and hands it to bind, which only null-checks and casts it.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.tordato.countryradios.R;

public final class EmptyStateBinding implements ViewBinding {
   public final FrameLayout rootView;

   public EmptyStateBinding(FrameLayout rootView) {
      this.rootView = rootView;
   }

   /**
    * A root that is not a FrameLayout fails here with ClassCastException rather than the
    * NullPointerException thrown for null.
    */
   public static EmptyStateBinding bind(View view) {
      if (view != null) {
         return new EmptyStateBinding((FrameLayout)view);
      } else {
         throw new NullPointerException("rootView");
      }
   }

   public static EmptyStateBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   public static EmptyStateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      View view = inflater.inflate(R.layout.empty_state, parent, false);
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   @Override
   public FrameLayout getRoot() {
      return this.rootView;
   }
}
