/*
 * Binds one item layout made of an icon, a playing indicator, a timestamp and a title. Every field
 * except the timestamp is typed Object. This lets two constructors fill them either from a
 * ConstraintLayout tree of ImageViews and TextViews, or from a SquareRelativeLayout tree with an
 * ImageButton, a SquareImageView and a plain View title. inflate always takes the ConstraintLayout
 * path: it inflates the item detached, attaches it when asked, then looks up four children in
 * order. It throws a NullPointerException naming the first missing id.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.ituner.ui.view.SquareImageView;
import com.garlano.ituner.ui.view.SquareRelativeLayout;

public final class CrItemNorviniaBurstBinding implements ViewBinding {
  /**
   * Holds a ConstraintLayout or a SquareRelativeLayout, depending on the constructor; callers must
   * cast it.
   */
  @NonNull
  public final Object rootView;

  @NonNull
  public final Object burstIcon;

  @NonNull
  public final Object burstPlaying;

  @NonNull
  public final TextView burstTimestamp;

  /**
   * A TextView from the first constructor, or any View from the second.
   */
  @NonNull
  public final Object burstTitle;

  public CrItemNorviniaBurstBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView icon, @NonNull ImageView playing, @NonNull TextView timestamp,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.burstIcon = icon;
    this.burstPlaying = playing;
    this.burstTimestamp = timestamp;
    this.burstTitle = title;
  }

  public CrItemNorviniaBurstBinding(@NonNull SquareRelativeLayout rootView,
      @NonNull ImageButton icon, @NonNull SquareImageView playing, @NonNull TextView timestamp,
      @NonNull View title) {
    this.rootView = rootView;
    this.burstIcon = icon;
    this.burstPlaying = playing;
    this.burstTimestamp = timestamp;
    this.burstTitle = title;
  }

  /**
   * The cast always succeeds, since both constructors take View subclasses for the root.
   */
  @Override
  @NonNull
  public View getRoot() {
    return (View) rootView;
  }

  /**
   * Inflates cr_item_norvinia_burst (the ConstraintLayout variant).
   */
  @NonNull
  public static CrItemNorviniaBurstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false, so the returned view is the item itself rather than the
    // parent.
    View root = inflater.inflate(com.tordato.radios.gb.R.layout.cr_item_norvinia_burst, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    // id names the first view not found.
    missingId: {
      id = com.tordato.radios.gb.R.id.burst_icon;
      ImageView icon = ViewBindings.findChildViewById(root, id);
      if (icon == null) {
        break missingId;
      }
      id = com.tordato.radios.gb.R.id.burst_playing;
      ImageView playing = ViewBindings.findChildViewById(root, id);
      if (playing == null) {
        break missingId;
      }
      id = com.tordato.radios.gb.R.id.burst_timestamp;
      TextView timestamp = ViewBindings.findChildViewById(root, id);
      if (timestamp == null) {
        break missingId;
      }
      id = com.tordato.radios.gb.R.id.burst_title;
      TextView title = ViewBindings.findChildViewById(root, id);
      if (title == null) {
        break missingId;
      }
      // The cast requires the layout's root element to be a ConstraintLayout.
      return new CrItemNorviniaBurstBinding((ConstraintLayout) root, icon, playing, timestamp, title);
    }
    // Reports the first id that was not found, by resource name.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
