/*
 * Specializes CountryRadiosAdapter for the stations screen. Its order is 1 while mIsSearching is
 * false, which is its initial value, and 0 otherwise.
 */
package com.tordato.countryradios.screens.stations;

import android.content.Context;

import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;

public final class StationsAdapter
		extends CountryRadiosAdapter {
	private boolean mIsSearching = false;

	public StationsAdapter(Context context, int spanSize) {
		super(context, spanSize);
	}

	@Override
	public int getOrder() {
		return mIsSearching ? 0 : 1;
	}
}
