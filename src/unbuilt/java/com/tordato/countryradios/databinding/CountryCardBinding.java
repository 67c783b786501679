/*
 * Binds the D layout: a CardView root with six required views, an ImageButton, an ImageView, a
 * ShapeableImageView, two TextViews and a LinearLayout, looked up by ids from R$id. bind walks
 * them in order x0, z0, p1, D3, S3, T3 and throws at the first one absent; inflate creates the
 * view detached and binds it before returning.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R$id;
import com.tordato.countryradios.R$layout;
import com.google.android.material.imageview.ShapeableImageView;

public final class CountryCardBinding implements ViewBinding {
   public final ImageButton imageButton;
   public final ImageView imageView;
   public final LinearLayout linearLayout;
   public final CardView rootView;
   public final ShapeableImageView shapeableImageView;
   public final TextView textView;
   public final TextView textViewPuissant;

   /**
    * Argument order differs from field order: the two TextViews precede linearLayout, which comes
    * last; bind passes them in that order.
    */
   public CountryCardBinding(CardView rootView, ImageButton imageButton, ImageView imageView, ShapeableImageView shapeableImageView, TextView textView, TextView textViewPuissant, LinearLayout linearLayout) {
      this.rootView = rootView;
      this.imageButton = imageButton;
      this.imageView = imageView;
      this.shapeableImageView = shapeableImageView;
      this.textView = textView;
      this.textViewPuissant = textViewPuissant;
      this.linearLayout = linearLayout;
   }

   public static CountryCardBinding bind(View view) {
      // id always holds the id of the lookup in progress, so if x0 and z0 resolve but p1 does not,
      // the message reports p1's resource name.
      int id = R$id.x0;
      ImageButton imageButton = (ImageButton)ViewBindings.findChildViewById(view, id);
      if (imageButton != null) {
         id = R$id.z0;
         ImageView imageView = (ImageView)ViewBindings.findChildViewById(view, id);
         if (imageView != null) {
            id = R$id.p1;
            ShapeableImageView shapeableImageView = (ShapeableImageView)ViewBindings.findChildViewById(view, id);
            if (shapeableImageView != null) {
               id = R$id.D3;
               TextView textView = (TextView)ViewBindings.findChildViewById(view, id);
               if (textView != null) {
                  id = R$id.S3;
                  TextView textViewPuissant = (TextView)ViewBindings.findChildViewById(view, id);
                  if (textViewPuissant != null) {
                     id = R$id.T3;
                     LinearLayout linearLayout = (LinearLayout)ViewBindings.findChildViewById(view, id);
                     if (linearLayout != null) {
                        // Reached only when all six views were found; casting the root assumes it
                        // is a CardView.
                        return new CountryCardBinding((CardView)view, imageButton, imageView, shapeableImageView, textView, textViewPuissant, linearLayout);
                     }
                  }
               }
            }
         }
      }

      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   public static CountryCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(R$layout.D, parent, false);
      // Attaching is done here rather than by inflate and needs a non-null parent; it happens
      // before bind, so a failed bind leaves the view attached.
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
