/*
 * Binds layout a: a FrameLayout root with sixteen required views, namely six Buttons, three
 * LinearLayouts, an ImageView, a ProgressBar and five TextViews, found by ids from R$id. bind
 * looks them up one after another in a fixed order and throws a NullPointerException naming the
 * first absent id's resource; both inflate overloads build the view detached and pass it to bind,
 * so a layout lacking any of the sixteen fails as soon as it is inflated.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R$id;
import com.tordato.countryradios.R$layout;

public final class RadioListBinding implements ViewBinding {
   /**
    * Root view handed to bind and returned by getRoot; every other field is a view found below it.
    */
   public final FrameLayout rootView;
   /**
    * The Button fields map to ids K, L, M, N, O and R in declaration order, as bind assigns them.
    */
   public final Button secondaryButton;
   public final Button primaryButton;
   public final Button purchaseButton;
   public final Button tertiaryButton;
   public final Button dismissButton;
   public final Button adButton;
   /**
    * LinearLayouts from ids k0, l0 and m0, in the order listed.
    */
   public final LinearLayout adButtonLayout;
   public final LinearLayout secondaryButtonLayout;
   public final LinearLayout tertiaryButtonLayout;
   /**
    * Found under id w1; adButtonProgress below comes from v2.
    */
   public final ImageView adButtonIcon;
   public final ProgressBar adButtonProgress;
   /**
    * These TextViews map to t4, u4, v4, w4 and T4, in the order declared here.
    */
   public final TextView adButtonText;
   public final TextView adButtonWatchedText;
   public final TextView adButtonDailyLimitText;
   public final TextView purchaseButtonPrice;
   public final TextView titleText;

   /**
    * Stores every argument with no null checks; bind calls it only after each lookup succeeded,
    * but a direct caller must pass the sixteen views in this exact parameter order.
    */
   public RadioListBinding(FrameLayout rootView, Button secondaryButton, Button primaryButton, Button purchaseButton, Button tertiaryButton, Button dismissButton, Button adButton, LinearLayout adButtonLayout, LinearLayout secondaryButtonLayout, LinearLayout tertiaryButtonLayout, ImageView adButtonIcon, ProgressBar adButtonProgress, TextView adButtonText, TextView adButtonWatchedText, TextView adButtonDailyLimitText, TextView purchaseButtonPrice, TextView titleText) {
      this.rootView = rootView;
      this.secondaryButton = secondaryButton;
      this.primaryButton = primaryButton;
      this.purchaseButton = purchaseButton;
      this.tertiaryButton = tertiaryButton;
      this.dismissButton = dismissButton;
      this.adButton = adButton;
      this.adButtonLayout = adButtonLayout;
      this.secondaryButtonLayout = secondaryButtonLayout;
      this.tertiaryButtonLayout = tertiaryButtonLayout;
      this.adButtonIcon = adButtonIcon;
      this.adButtonProgress = adButtonProgress;
      this.adButtonText = adButtonText;
      this.adButtonWatchedText = adButtonWatchedText;
      this.adButtonDailyLimitText = adButtonDailyLimitText;
      this.purchaseButtonPrice = purchaseButtonPrice;
      this.titleText = titleText;
   }

   public static RadioListBinding bind(View view) {
      // Sixteen nested checks, each setting id before its lookup; if K through R and k0 resolve
      // but l0 does not, id is l0 when control leaves the nest, and the exception names l0's
      // resource.
      int id = R$id.K;
      Button secondaryButton = (Button)ViewBindings.findChildViewById(view, id);
      if (secondaryButton != null) {
         id = R$id.L;
         Button primaryButton = (Button)ViewBindings.findChildViewById(view, id);
         if (primaryButton != null) {
            id = R$id.M;
            Button purchaseButton = (Button)ViewBindings.findChildViewById(view, id);
            if (purchaseButton != null) {
               id = R$id.N;
               Button tertiaryButton = (Button)ViewBindings.findChildViewById(view, id);
               if (tertiaryButton != null) {
                  id = R$id.O;
                  Button dismissButton = (Button)ViewBindings.findChildViewById(view, id);
                  if (dismissButton != null) {
                     id = R$id.R;
                     Button adButton = (Button)ViewBindings.findChildViewById(view, id);
                     if (adButton != null) {
                        id = R$id.k0;
                        LinearLayout adButtonLayout = (LinearLayout)ViewBindings.findChildViewById(view, id);
                        if (adButtonLayout != null) {
                           id = R$id.l0;
                           LinearLayout secondaryButtonLayout = (LinearLayout)ViewBindings.findChildViewById(view, id);
                           if (secondaryButtonLayout != null) {
                              id = R$id.m0;
                              LinearLayout tertiaryButtonLayout = (LinearLayout)ViewBindings.findChildViewById(view, id);
                              if (tertiaryButtonLayout != null) {
                                 id = R$id.w1;
                                 ImageView adButtonIcon = (ImageView)ViewBindings.findChildViewById(view, id);
                                 if (adButtonIcon != null) {
                                    id = R$id.v2;
                                    ProgressBar adButtonProgress = (ProgressBar)ViewBindings.findChildViewById(view, id);
                                    if (adButtonProgress != null) {
                                       id = R$id.t4;
                                       TextView adButtonText = (TextView)ViewBindings.findChildViewById(view, id);
                                       if (adButtonText != null) {
                                          id = R$id.u4;
                                          TextView adButtonWatchedText = (TextView)ViewBindings.findChildViewById(view, id);
                                          if (adButtonWatchedText != null) {
                                             id = R$id.v4;
                                             TextView adButtonDailyLimitText = (TextView)ViewBindings.findChildViewById(view, id);
                                             if (adButtonDailyLimitText != null) {
                                                id = R$id.w4;
                                                TextView purchaseButtonPrice = (TextView)ViewBindings.findChildViewById(view, id);
                                                if (purchaseButtonPrice != null) {
                                                   id = R$id.T4;
                                                   TextView titleText = (TextView)ViewBindings.findChildViewById(view, id);
                                                   if (titleText != null) {
                                                      // Only reachable after all sixteen lookups succeed;
                                                      // casting the root assumes a FrameLayout.
                                                      return new RadioListBinding((FrameLayout)view, secondaryButton, primaryButton, purchaseButton, tertiaryButton, dismissButton, adButton, adButtonLayout, secondaryButtonLayout, tertiaryButtonLayout, adButtonIcon, adButtonProgress, adButtonText, adButtonWatchedText, adButtonDailyLimitText, purchaseButtonPrice, titleText);
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Reached from any failed check; getResourceName turns the failing id into its resource name
      // for the message.
      String resourceName = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
   }

   public static RadioListBinding inflate(LayoutInflater inflater) {
      // No parent, so the root is inflated without layout params from a container and is never
      // attached.
      return inflate(inflater, (ViewGroup)null, false);
   }

   public static RadioListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Passing false keeps inflate from attaching the view itself; with a non-null parent it only
      // supplies layout params.
      View view = inflater.inflate(R$layout.a, parent, false);
      // attachToParent true needs a non-null parent; the view is added before bind runs, so a bind
      // failure still leaves it attached.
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
