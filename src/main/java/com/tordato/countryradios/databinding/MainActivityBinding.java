/*
 * Wraps the main screen layout, whose root is a CoordinatorLayout, and exposes the content and
 * fragment containers, the bottom navigation, the bottom bar, the mini player view and a divider.
 * The one-argument inflate forwards to the three-argument form with no parent and no attach. That
 * form inflates R.layout.g and passes the result to bind. bind resolves the six children in a
 * fixed order and either returns a fully populated binding or throws, so callers never receive a
 * partly filled instance.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.tordato.countryradios.common.miniplayer.MiniPlayer2026View;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class MainActivityBinding implements ViewBinding {
  @NonNull
  public final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final MiniPlayer2026View miniPlayer;

  @NonNull
  public final View dividerView;

  @NonNull
  public final FrameLayout fragmentContainer;

  public MainActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout contentContainer, @NonNull BottomNavigationView bottomNavigation,
      @NonNull LinearLayout bottomBar, @NonNull MiniPlayer2026View miniPlayer,
      @NonNull View dividerView, @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.bottomNavigation = bottomNavigation;
    this.bottomBar = bottomBar;
    this.miniPlayer = miniPlayer;
    this.dividerView = dividerView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false means the attach branch in the next overload is skipped, so no
    // parent is needed here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached. Attaching happens below only when asked, which keeps the returned
    // value the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.g, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup follows the same pattern: set id, search, break on null. The break leaves id on
    // the failing lookup, so the message after the block names it. For example, it reports R.id.t0
    // when the mini player is absent even though the first three views were found.
    missingId: {
      id = R.id.F;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.j0;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.q0;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.t0;
      MiniPlayer2026View miniPlayer = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayer == null) {
        break missingId;
      }

      id = R.id.H0;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.n2;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless the inflated root is a CoordinatorLayout.
      return new MainActivityBinding((CoordinatorLayout) rootView, contentContainer,
          bottomNavigation, bottomBar, miniPlayer, dividerView, fragmentContainer);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
