/*
 * Binds the g0 layout: a CardView root with six required views found by id, namely a
 * ConstraintLayout, an ImageButton, a ShapeableImageView, a LinearLayout and two TextViews. bind
 * checks them in a fixed order and throws at the first absent one; inflate builds the view
 * detached, attaches it when asked, then binds it, so a malformed layout fails at creation.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class RadioCardBinding implements ViewBinding {
   public final CardView rootView;
   public final ConstraintLayout constraintLayout;
   public final ImageButton imageButton;
   public final ShapeableImageView imageView;
   public final LinearLayout linearLayout;
   public final TextView primaryText;
   public final TextView secondaryText;

   public RadioCardBinding(CardView rootView, ConstraintLayout constraintLayout, ImageButton imageButton, ShapeableImageView imageView, LinearLayout linearLayout, TextView primaryText, TextView secondaryText) {
      this.rootView = rootView;
      this.constraintLayout = constraintLayout;
      this.imageButton = imageButton;
      this.imageView = imageView;
      this.linearLayout = linearLayout;
      this.primaryText = primaryText;
      this.secondaryText = secondaryText;
   }

   public static RadioCardBinding bind(View view) {
      // id is reassigned before every lookup, so on failure it still holds the id that was not
      // found: if e0 and a1 resolve but A1 does not, the exception names A1's resource.
      int id = R.id.e0;
      ConstraintLayout constraintLayout = (ConstraintLayout)ViewBindings.findChildViewById(view, id);
      if (constraintLayout != null) {
         id = R.id.a1;
         ImageButton imageButton = (ImageButton)ViewBindings.findChildViewById(view, id);
         if (imageButton != null) {
            id = R.id.A1;
            ShapeableImageView imageView = (ShapeableImageView)ViewBindings.findChildViewById(view, id);
            if (imageView != null) {
               id = R.id.d2;
               LinearLayout linearLayout = (LinearLayout)ViewBindings.findChildViewById(view, id);
               if (linearLayout != null) {
                  id = R.id.N4;
                  TextView primaryText = (TextView)ViewBindings.findChildViewById(view, id);
                  if (primaryText != null) {
                     id = R.id.T4;
                     TextView secondaryText = (TextView)ViewBindings.findChildViewById(view, id);
                     if (secondaryText != null) {
                        // Reached only when all six lookups return non-null; the root cast assumes
                        // bind was given a CardView.
                        return new RadioCardBinding((CardView)view, constraintLayout, imageButton, imageView, linearLayout, primaryText, secondaryText);
                     }
                  }
               }
            }
         }
      }

      // Every failed check falls through to here.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   public static RadioCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // With attachToParent false, a non-null parent only supplies layout params for the root and
      // does not receive the view.
      View view = inflater.inflate(R.layout.g0, parent, false);
      // parent must be non-null here; the view is added before bind runs, so a bind failure still
      // leaves it attached.
      if (attachToParent) {
         parent.addView(view);
      }

      return bind(view);
   }

   @Override
   public CardView getRoot() {
      return this.rootView;
   }
}
