/*
 * Binds the page that shows all search results at once: a NestedScrollView root, the LinearLayout
 * holding the sections, and two sections that are each wrapped in their own ItemBinding. bind
 * finds the three ids under the root, then hands each section's view to ItemBinding.bind. That
 * call checks the section's own four views, so a binding exists only when the outer ids and every
 * inner id are present.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

/**
 * Binding for the search screen's page of all results: a stations section and a podcasts section.
 */
public final class CrFragmentSearchResultsAllBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout sectionsContainer;

  /**
   * A nested binding; its title, show-all button, short list and empty message were already
   * checked by ItemBinding.bind.
   */
  @NonNull
  public final ItemBinding stationsResults;

  @NonNull
  public final ItemBinding podcastsResults;

  private CrFragmentSearchResultsAllBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout sectionsContainer, @NonNull ItemBinding stationsResults,
      @NonNull ItemBinding podcastsResults) {
    this.rootView = rootView;
    this.sectionsContainer = sectionsContainer;
    this.stationsResults = stationsResults;
    this.podcastsResults = podcastsResults;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * The only inflate overload here, so callers must pass parent and attachToParent explicitly,
   * even when they are null and false.
   */
  @NonNull
  public static CrFragmentSearchResultsAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cr_fragment_search_results_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentSearchResultsAllBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.sections_container;
      LinearLayout sectionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (sectionsContainer == null) {
        break missingId;
      }

      id = R.id.stations_results;
      // Looked up as a plain View, because ItemBinding.bind does its own cast to LinearLayout when
      // wrapping it.
      View stationsResults = ViewBindings.findChildViewById(rootView, id);
      if (stationsResults == null) {
        break missingId;
      }

      id = R.id.podcasts_results;
      View podcastsResults = ViewBindings.findChildViewById(rootView, id);
      if (podcastsResults == null) {
        break missingId;
      }

      // Each ItemBinding.bind searches only inside its own section, so the two sections can reuse
      // the same inner ids without one finding the other's views. A view missing inside a section
      // throws from ItemBinding.bind with that inner id, not one of the ids above.
      return new CrFragmentSearchResultsAllBinding((NestedScrollView) rootView, sectionsContainer,
          ItemBinding.bind(stationsResults), ItemBinding.bind(podcastsResults));
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
