/*
 * Gives typed access to a RelativeLayout screen holding an ImageView, a plain View and three
 * TextViews. inflate creates the tree from its layout, attaches it to a parent only on request,
 * and passes the root to bind. bind resolves the five children by id in a fixed order and returns
 * a holder only when none is missing; otherwise it throws, naming the first absent id.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.radios.gb.R;

public final class FragmentRaterEnjoyBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView ivRaterIcon;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView tvRaterNo;

  @NonNull
  public final TextView tvRaterQuestion;

  @NonNull
  public final TextView tvRaterYes;

  /**
   * Keeps the given references unchecked; only bind verifies that each child was found.
   */
  public FragmentRaterEnjoyBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivRaterIcon,
      @NonNull View separator, @NonNull TextView tvRaterNo, @NonNull TextView tvRaterQuestion,
      @NonNull TextView tvRaterYes) {
    this.rootView = rootView;
    this.ivRaterIcon = ivRaterIcon;
    this.separator = separator;
    this.tvRaterNo = tvRaterNo;
    this.tvRaterQuestion = tvRaterQuestion;
    this.tvRaterYes = tvRaterYes;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRaterEnjoyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned view is this layout's root, not parent; a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_rater_enjoy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRaterEnjoyBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.iv_rater_icon;
      ImageView ivRaterIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRaterIcon == null) {
        break missingId;
      }

      // The separator is typed as plain View, so a view of any class with this id passes the
      // lookup.
      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.tv_rater_no;
      TextView tvRaterNo = ViewBindings.findChildViewById(rootView, id);
      if (tvRaterNo == null) {
        break missingId;
      }

      id = R.id.tv_rater_question;
      TextView tvRaterQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvRaterQuestion == null) {
        break missingId;
      }

      id = R.id.tv_rater_yes;
      TextView tvRaterYes = ViewBindings.findChildViewById(rootView, id);
      if (tvRaterYes == null) {
        break missingId;
      }

      // Casting assumes the layout's root is a RelativeLayout; another root type throws
      // ClassCastException.
      return new FragmentRaterEnjoyBinding((RelativeLayout) rootView, ivRaterIcon, separator,
          tvRaterNo, tvRaterQuestion, tvRaterYes);
    }
    // Because checks run in order, if both tv_rater_no and tv_rater_yes are absent, the message
    // names tv_rater_no, the earlier one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
