/*
 * Binds a list screen whose RelativeLayout root contains a MainActivityDynamicHeader custom view,
 * a ProgressBar, a title TextView, a RecyclerView and a footer TextView. inflate builds R.layout.u
 * and passes the result to bind. bind checks the five children in the order header, progress bar,
 * title, list, footer, and returns a binding only when all are found. Any absent view ends the
 * lookup with a NullPointerException whose message carries that view's resource name.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;
import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

public final class HeaderListBinding2 implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final MainActivityDynamicHeader header;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView footerText;

  public HeaderListBinding2(@NonNull RelativeLayout rootView,
      @NonNull MainActivityDynamicHeader header, @NonNull ProgressBar progressBar,
      @NonNull TextView titleText, @NonNull RecyclerView recyclerView,
      @NonNull TextView footerText) {
    this.rootView = rootView;
    this.header = header;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.recyclerView = recyclerView;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderListBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.u, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderListBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.A0;
      // findChildViewById is generic, so the result is assigned without a written cast; a view
      // with this ID but of another class fails with ClassCastException at this assignment rather
      // than through the missing-ID path.
      MainActivityDynamicHeader header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.w2;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.N2;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.O2;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.k4;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new HeaderListBinding2((RelativeLayout) rootView, header, progressBar, titleText,
          recyclerView, footerText);
    }
    // Only the first missing view is reported: if the progress bar and footer are both absent, id
    // still equals R.id.w2 when the break lands here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
