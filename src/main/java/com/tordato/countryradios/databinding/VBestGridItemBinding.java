/*
 * Binds a grid item layout through Object-typed fields, so three constructors can fill them with
 * different view types. inflate uses the first constructor: a SquareRelativeLayout root with an
 * icon image, a title text and a further view. bind uses the second and maps a search layout onto
 * the same fields. The et_search text goes into tvTitle, the ib_search button into ivIcon and the
 * wrapper FrameLayout into view. Both methods look children up in a fixed order and throw a
 * NullPointerException naming the first id they miss. Callers must cast ivIcon and view to the
 * type they expect.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.ituner.ui.view.SquareRelativeLayout;
import com.tordato.radios.gb.R;

public final class VBestGridItemBinding implements ViewBinding {
  /**
   * Holds a SquareRelativeLayout, a FrameLayout or a RelativeLayout, depending on the constructor.
   */
  @NonNull
  public final Object rootView;

  /**
   * Holds an ImageView, an ImageButton or a ProgressBar, depending on the constructor.
   */
  @NonNull
  public final Object ivIcon;

  @NonNull
  public final TextView tvTitle;

  /**
   * Holds a plain View, a FrameLayout or a RecyclerView, depending on the constructor.
   */
  @NonNull
  public final Object view;

  public VBestGridItemBinding(@NonNull SquareRelativeLayout rootView, @NonNull ImageView ivIcon,
      @NonNull TextView tvTitle, @NonNull View view) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvTitle = tvTitle;
    this.view = view;
  }

  /**
   * Takes tvTitle before ivIcon, unlike the first constructor.
   */
  public VBestGridItemBinding(@NonNull FrameLayout rootView, @NonNull TextView tvTitle,
      @NonNull ImageButton ivIcon, @NonNull FrameLayout view) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvTitle = tvTitle;
    this.view = view;
  }

  /**
   * Stores the ProgressBar in ivIcon and the RecyclerView in view.
   */
  public VBestGridItemBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar ivIcon,
      @NonNull RecyclerView view, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.view = view;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return (View) rootView;
  }

  @NonNull
  public static VBestGridItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the returned view is the item root itself.
    View root = inflater.inflate(R.layout.v_best_grid_item, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    int id;
    missingId: {
      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(root, R.id.iv_icon);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(root, R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(root, R.id.view);
      if (view == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a SquareRelativeLayout.
      return new VBestGridItemBinding((SquareRelativeLayout) root, ivIcon, tvTitle, view);
    }
    // Reports the first id that was not found, by resource name.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static VBestGridItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.et_search;
      TextView etSearch = ViewBindings.findChildViewById(rootView, R.id.et_search);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.ib_search;
      ImageButton ibSearch = ViewBindings.findChildViewById(rootView, R.id.ib_search);
      if (ibSearch == null) {
        break missingId;
      }

      id = R.id.search_buttons_wrapper;
      FrameLayout searchButtonsWrapper = ViewBindings.findChildViewById(rootView, R.id.search_buttons_wrapper);
      if (searchButtonsWrapper == null) {
        break missingId;
      }

      // The ImageButton is stored in ivIcon and the wrapper in view, so callers cast those fields
      // to these types.
      return new VBestGridItemBinding((FrameLayout) rootView, etSearch, ibSearch,
          searchButtonsWrapper);
    }
    // Reports the first search view that was not found, by resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
