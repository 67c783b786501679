/*
 * Gives final, typed references to the fifteen views of the cr_fragment_podcast_detail layout, so
 * each view is found by id once instead of on every use. Both inflate overloads end in bind, which
 * looks the ids up under the root in a fixed order and builds the binding only when every lookup
 * succeeds. The first absent id stops the search with a NullPointerException that names it.
 * Getting a binding therefore needs a layout whose root is a RelativeLayout and that holds every
 * one of these ids.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.tordato.radios.gb.R;

/**
 * A podcast's detail: its header (back and favourite buttons, title, artwork, artist, description with show more), its episodes list with the loading indicator and empty text, the scroll-to-top button.
 */
public final class CrFragmentPodcastDetailBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot; its RelativeLayout type comes from the cast in
   * bind, which throws ClassCastException if the layout's root is any other kind of view.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final LinearLayout infoLayout;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView genreText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FloatingActionButton fabScrollToTop;

  /**
   * Private, so instances come only from bind, which passes an argument only after finding it.
   */
  private CrFragmentPodcastDetailBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBar, @NonNull Toolbar toolbar, @NonNull ImageButton backButton, @NonNull TextView titleText, @NonNull ImageButton shareButton, @NonNull ImageView logoImage, @NonNull LinearLayout infoLayout, @NonNull TextView locationText, @NonNull TextView genreText, @NonNull TextView subtitleText, @NonNull TextView detailText, @NonNull ProgressBar loadingBar, @NonNull TextView emptyText, @NonNull RecyclerView recyclerView, @NonNull FloatingActionButton fabScrollToTop) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.toolbar = toolbar;
    this.backButton = backButton;
    this.titleText = titleText;
    this.shareButton = shareButton;
    this.logoImage = logoImage;
    this.infoLayout = infoLayout;
    this.locationText = locationText;
    this.genreText = genreText;
    this.subtitleText = subtitleText;
    this.detailText = detailText;
    this.loadingBar = loadingBar;
    this.emptyText = emptyText;
    this.recyclerView = recyclerView;
    this.fabScrollToTop = fabScrollToTop;
  }

  /**
   * Returns the root typed as RelativeLayout rather than View, so callers can use its layout API
   * without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no container to build layout params from, so the root's
   * layout_ attributes take effect only once something attaches it with params of its own.
   */
  @NonNull
  public static CrFragmentPodcastDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrFragmentPodcastDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when the caller wants attaching, so the parent only
    // supplies layout params. Attaching is done by hand below, which keeps root pointing at the
    // inflated view rather than at the parent that inflate returns when it attaches.
    View root = inflater.inflate(R.layout.cr_fragment_podcast_detail, parent, false);
    // attachToParent true needs a non-null parent; with null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentPodcastDetailBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path with break. id
    // always holds the last id tried, so after a break it names the view that was absent.
    missingId: {
      id = R.id.app_bar;
      // findChildViewById searches the root's children and their descendants, not the root itself,
      // and returns the first match in child order. The variable's type makes Java cast the
      // result, so a view of another class under this id throws ClassCastException here instead of
      // giving null.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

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

      id = R.id.share_button;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.info_layout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.location_text;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.genre_text;
      TextView genreText = ViewBindings.findChildViewById(rootView, id);
      if (genreText == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.detail_text;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.loading_bar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.fab_scroll_to_top;
      FloatingActionButton fabScrollToTop = ViewBindings.findChildViewById(rootView, id);
      if (fabScrollToTop == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups found a view. The arguments follow the constructor's
      // parameter order, so a new view must take the same place in both lists.
      return new CrFragmentPodcastDetailBinding((RelativeLayout) rootView, appBar, toolbar, backButton, titleText, shareButton, logoImage, infoLayout, locationText, genreText, subtitleText, detailText, loadingBar, emptyText, recyclerView, fabScrollToTop);
    }
    // getResourceName returns the full name, package:type/entry. For example, a missing toolbar
    // yields the app package followed by :id/toolbar, so the message shows a readable id and not a
    // bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, so callers that want to handle it must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
