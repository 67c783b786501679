/*
 * Binds an already inflated view: a RelativeLayout root with a required TextView, ImageButton and
 * FrameLayout, looked up in that order by ids E0, h1 and j3.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R$id;

public final class SearchResultBinding implements ViewBinding {
   public final ImageButton imageButton;
   public final RelativeLayout rootView;
   public final TextView textView;
   public final FrameLayout frameLayout;

   /**
    * Takes textView before imageButton, the reverse of the field declarations; bind passes them in
    * this parameter order.
    */
   public SearchResultBinding(RelativeLayout rootView, TextView textView, ImageButton imageButton, FrameLayout frameLayout) {
      this.rootView = rootView;
      this.textView = textView;
      this.imageButton = imageButton;
      this.frameLayout = frameLayout;
   }

   public static SearchResultBinding bind(View view) {
      // id tracks the lookup under way: if E0 resolves but h1 does not, the message names h1's
      // resource.
      int id = R$id.E0;
      TextView textView = (TextView)ViewBindings.findChildViewById(view, id);
      if (textView != null) {
         id = R$id.h1;
         ImageButton imageButton = (ImageButton)ViewBindings.findChildViewById(view, id);
         if (imageButton != null) {
            id = R$id.j3;
            FrameLayout frameLayout = (FrameLayout)ViewBindings.findChildViewById(view, id);
            if (frameLayout != null) {
               // Only reached once all three views are found; casting assumes a RelativeLayout
               // root.
               return new SearchResultBinding((RelativeLayout)view, textView, imageButton, frameLayout);
            }
         }
      }

      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   @Override
   public RelativeLayout getRoot() {
      return this.rootView;
   }
}
