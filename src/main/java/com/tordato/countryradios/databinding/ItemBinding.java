/*
 * Binds one section of search results, a LinearLayout root holding a title, a show-all button, a
 * short RecyclerView and an empty message. Besides inflating its own layout, bind wraps existing
 * views, which is how CrFragmentSearchResultsAllBinding builds its two sections. It checks the
 * four ids in order and throws a NullPointerException naming the first one absent.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

/**
 * Binding for one section of search results: title, show-all button, short list, empty message.
 */
public final class ItemBinding implements ViewBinding {
  /**
   * Private root, exposed via getRoot; typed by the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sectionTitle;

  @NonNull
  public final Button showAll;

  @NonNull
  public final RecyclerView resultsShortList;

  @NonNull
  public final TextView emptyMessage;

  private ItemBinding(@NonNull LinearLayout rootView, @NonNull TextView sectionTitle,
      @NonNull Button showAll, @NonNull RecyclerView resultsShortList,
      @NonNull TextView emptyMessage) {
    this.rootView = rootView;
    this.sectionTitle = sectionTitle;
    this.showAll = showAll;
    this.resultsShortList = resultsShortList;
    this.emptyMessage = emptyMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The only overload, so callers always pass parent and attachToParent, even when they are null
   * and false.
   */
  @NonNull
  public static ItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is false so that inflate returns the section root itself; an explicit addView follows
    // only when the caller asks to attach.
    View root = inflater.inflate(R.layout.item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches only under the given root, so two sections bound separately can use the same ids
   * without their lookups mixing.
   */
  @NonNull
  public static ItemBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still set to the id that was not found.
    missingId: {
      id = R.id.section_title;
      TextView sectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectionTitle == null) {
        break missingId;
      }

      id = R.id.show_all;
      Button showAll = ViewBindings.findChildViewById(rootView, id);
      if (showAll == null) {
        break missingId;
      }

      id = R.id.results_short_list;
      RecyclerView resultsShortList = ViewBindings.findChildViewById(rootView, id);
      if (resultsShortList == null) {
        break missingId;
      }

      id = R.id.empty_message;
      TextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyMessage == null) {
        break missingId;
      }

      // Reached only when all four views are present; the root must be a LinearLayout, or the cast
      // throws ClassCastException.
      return new ItemBinding((LinearLayout) rootView, sectionTitle, showAll, resultsShortList,
          emptyMessage);
    }
    // For example, a section without empty_message yields a message ending in :id/empty_message
    // after the app package.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
