/*
 * Binds the seven views of cr_fragment_region_detail, among them a ListingTypeView, to final
 * fields with one lookup each. The inflate overloads always end in bind, which checks the ids in
 * declaration order. It returns a binding only when all of them are present under a RelativeLayout
 * root; otherwise the first absent id ends the search with a NullPointerException that names it.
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
 * The stations of one region (radio list): back and menu buttons, the region's name, the list/grid switch, the list, its loading indicator and empty text.
 */
public final class CrFragmentRegionDetailBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot; typed by the RelativeLayout cast in bind, which fails
   * with ClassCastException for any other root class.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TextView regionName;

  @NonNull
  public final ImageButton menuButton;

  /**
   * The lookup casts to ListingTypeView, so the view under ib_list_format must be that class or a
   * subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final ListingTypeView ibListFormat;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RecyclerView rvRadiosList;

  /**
   * Only bind calls this, after every argument has been found.
   */
  private CrFragmentRegionDetailBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backButton, @NonNull TextView regionName, @NonNull ImageButton menuButton, @NonNull ListingTypeView ibListFormat, @NonNull ProgressBar progressBar, @NonNull TextView emptyText, @NonNull RecyclerView rvRadiosList) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.regionName = regionName;
    this.menuButton = menuButton;
    this.ibListFormat = ibListFormat;
    this.progressBar = progressBar;
    this.emptyText = emptyText;
    this.rvRadiosList = rvRadiosList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's layout_ attributes wait for
   * whoever adds it to a container.
   */
  @NonNull
  public static CrFragmentRegionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CrFragmentRegionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so that inflate returns the inflated root itself; with true it
    // would return the parent, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.cr_fragment_region_detail, parent, false);
    // Needs a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CrFragmentRegionDetailBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break leaves it naming exactly the view that was not
    // found, for example progress_bar when only the progress bar is absent.
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.region_name;
      TextView regionName = ViewBindings.findChildViewById(rootView, id);
      if (regionName == null) {
        break missingId;
      }

      id = R.id.menu_button;
      ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.ib_list_format;
      ListingTypeView ibListFormat = ViewBindings.findChildViewById(rootView, id);
      if (ibListFormat == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.rv_radios_list;
      RecyclerView rvRadiosList = ViewBindings.findChildViewById(rootView, id);
      if (rvRadiosList == null) {
        break missingId;
      }

      // Built only after all seven lookups pass; the argument order must match the constructor's
      // parameters.
      return new CrFragmentRegionDetailBinding((RelativeLayout) rootView, backButton, regionName, menuButton, ibListFormat, progressBar, emptyText, rvRadiosList);
    }
    // getResourceName turns the int id into package:id/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
