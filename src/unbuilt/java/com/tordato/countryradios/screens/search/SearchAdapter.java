/*
 * Specializes CountryRadiosAdapter for search results, passing context and span size through
 * unchanged and always reporting order 0.
 */
package com.tordato.countryradios.screens.search;

import android.content.Context;

import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;

public final class SearchAdapter
		extends CountryRadiosAdapter {

	public SearchAdapter(Context context, int spanSize) {
		super(context, spanSize);
	}

	@Override
	public int getOrder() {
		return 0;
	}
}
