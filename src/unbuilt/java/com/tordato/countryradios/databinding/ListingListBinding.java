/*
 * Binds a listing list screen with a RelativeLayout root holding a back ImageButton, a
 * ListingTypeView, a title TextView, a LinearLayout and a RecyclerView. inflate builds R.layout.y
 * and hands the root to bind, which looks up the five children in order and either returns a
 * complete binding or throws NullPointerException for the first absent one. Its first four IDs
 * match those in ListingBinding, while the RecyclerView uses its own R.id.P2.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.ListingTypeView;

public final class ListingListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ListingTypeView listingType;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final RecyclerView recyclerView;

  public ListingListBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backButton,
      @NonNull ListingTypeView listingType, @NonNull TextView titleText,
      @NonNull LinearLayout contentLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.listingType = listingType;
    this.titleText = titleText;
    this.contentLayout = contentLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.y, parent, false);
    // parent is @Nullable, but it must be non-null whenever attachToParent is true, or addView
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListingListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.V0;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.c1;
      ListingTypeView listingType = ViewBindings.findChildViewById(rootView, id);
      if (listingType == null) {
        break missingId;
      }

      id = R.id.Q1;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // This is the same R.id.W1 that ListingBinding stores as emptyLayout, so the two bindings
      // give one ID different field names.
      id = R.id.W1;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.P2;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ListingListBinding((RelativeLayout) rootView, backButton, listingType, titleText,
          contentLayout, recyclerView);
    }
    // id holds the constant of the lookup that broke out; for example, it is R.id.Q1 when the back
    // button and type view exist but the title does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
