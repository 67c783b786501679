/*
 * Callback contract for reporting a navigation item tap or a search bar tap.
 */
package com.tordato.countryradios.common.listeners;

import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;

public interface FragmentMenuItemClickListener {

    void onItemClickedListener(NavigationEntityItem categoryItem);

    void onSearchBarClicked();
}
