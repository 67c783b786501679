/*
 * Binds layout R.layout.m, a RelativeLayout holding a MainActivityDynamicHeader, an image button,
 * a title text, a linear container, a progress bar, a RecyclerView and a footer text. inflate
 * creates the tree and calls bind. bind looks up the seven children by id in order and builds the
 * holder, or throws naming the first one that is missing. The header uses id A0, as in
 * DynamicHeaderBinding, and the progress bar and footer use w2 and k4, as in ProgressListBinding.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

public final class HeaderListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final MainActivityDynamicHeader header;

  @NonNull
  public final ImageButton button;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final LinearLayout linearContainer;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView footerView;

  public HeaderListBinding(@NonNull RelativeLayout rootView,
      @NonNull MainActivityDynamicHeader header, @NonNull ImageButton button,
      @NonNull TextView titleView, @NonNull LinearLayout linearContainer,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull TextView footerView) {
    this.rootView = rootView;
    this.header = header;
    this.button = button;
    this.titleView = titleView;
    this.linearContainer = linearContainer;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.footerView = footerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Adding the root by hand keeps it as the value handed to bind, because inflating with attach
    // set to true would return the parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.m, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderListBinding bind(@NonNull View rootView) {
    // id keeps the current lookup's id; e.g. if A0, V0 and Q1 resolve but W1 does not, the block
    // exits with id equal to R.id.W1 and the remaining three lookups never run.
    int id;
    missingId: {
      id = R.id.A0;
      MainActivityDynamicHeader header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.V0;
      ImageButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.Q1;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.W1;
      LinearLayout linearContainer = ViewBindings.findChildViewById(rootView, id);
      if (linearContainer == null) {
        break missingId;
      }

      id = R.id.w2;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The RecyclerView is found under X2 here, whereas ProgressListBinding and
      // CoordinatorScreenBinding use Y2, so the recycler ids differ between these layouts.
      id = R.id.X2;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.k4;
      TextView footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout without a check, so another root type throws
      // ClassCastException only after all seven children were found.
      return new HeaderListBinding((RelativeLayout) rootView, header, button, titleView,
          linearContainer, progressBar, recyclerView, footerView);
    }
    // Reached only by a break; the message names the first child that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
