/*
 * Binds an already inflated view: a RelativeLayout root with a required EditText, ImageButton and
 * FrameLayout, checked in that order by ids D0, U0 and j3.
 */
package com.tordato.countryradios.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R$id;

public final class SearchBarBinding implements ViewBinding {
   public final EditText editText;
   public final ImageButton imageButton;
   public final FrameLayout frameLayout;
   public final RelativeLayout rootView;

   public SearchBarBinding(RelativeLayout rootView, EditText editText, ImageButton imageButton, FrameLayout frameLayout) {
      this.rootView = rootView;
      this.editText = editText;
      this.imageButton = imageButton;
      this.frameLayout = frameLayout;
   }

   public static SearchBarBinding bind(View view) {
      // id advances with each lookup; if D0 and U0 resolve but j3 does not, the exception reports
      // j3's resource name.
      int id = R$id.D0;
      EditText editText = (EditText)ViewBindings.findChildViewById(view, id);
      if (editText != null) {
         id = R$id.U0;
         ImageButton imageButton = (ImageButton)ViewBindings.findChildViewById(view, id);
         if (imageButton != null) {
            // j3 is the same R$id constant SearchResultBinding looks up for its FrameLayout.
            id = R$id.j3;
            FrameLayout frameLayout = (FrameLayout)ViewBindings.findChildViewById(view, id);
            if (frameLayout != null) {
               // Reached only when all three views exist; the root cast assumes a RelativeLayout.
               return new SearchBarBinding((RelativeLayout)view, editText, imageButton, frameLayout);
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
