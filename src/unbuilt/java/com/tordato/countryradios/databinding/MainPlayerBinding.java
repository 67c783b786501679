/*
 * Binds the full player screen, rooted in a FrameLayout, to typed fields. These cover buttons,
 * artwork, seek bars, text views, containers and four nested bindings: a header, a details block
 * and two tabs. The one-argument inflate forwards with no parent; the other inflates R.layout.e
 * and passes the root to bind. bind walks the children in a fixed order and checks each required
 * one. Seven views stay null when absent: the actions layout, both guidelines, the header and
 * footer layouts and both dividers. Either every required field is set or bind throws naming the
 * first missing required ID.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garlano.ituner.ui.view.SquareImageView;
import com.tordato.countryradios.R;

public final class MainPlayerBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * A nested binding rather than a View; the header's children are reached through its own fields.
   */
  @NonNull
  public final PlayerHeaderBinding header;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final MediaRouteButton mediaRouteButton;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final ImageButton favoriteButton;

  @NonNull
  public final ImageButton sleepTimerButton;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final SquareImageView artwork;

  @NonNull
  public final SquareImageView artworkBackground;

  @NonNull
  public final ImageView previousIcon;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final ImageView nextIcon;

  /**
   * Null when the inflated layout has no R.id.a2 view, so code using it must check first.
   */
  @Nullable
  public final LinearLayout actionsLayout;

  @NonNull
  public final LinearLayout favoriteLayout;

  @NonNull
  public final LinearLayout shareLayout;

  @NonNull
  public final LinearLayout timerLayout;

  /**
   * Both guidelines may be null, together or separately, since each lookup is independent and
   * unchecked.
   */
  @Nullable
  public final Guideline startGuideline;

  @Nullable
  public final Guideline endGuideline;

  @NonNull
  public final PlayerDetailsBinding details;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final FrameLayout contentFrame;

  @Nullable
  public final RelativeLayout headerLayout;

  @NonNull
  public final RelativeLayout bodyLayout;

  @Nullable
  public final RelativeLayout footerLayout;

  @NonNull
  public final SeekBar progressSeekBar;

  @NonNull
  public final SeekBar volumeSeekBar;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final LinearLayout volumeLayout;

  @Nullable
  public final View topDivider;

  @Nullable
  public final View bottomDivider;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final FrameLayout bannerContainer;

  /**
   * leftTab and rightTab are separate PlayerTabBinding instances built from the views R.id.W3 and
   * R.id.X3.
   */
  @NonNull
  public final PlayerTabBinding leftTab;

  @NonNull
  public final PlayerTabBinding rightTab;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView elapsedTimeText;

  @NonNull
  public final TextView durationText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView metadataText;

  public MainPlayerBinding(@NonNull FrameLayout rootView, @NonNull PlayerHeaderBinding header,
      @NonNull ImageButton backButton, @NonNull MediaRouteButton mediaRouteButton,
      @NonNull ImageView menuIcon, @NonNull ImageButton favoriteButton,
      @NonNull ImageButton sleepTimerButton, @NonNull ImageButton shareButton,
      @NonNull ImageButton playButton, @NonNull SquareImageView artwork,
      @NonNull SquareImageView artworkBackground, @NonNull ImageView previousIcon,
      @NonNull ImageView playIcon, @NonNull ImageView nextIcon,
      @Nullable LinearLayout actionsLayout, @NonNull LinearLayout favoriteLayout,
      @NonNull LinearLayout shareLayout, @NonNull LinearLayout timerLayout,
      @Nullable Guideline startGuideline, @Nullable Guideline endGuideline,
      @NonNull PlayerDetailsBinding details, @NonNull NestedScrollView scrollView,
      @NonNull FrameLayout contentFrame, @Nullable RelativeLayout headerLayout,
      @NonNull RelativeLayout bodyLayout, @Nullable RelativeLayout footerLayout,
      @NonNull SeekBar progressSeekBar, @NonNull SeekBar volumeSeekBar,
      @NonNull LinearLayout progressLayout, @NonNull LinearLayout volumeLayout,
      @Nullable View topDivider, @Nullable View bottomDivider, @NonNull FrameLayout adContainer,
      @NonNull FrameLayout bannerContainer, @NonNull PlayerTabBinding leftTab,
      @NonNull PlayerTabBinding rightTab, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView elapsedTimeText,
      @NonNull TextView durationText, @NonNull TextView statusText,
      @NonNull TextView metadataText) {
    this.rootView = rootView;
    this.header = header;
    this.backButton = backButton;
    this.mediaRouteButton = mediaRouteButton;
    this.menuIcon = menuIcon;
    this.favoriteButton = favoriteButton;
    this.sleepTimerButton = sleepTimerButton;
    this.shareButton = shareButton;
    this.playButton = playButton;
    this.artwork = artwork;
    this.artworkBackground = artworkBackground;
    this.previousIcon = previousIcon;
    this.playIcon = playIcon;
    this.nextIcon = nextIcon;
    this.actionsLayout = actionsLayout;
    this.favoriteLayout = favoriteLayout;
    this.shareLayout = shareLayout;
    this.timerLayout = timerLayout;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.details = details;
    this.scrollView = scrollView;
    this.contentFrame = contentFrame;
    this.headerLayout = headerLayout;
    this.bodyLayout = bodyLayout;
    this.footerLayout = footerLayout;
    this.progressSeekBar = progressSeekBar;
    this.volumeSeekBar = volumeSeekBar;
    this.progressLayout = progressLayout;
    this.volumeLayout = volumeLayout;
    this.topDivider = topDivider;
    this.bottomDivider = bottomDivider;
    this.adContainer = adContainer;
    this.bannerContainer = bannerContainer;
    this.leftTab = leftTab;
    this.rightTab = rightTab;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.elapsedTimeText = elapsedTimeText;
    this.durationText = durationText;
    this.statusText = statusText;
    this.metadataText = metadataText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards a null parent with attachToParent false, so the attach branch is skipped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned value is the inflated root; with attachToParent true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.e, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainPlayerBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed check jump straight to the error path below. Each
    // required lookup sets id first and a break comes only right after such a lookup, so id names
    // the check that failed.
    missingId: {
      id = R.id.f0;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header view is wrapped in its own binding right after its null check, before any later
      // lookup runs. If a later required view is missing, this binding is dropped with the
      // exception.
      PlayerHeaderBinding headerBinding = PlayerHeaderBinding.bind(header);
      id = R.id.i1;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }
      id = R.id.j1;
      MediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButton == null) {
        break missingId;
      }
      id = R.id.k1;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }
      id = R.id.l1;
      ImageButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }
      id = R.id.m1;
      ImageButton sleepTimerButton = ViewBindings.findChildViewById(rootView, id);
      if (sleepTimerButton == null) {
        break missingId;
      }
      id = R.id.n1;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }
      id = R.id.o1;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }
      id = R.id.J1;
      // findChildViewById is generic, so a view of the wrong type under this ID fails with
      // ClassCastException at the assignment rather than at the null check.
      SquareImageView artwork = ViewBindings.findChildViewById(rootView, id);
      if (artwork == null) {
        break missingId;
      }
      id = R.id.K1;
      SquareImageView artworkBackground = ViewBindings.findChildViewById(rootView, id);
      if (artworkBackground == null) {
        break missingId;
      }
      id = R.id.L1;
      ImageView previousIcon = ViewBindings.findChildViewById(rootView, id);
      if (previousIcon == null) {
        break missingId;
      }
      id = R.id.M1;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }
      id = R.id.N1;
      ImageView nextIcon = ViewBindings.findChildViewById(rootView, id);
      if (nextIcon == null) {
        break missingId;
      }
      // Views fetched without a null check are optional in this layout
      LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, R.id.a2);
      // The optional lookups around this one pass their ID inline instead of through id. A missing
      // R.id.a2 therefore leaves id unchanged and causes no break, so the error path never reports
      // an optional view.
      id = R.id.c2;
      LinearLayout favoriteLayout = ViewBindings.findChildViewById(rootView, id);
      if (favoriteLayout == null) {
        break missingId;
      }
      id = R.id.e2;
      LinearLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareLayout == null) {
        break missingId;
      }
      id = R.id.g2;
      LinearLayout timerLayout = ViewBindings.findChildViewById(rootView, id);
      if (timerLayout == null) {
        break missingId;
      }
      // Like actionsLayout, neither guideline is checked, and both leave id untouched.
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, R.id.s2);
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, R.id.t2);
      id = R.id.y2;
      View details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }
      // As with the header, the details view is wrapped in its own binding as soon as its null
      // check passes.
      PlayerDetailsBinding detailsBinding = PlayerDetailsBinding.bind(details);
      id = R.id.C2;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }
      id = R.id.D2;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }
      // Of the three RelativeLayouts, only bodyLayout (R.id.S2) is required; headerLayout and
      // footerLayout stay null when absent.
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, R.id.R2);
      id = R.id.S2;
      RelativeLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }
      RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, R.id.T2);
      id = R.id.d3;
      SeekBar progressSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (progressSeekBar == null) {
        break missingId;
      }
      id = R.id.e3;
      SeekBar volumeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (volumeSeekBar == null) {
        break missingId;
      }
      id = R.id.u3;
      LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      id = R.id.v3;
      LinearLayout volumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (volumeLayout == null) {
        break missingId;
      }
      // Both dividers are optional and do not touch id, so a missing divider neither stops binding
      // nor changes the reported ID.
      View topDivider = ViewBindings.findChildViewById(rootView, R.id.w3);
      View bottomDivider = ViewBindings.findChildViewById(rootView, R.id.x3);
      id = R.id.y3;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }
      id = R.id.V3;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }
      // The two tabs share one binding class, but each is bound from its own root, so
      // leftTabBinding and rightTabBinding wrap different views.
      id = R.id.W3;
      View leftTab = ViewBindings.findChildViewById(rootView, id);
      if (leftTab == null) {
        break missingId;
      }
      PlayerTabBinding leftTabBinding = PlayerTabBinding.bind(leftTab);
      id = R.id.X3;
      View rightTab = ViewBindings.findChildViewById(rootView, id);
      if (rightTab == null) {
        break missingId;
      }
      PlayerTabBinding rightTabBinding = PlayerTabBinding.bind(rightTab);
      // The six text views are the last required checks. If only metadataText is missing, every
      // earlier view and all four nested bindings are already built, and the exception names
      // R.id.X4.
      id = R.id.i4;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }
      id = R.id.j4;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }
      id = R.id.K4;
      TextView elapsedTimeText = ViewBindings.findChildViewById(rootView, id);
      if (elapsedTimeText == null) {
        break missingId;
      }
      id = R.id.L4;
      TextView durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }
      id = R.id.M4;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }
      id = R.id.X4;
      TextView metadataText = ViewBindings.findChildViewById(rootView, id);
      if (metadataText == null) {
        break missingId;
      }
      // Arguments follow the constructor parameter list, which matches the field order. A new view
      // needs a field, a parameter, a lookup and a slot here in the same position. The FrameLayout
      // cast throws ClassCastException for any other root type.
      return new MainPlayerBinding((FrameLayout) rootView, headerBinding, backButton,
          mediaRouteButton, menuIcon, favoriteButton, sleepTimerButton, shareButton, playButton,
          artwork, artworkBackground, previousIcon, playIcon, nextIcon, actionsLayout,
          favoriteLayout, shareLayout, timerLayout, startGuideline, endGuideline, detailsBinding,
          scrollView, contentFrame, headerLayout, bodyLayout, footerLayout, progressSeekBar,
          volumeSeekBar, progressLayout, volumeLayout, topDivider, bottomDivider, adContainer,
          bannerContainer, leftTabBinding, rightTabBinding, titleText, subtitleText,
          elapsedTimeText, durationText, statusText, metadataText);
    }
    // Reached only by a break. getResourceName maps the failing numeric ID back to its resource
    // name, so a root from another layout reports the first required ID that layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
