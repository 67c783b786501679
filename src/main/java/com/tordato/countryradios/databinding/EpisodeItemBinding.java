/*
 * Binds one episode row, a CardView root holding four TextViews, so a list adapter can fill the
 * row without repeated lookups. Both inflate overloads lead to bind, which finds the four ids in
 * order. It builds the binding only when all four are present and otherwise throws a
 * NullPointerException naming the first missing id.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.radios.gb.R;

/**
 * One episode of a podcast's list: title, publication date, duration and media URL.
 */
public final class EpisodeItemBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; bind casts the view to CardView, so any other root class
   * throws ClassCastException.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView durationView;

  @NonNull
  public final TextView mediaUrlView;

  private EpisodeItemBinding(@NonNull CardView rootView, @NonNull TextView titleView, @NonNull TextView subtitleView, @NonNull TextView durationView, @NonNull TextView mediaUrlView) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.durationView = durationView;
    this.mediaUrlView = mediaUrlView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static EpisodeItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row gets its layout params only when something adds it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EpisodeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the row itself; a list adapter normally passes its
    // parent and false, so the row gets the parent's layout params without being added.
    View root = inflater.inflate(R.layout.episode_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EpisodeItemBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a break leaves it naming the missing view, for
    // example duration_view when only the duration text is absent.
    missingId: {
      id = R.id.title_view;
      // findChildViewById searches the card's children and their subtrees, not the card itself,
      // and returns the first match.
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.subtitle_view;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.duration_view;
      TextView durationView = ViewBindings.findChildViewById(rootView, id);
      if (durationView == null) {
        break missingId;
      }

      id = R.id.media_url_view;
      TextView mediaUrlView = ViewBindings.findChildViewById(rootView, id);
      if (mediaUrlView == null) {
        break missingId;
      }

      // Reached only when all four text views were found; the arguments follow the constructor's
      // parameter order.
      return new EpisodeItemBinding((CardView) rootView, titleView, subtitleView, durationView, mediaUrlView);
    }
    // Produces a package:id/name string, so the exception names the missing view instead of a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
