/*
 * Binds one row of the favourites reorder list: a CardView root with delete and drag-handle
 * images, an icon, and title and subtitle texts. inflate builds the row and calls bind, which
 * passes each id lookup straight to the constructor with no missing-view check. With
 * attachToParent false the row gets layout params from parent but is not added to it.
 */
package com.tordato.countryradios.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.tordato.countryradios.R;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;
import android.view.ViewGroup;
import android.view.View;
import android.view.LayoutInflater;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class CrItemReorderFavoritesBinding implements ViewBinding {
  @NonNull
  public final CardView rootView;

  /**
   * Typed as AppCompatImageView while the other images are ImageView, so the lookup in bind infers
   * that narrower type.
   */
  @NonNull
  public final AppCompatImageView delete;

  @NonNull
  public final ImageView dragHandle;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  public CrItemReorderFavoritesBinding(@NonNull CardView rootView,
      @NonNull AppCompatImageView delete, @NonNull ImageView dragHandle, @NonNull ImageView icon,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.delete = delete;
    this.dragHandle = dragHandle;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CrItemReorderFavoritesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_item_reorder_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrItemReorderFavoritesBinding bind(@NonNull View rootView) {
    // The root must be a CardView, or the cast, as the first argument, throws ClassCastException
    // before any lookup runs.
    return new CrItemReorderFavoritesBinding((CardView) rootView,
        ViewBindings.findChildViewById(rootView, R.id.delete),
        ViewBindings.findChildViewById(rootView, R.id.drag_handle),
        ViewBindings.findChildViewById(rootView, R.id.icon),
        ViewBindings.findChildViewById(rootView, R.id.subtitle),
        ViewBindings.findChildViewById(rootView, R.id.title));
  }
}
