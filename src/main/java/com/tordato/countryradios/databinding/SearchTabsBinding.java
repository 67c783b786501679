/*
 * Inflates or wraps the search_tabs layout, whose root is a RelativeLayout, and holds typed
 * references to twenty-three required descendants. They are an app bar, three image buttons, an
 * image, six text views, a progress bar, a tab strip with its content frame, a text input, a
 * nested scroll view, five linear layouts, a RecyclerView and a floating action button. Both
 * inflate overloads end in bind, which finds each view by ID in a fixed order and builds the
 * binding only when every one is present. The first absent ID ends the search and is named in the
 * thrown exception, and the root is reached only through getRoot.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import com.tordato.radios.gb.R;

/**
 * An episode's detail: header (back, share and play buttons, artwork, title, podcast, date and duration, description with show more), the chapters/transcript tabs with the transcript search, the chapters, highlights and transcript lists.
 */
public final class SearchTabsBinding implements ViewBinding {
  /**
   * Kept private, unlike the child views, so the root is read only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The child fields are final and set once in the constructor, so a binding always refers to the
   * views found by the bind call that made it.
   */
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final ImageButton favoriteButton;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView codecText;

  @NonNull
  public final TextView countryText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView bitrateText;

  @NonNull
  public final TextView languageText;

  @NonNull
  public final ProgressBar loadingBar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final FrameLayout tabContentLayout;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final LinearLayout frameContainer;

  @NonNull
  public final LinearLayout highlightsLayout;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FloatingActionButton fabScrollToTop;

  /**
   * Only bind calls this, and only after all twenty-three lookups returned a view, so no field of
   * a built binding is null.
   */
  private SearchTabsBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBar, @NonNull ImageButton backButton, @NonNull ImageButton shareButton, @NonNull ImageButton favoriteButton, @NonNull ImageView logoImage, @NonNull TextView codecText, @NonNull TextView countryText, @NonNull TextView nameText, @NonNull TextView bitrateText, @NonNull TextView languageText, @NonNull ProgressBar loadingBar, @NonNull TabLayout tabLayout, @NonNull FrameLayout tabContentLayout, @NonNull EditText searchInput, @NonNull TextView titleText, @NonNull NestedScrollView scrollView, @NonNull LinearLayout emptyLayout, @NonNull LinearLayout frameContainer, @NonNull LinearLayout highlightsLayout, @NonNull LinearLayout headerLayout, @NonNull LinearLayout footerLayout, @NonNull RecyclerView recyclerView, @NonNull FloatingActionButton fabScrollToTop) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.backButton = backButton;
    this.shareButton = shareButton;
    this.favoriteButton = favoriteButton;
    this.logoImage = logoImage;
    this.codecText = codecText;
    this.countryText = countryText;
    this.nameText = nameText;
    this.bitrateText = bitrateText;
    this.languageText = languageText;
    this.loadingBar = loadingBar;
    this.tabLayout = tabLayout;
    this.tabContentLayout = tabContentLayout;
    this.searchInput = searchInput;
    this.titleText = titleText;
    this.scrollView = scrollView;
    this.emptyLayout = emptyLayout;
    this.frameContainer = frameContainer;
    this.highlightsLayout = highlightsLayout;
    this.headerLayout = headerLayout;
    this.footerLayout = footerLayout;
    this.recyclerView = recyclerView;
    this.fabScrollToTop = fabScrollToTop;
  }

  /**
   * Returns the RelativeLayout that bind received, which is either the view inflate created or the
   * one a caller passed to bind directly.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the layout_ attributes on the root element are not turned into layout
   * params until some container adds the view.
   */
  @NonNull
  public static SearchTabsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here because inflate would otherwise return the parent instead of the
    // new root, and bind must see the root. Attaching, when asked, is done by addView, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.search_tabs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchTabsBinding bind(@NonNull View rootView) {
    // id always holds the ID last looked up, so after a break it names the view that was not
    // found. It is declared outside the labelled block so the code after the block can still read
    // it.
    int id;
    // Breaking out of this block skips the constructor call and falls through to the throw below.
    // Each lookup runs only if all earlier ones succeeded.
    missingId: {
      // The lookup order decides which ID is reported when several are absent: with both app_bar
      // and back_button missing, the message names app_bar.
      id = R.id.app_bar;
      // findChildViewById searches the views under rootView and returns null when none has this
      // ID. The declared variable type fixes the cast, so a view of another class carrying this ID
      // throws ClassCastException.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.favorite_button;
      ImageButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.logo_image;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.codec_text;
      TextView codecText = ViewBindings.findChildViewById(rootView, id);
      if (codecText == null) {
        break missingId;
      }

      id = R.id.country_text;
      TextView countryText = ViewBindings.findChildViewById(rootView, id);
      if (countryText == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.bitrate_text;
      TextView bitrateText = ViewBindings.findChildViewById(rootView, id);
      if (bitrateText == null) {
        break missingId;
      }

      id = R.id.language_text;
      TextView languageText = ViewBindings.findChildViewById(rootView, id);
      if (languageText == null) {
        break missingId;
      }

      id = R.id.loading_bar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tab_content_layout;
      FrameLayout tabContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabContentLayout == null) {
        break missingId;
      }

      id = R.id.search_input;
      // Same pattern as every other lookup: id is assigned first, then the view is looked up and
      // the block is left on null, so id stays in step with the view being checked.
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.frame_container;
      LinearLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.highlights_layout;
      LinearLayout highlightsLayout = ViewBindings.findChildViewById(rootView, id);
      if (highlightsLayout == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // bind sets no adapter or layout manager on the RecyclerView; it only checks that the view
      // exists and stores the reference.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.fab_scroll_to_top;
      FloatingActionButton fabScrollToTop = ViewBindings.findChildViewById(rootView, id);
      if (fabScrollToTop == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a RelativeLayout; another kind of view
      // that still contains all these IDs throws ClassCastException here.
      return new SearchTabsBinding((RelativeLayout) rootView, appBar, backButton, shareButton, favoriteButton, logoImage, codecText, countryText, nameText, bitrateText, languageText, loadingBar, tabLayout, tabContentLayout, searchInput, titleText, scrollView, emptyLayout, frameContainer, highlightsLayout, headerLayout, footerLayout, recyclerView, fabScrollToTop);
    }
    // getResourceName turns the numeric ID into its full package:id/name form, so a missing
    // back_button is reported by name rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // An exception is thrown instead of returning null, so callers of bind and inflate never
    // receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
