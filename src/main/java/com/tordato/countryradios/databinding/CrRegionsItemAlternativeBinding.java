/*
 * Wraps a list row whose root is a CardView holding one ImageView and two TextViews, so callers
 * get typed fields instead of repeated id lookups. inflate builds the tree from its layout, adds
 * it to a parent only on request, and then hands the root to bind. bind looks up each required
 * child by id in a fixed order and builds the holder only when all three exist, so each field of a
 * returned instance is a view inside that same root.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.radios.gb.R;

public final class CrRegionsItemAlternativeBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  @NonNull
  public final ImageView regionArrowIcon;

  @NonNull
  public final TextView regionStationsCount;

  @NonNull
  public final TextView regionTitle;

  /**
   * Stores the views as given without checking them; the fields are sure to be non-null only when
   * the object comes from bind.
   */
  public CrRegionsItemAlternativeBinding(@NonNull CardView rootView,
      @NonNull ImageView regionArrowIcon, @NonNull TextView regionStationsCount,
      @NonNull TextView regionTitle) {
    this.rootView = rootView;
    this.regionArrowIcon = regionArrowIcon;
    this.regionStationsCount = regionStationsCount;
    this.regionTitle = regionTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CrRegionsItemAlternativeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return this layout's own root rather than parent, which is
    // what bind needs; attaching is done separately below.
    View root = inflater.inflate(R.layout.cr_regions_item_alternative, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrRegionsItemAlternativeBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.region_arrow_icon;
      ImageView regionArrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (regionArrowIcon == null) {
        break missingId;
      }

      id = R.id.region_stations_count;
      TextView regionStationsCount = ViewBindings.findChildViewById(rootView, id);
      if (regionStationsCount == null) {
        break missingId;
      }

      id = R.id.region_title;
      TextView regionTitle = ViewBindings.findChildViewById(rootView, id);
      if (regionTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a CardView; any other root type throws
      // ClassCastException here.
      return new CrRegionsItemAlternativeBinding((CardView) rootView, regionArrowIcon,
          regionStationsCount, regionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
