/*
 * Binds cr_fragment_list_with_stations_count, a LinearLayout holding the main header, a list, a
 * progress bar, a button and title and footer text. inflate creates the layout and hands the root
 * to bind. bind checks the six required children in order inside a labeled block and throws a
 * NullPointerException naming the first one missing.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;
import com.tordato.radios.gb.R;

/**
 * Binding for the world lists (by genre, by country): a titled list with its loading and error states.
 */
public final class CrFragmentListWithStationsCountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton button;

  /**
   * The custom header is found like any other child; its own layout was already inflated by its
   * constructor when this layout was inflated.
   */
  @NonNull
  public final MainActivityDynamicHeader dynamicHeader;

  @NonNull
  public final TextView footerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleView;

  private CrFragmentListWithStationsCountBinding(@NonNull LinearLayout rootView, @NonNull ImageButton button,
      @NonNull MainActivityDynamicHeader dynamicHeader, @NonNull TextView footerView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.button = button;
    this.dynamicHeader = dynamicHeader;
    this.footerView = footerView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists here, so callers always name the parent and whether to
   * attach.
   */
  @NonNull
  public static CrFragmentListWithStationsCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout params even though attaching waits for the check below.
    View root = inflater.inflate(R.layout.cr_fragment_list_with_stations_count, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentListWithStationsCountBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so the error after a break can name it.
    int id;
    missingId: {
      id = R.id.button;
      ImageButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // Found by id and cast to the custom header type; a different view class under this id
      // throws ClassCastException instead of breaking out.
      id = R.id.dynamic_header;
      MainActivityDynamicHeader dynamicHeader = ViewBindings.findChildViewById(rootView, id);
      if (dynamicHeader == null) {
        break missingId;
      }

      id = R.id.footer_view;
      TextView footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new CrFragmentListWithStationsCountBinding((LinearLayout) rootView, button, dynamicHeader, footerView,
          progressBar, recyclerView, titleView);
    }
    // For example, with recycler_view absent the first four lookups succeed, the fifth breaks, and
    // the message ends in :id/recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
