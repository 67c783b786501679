/*
 * Gives typed access to a tabbed main screen: a RelativeLayout root containing a Material
 * TabLayout, a ViewPager2, a SearchDynamicHeaderView custom view, a FrameLayout, a
 * CoordinatorLayout, a LinearLayout and a ProgressBar. inflate builds R.layout.w and delegates to
 * bind, which resolves the seven children in declaration order. bind either returns a binding with
 * every field set or throws NullPointerException naming the first ID it cannot find; it only
 * collects the views and does not link the tabs to the pager.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.SearchDynamicHeaderView;
import com.google.android.material.tabs.TabLayout;

public final class MainTabsBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final SearchDynamicHeaderView searchHeader;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ProgressBar progressBar;

  public MainTabsBinding(@NonNull RelativeLayout rootView, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager, @NonNull SearchDynamicHeaderView searchHeader,
      @NonNull FrameLayout contentFrame, @NonNull CoordinatorLayout coordinator,
      @NonNull LinearLayout contentLayout, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
    this.searchHeader = searchHeader;
    this.contentFrame = contentFrame;
    this.coordinator = coordinator;
    this.contentLayout = contentLayout;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root, which bind
    // needs for its RelativeLayout cast.
    View root = inflater.inflate(R.layout.w, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainTabsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.v0;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.w0;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // R.id.A0 is the same constant that HeaderListBinding2 binds to a MainActivityDynamicHeader;
      // here the result must be a SearchDynamicHeaderView, otherwise the generic assignment throws
      // ClassCastException rather than the missing-ID error.
      id = R.id.A0;
      SearchDynamicHeaderView searchHeader = ViewBindings.findChildViewById(rootView, id);
      if (searchHeader == null) {
        break missingId;
      }

      id = R.id.N0;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.O0;
      CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      id = R.id.V1;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // R.id.u2 is also the ProgressBar ID in ListingBinding.
      id = R.id.u2;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new MainTabsBinding((RelativeLayout) rootView, tabLayout, viewPager, searchHeader,
          contentFrame, coordinator, contentLayout, progressBar);
    }
    // With seven ordered lookups, a missing ViewPager2 reports R.id.w0 even if later views such as
    // the ProgressBar are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
