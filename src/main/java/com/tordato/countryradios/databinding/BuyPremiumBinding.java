/*
 * Gives the premium purchase screen's views as public final fields. inflate builds buy_premium and
 * passes its root to bind, which checks the nine required children one after another inside a
 * labeled block. The first null stops the search and is reported as a NullPointerException naming
 * its id. The root must be a FrameLayout, and nothing here sets text or listeners.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.radios.gb.R;

/**
 * Holds the views of buy_premium: the price, its loading and error states, the buy button and the legal links.
 */
public final class BuyPremiumBinding implements ViewBinding {
  /**
   * Public as well as returned by getRoot.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView priceDetailsText;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final TextView errorView;

  @NonNull
  public final Button buyButton;

  @NonNull
  public final LinearLayout buyFooter;

  @NonNull
  public final TextView privacyText;

  @NonNull
  public final TextView termsText;

  private BuyPremiumBinding(@NonNull FrameLayout rootView, @NonNull ImageButton closeButton, @NonNull TextView priceText, @NonNull TextView priceDetailsText, @NonNull ProgressBar loadingView, @NonNull TextView errorView, @NonNull Button buyButton, @NonNull LinearLayout buyFooter, @NonNull TextView privacyText, @NonNull TextView termsText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.priceText = priceText;
    this.priceDetailsText = priceDetailsText;
    this.loadingView = loadingView;
    this.errorView = errorView;
    this.buyButton = buyButton;
    this.buyFooter = buyFooter;
    this.privacyText = privacyText;
    this.termsText = termsText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * No-parent overload; the root's own layout attributes are not applied until it gets a parent.
   */
  @NonNull
  public static BuyPremiumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BuyPremiumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the root's layout params come from it, and
    // addView attaches it only when attachToParent is set.
    View root = inflater.inflate(R.layout.buy_premium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BuyPremiumBinding bind(@NonNull View rootView) {
    // Set before every lookup, so on a break it holds the id that came back null.
    int id;
    missingId: {
      // Lookups run in declaration order, so when several views are missing only the first is
      // reported, closeButton before priceText and so on.
      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.price_details_text;
      TextView priceDetailsText = ViewBindings.findChildViewById(rootView, id);
      if (priceDetailsText == null) {
        break missingId;
      }

      id = R.id.loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.error_view;
      TextView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.buy_button;
      Button buyButton = ViewBindings.findChildViewById(rootView, id);
      if (buyButton == null) {
        break missingId;
      }

      id = R.id.buy_footer;
      LinearLayout buyFooter = ViewBindings.findChildViewById(rootView, id);
      if (buyFooter == null) {
        break missingId;
      }

      id = R.id.privacy_text;
      TextView privacyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyText == null) {
        break missingId;
      }

      id = R.id.terms_text;
      TextView termsText = ViewBindings.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      // Only reached with all nine views non-null; the cast throws ClassCastException if
      // buy_premium's root is some other view type.
      return new BuyPremiumBinding((FrameLayout) rootView, closeButton, priceText, priceDetailsText, loadingView, errorView, buyButton, buyFooter, privacyText, termsText);
    }
    // For example, a layout lacking only error_view breaks with id set to R.id.error_view, so the
    // message ends in :id/error_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
