/*
 * Binds a card layout, R.layout.N, whose CardView root holds a button, an image button, a linear
 * layout, a RecyclerView and two text views. inflate creates the tree and hands it to bind. bind
 * resolves each child by id in a fixed order and stops at the first one that is absent. rootView
 * and cardView refer to the same CardView object, so a change made through either field affects
 * the same view.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

public final class CardListBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final ImageButton imageButton;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  public CardListBinding(@NonNull CardView rootView, @NonNull Button button,
      @NonNull ImageButton imageButton, @NonNull CardView cardView,
      @NonNull LinearLayout linearLayout, @NonNull RecyclerView recyclerView,
      @NonNull TextView titleView, @NonNull TextView subtitleView) {
    this.rootView = rootView;
    this.button = button;
    this.imageButton = imageButton;
    this.cardView = cardView;
    this.linearLayout = linearLayout;
    this.recyclerView = recyclerView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to the parent by hand because inflating with attach set to true would
    // return the parent rather than this card; a non-null parent is required when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.N, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardListBinding bind(@NonNull View rootView) {
    int id;
    // The six lookups run in order G, J, T1, W2, N4, T4; at the first null, break leaves the block
    // with id still set to that view's id, which the code after the block turns into the error
    // message.
    missingId: {
      id = R.id.G;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // R.id.J is also the id that DetailScreenBinding resolves as its ImageButton.
      id = R.id.J;
      ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      // cardView is the root itself, not a child lookup, so it can never be missing; because this
      // cast sits between lookups, a non-CardView root throws ClassCastException once G and J are
      // found, before T1 is searched.
      CardView cardView = (CardView) rootView;

      id = R.id.T1;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.W2;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.N4;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.T4;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      // The first and fourth arguments are the same object, which is how rootView and cardView end
      // up aliased.
      return new CardListBinding((CardView) rootView, button, imageButton, cardView, linearLayout,
          recyclerView, titleView, subtitleView);
    }
    // Reached only through a break; getResourceName turns the numeric id into the resource's full
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
