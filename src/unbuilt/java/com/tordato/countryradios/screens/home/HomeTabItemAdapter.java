/*
 * Extends CountryRadiosAdapter so that getOrder returns 3 when mContentType is favorites or
 * recents and 1 otherwise.
 */
package com.tordato.countryradios.screens.home;

import android.content.Context;

import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;

public final class HomeTabItemAdapter extends CountryRadiosAdapter {

    /**
     * Assigned from within the package after construction; while it is null, getOrder returns 1.
     */
    String mContentType;

    public HomeTabItemAdapter(Context context, int gridSpanCount) {
        super(context, gridSpanCount);
    }

    @Override
    public final int getOrder() {
        // Every branch except FAVORITES and RECENTS returns 1, including unknown types.
        if (mContentType == null) return 1;

        switch (mContentType) {
            case "FAVORITES":
            case "RECENTS":
                return 3;

            case "COUNTRY_TOP":
            case "REGIONAL_APP_COUNTRY_TOP":
                return 1;

            case "NEAR_ME":
                return 1;

            default:
                return 1;
        }
    }
}
