/*
 * Binds the seven views of cr_fragment_world_playables_filter_list, including a ListingTypeView,
 * to final fields with one lookup each. Both inflate overloads lead to bind, which searches for
 * the ids under a RelativeLayout root in declaration order. It constructs the binding only when
 * every id is found; the first absent one ends the search with a NullPointerException that names
 * it.
 */
package com.tordato.countryradios.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tordato.countryradios.base.customviews.ListingTypeView;

import com.tordato.radios.gb.R;

/**
 * The world's stations for a genre or a country: back and filter buttons, the title, the list/grid switch, the list, its loading indicator and error text.
 */
public final class CrFragmentWorldPlayablesFilterListBinding implements ViewBinding {
  /**
   * Hidden behind getRoot; its RelativeLayout type relies on the cast in bind, which throws
   * ClassCastException if the layout's root is another class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ImageButton btnFilter;

  /**
   * bind casts to ListingTypeView, so the view with this id must be that class or a subclass.
   */
  @NonNull
  public final ListingTypeView ibListFormat;

  @NonNull
  public final ProgressBar loadingView;

  @NonNull
  public final TextView errorView;

  @NonNull
  public final RecyclerView rvRadiosList;

  /**
   * Private; bind is the only caller, and it calls only once every view has been found.
   */
  private CrFragmentWorldPlayablesFilterListBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton btnBack, @NonNull TextView tvTitle, @NonNull ImageButton btnFilter, @NonNull ListingTypeView ibListFormat, @NonNull ProgressBar loadingView, @NonNull TextView errorView, @NonNull RecyclerView rvRadiosList) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.tvTitle = tvTitle;
    this.btnFilter = btnFilter;
    this.ibListFormat = ibListFormat;
    this.loadingView = loadingView;
    this.errorView = errorView;
    this.rvRadiosList = rvRadiosList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is inflated without layout params from a container and is not
   * attached.
   */
  @NonNull
  public static CrFragmentWorldPlayablesFilterListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrFragmentWorldPlayablesFilterListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the root itself, which bind needs; when attaching is
    // wanted it is done by hand below.
    View root = inflater.inflate(R.layout.cr_fragment_world_playables_filter_list, parent, false);
    // A true value with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentWorldPlayablesFilterListBinding bind(@NonNull View rootView) {
    int id;
    // The label serves only as a break target: any failed lookup leaves the block with id still
    // set to the missing view's id.
    missingId: {
      id = R.id.btn_back;
      // findChildViewById searches the root's children and their subtrees but not the root itself,
      // returning the first match in child order.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.btn_filter;
      ImageButton btnFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnFilter == null) {
        break missingId;
      }

      id = R.id.ib_list_format;
      ListingTypeView ibListFormat = ViewBindings.findChildViewById(rootView, id);
      if (ibListFormat == null) {
        break missingId;
      }

      id = R.id.loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.error_view;
      TextView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.rv_radios_list;
      RecyclerView rvRadiosList = ViewBindings.findChildViewById(rootView, id);
      if (rvRadiosList == null) {
        break missingId;
      }

      // Reached only with all seven views found; the argument order mirrors the constructor's
      // parameter list.
      return new CrFragmentWorldPlayablesFilterListBinding((RelativeLayout) rootView, btnBack, tvTitle, btnFilter, ibListFormat, loadingView, errorView, rvRadiosList);
    }
    // getResourceName gives package:id/name, for example the app package followed by
    // :id/error_view when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
