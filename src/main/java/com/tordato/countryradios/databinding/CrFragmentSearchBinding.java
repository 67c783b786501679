/*
 * Binds the search screen layout under a LinearLayout root. inflate builds the layout and hands it
 * to bind, which looks up the header, tab strip, content frame, pager and progress bar in that
 * order and throws a NullPointerException naming the first one not found. The constructor is
 * private, so bind is the only way to create an instance and every field has passed its null
 * check.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.SearchDynamicHeaderView;

/**
 * Binding for the search screen: the header with the search field, the result tabs and their pages.
 */
public final class CrFragmentSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SearchDynamicHeaderView dynamicHeader;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Private, so an instance only comes from bind, after all five lookups have succeeded.
   */
  private CrFragmentSearchBinding(@NonNull LinearLayout rootView,
      @NonNull SearchDynamicHeaderView dynamicHeader, @NonNull TabLayout tabLayout,
      @NonNull FrameLayout contentFrame, @NonNull ViewPager2 viewPager,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.dynamicHeader = dynamicHeader;
    this.tabLayout = tabLayout;
    this.contentFrame = contentFrame;
    this.viewPager = viewPager;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CrFragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is not attached here; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.cr_fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentSearchBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup lets the break point the error message at the view that
    // failed; if tab_layout is missing, content_frame and the later ids are never looked up.
    missingId: {
      id = R.id.dynamic_header;
      SearchDynamicHeaderView dynamicHeader = ViewBindings.findChildViewById(rootView, id);
      if (dynamicHeader == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException if the layout root is of
      // another type.
      return new CrFragmentSearchBinding((LinearLayout) rootView, dynamicHeader, tabLayout,
          contentFrame, viewPager, progressBar);
    }
    // getResourceName turns the id into a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
