/*
 * Binds the screen listing one content type's full search results: a LinearLayout root holding a
 * back button, a title, a ListingTypeView and a RecyclerView. inflate always delegates to bind,
 * which finds the four ids in order and constructs the binding only if every one is present.
 * Otherwise it throws a NullPointerException naming the first id it could not find.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.ListingTypeView;

/**
 * Binding for the full list of one content type's search results: back button, title, listing-type toggle, list.
 */
public final class CrFragmentSearchResultsFullBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot; bind casts it to LinearLayout, so a layout with another
   * root class throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ListingTypeView ibListFormat;

  @NonNull
  public final RecyclerView resultsFullList;

  private CrFragmentSearchResultsFullBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backButton, @NonNull TextView titleText,
      @NonNull ListingTypeView ibListFormat, @NonNull RecyclerView resultsFullList) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.titleText = titleText;
    this.ibListFormat = ibListFormat;
    this.resultsFullList = resultsFullList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent-less overload exists here, so callers pass null and false themselves when they do
   * not want a parent.
   */
  @NonNull
  public static CrFragmentSearchResultsFullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the inflated root itself; attaching, when asked,
    // happens below through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.cr_fragment_search_results_full, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentSearchResultsFullBinding bind(@NonNull View rootView) {
    int id;
    // After a break, id still holds the id being looked up, which the error path turns into a
    // readable name.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The lookup's type forces a cast to ListingTypeView, so a different view class under
      // ib_list_format throws ClassCastException rather than being skipped.
      id = R.id.ib_list_format;
      ListingTypeView ibListFormat = ViewBindings.findChildViewById(rootView, id);
      if (ibListFormat == null) {
        break missingId;
      }

      id = R.id.results_full_list;
      RecyclerView resultsFullList = ViewBindings.findChildViewById(rootView, id);
      if (resultsFullList == null) {
        break missingId;
      }

      // Reached only when all four views were found; the arguments follow the constructor's
      // parameter order.
      return new CrFragmentSearchResultsFullBinding((LinearLayout) rootView, backButton, titleText,
          ibListFormat, resultsFullList);
    }
    // For example, if results_full_list is absent, the message ends with the app package followed
    // by :id/results_full_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
