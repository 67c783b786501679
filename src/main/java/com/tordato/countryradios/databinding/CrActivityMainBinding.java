/*
 * Holds typed references to the main screen's views: a RelativeLayout root with a banner frame, a
 * bottom navigation bar and a mini-player frame. It has no inflate or bind method, so whoever
 * builds it must find the three children and pass them in, and getRoot returns the root given to
 * the constructor.
 */
package com.tordato.countryradios.databinding;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class CrActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final BottomNavigationView crBottombar;

  @NonNull
  public final FrameLayout crMiniplayerContainer;

  public CrActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull BottomNavigationView crBottombar,
      @NonNull FrameLayout crMiniplayerContainer) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.crBottombar = crBottombar;
    this.crMiniplayerContainer = crMiniplayerContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

}
