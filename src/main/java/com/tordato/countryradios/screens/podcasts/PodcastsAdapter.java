/*
 * Adapter for the podcasts list. It passes its context and type to CountryRadiosAdapter and
 * reports an order of 1 while not searching and 0 while searching.
 */
package com.tordato.countryradios.screens.podcasts;

import android.content.Context;

import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;

public final class PodcastsAdapter extends CountryRadiosAdapter {
    private boolean mIsSearching = false;

    public PodcastsAdapter(Context context, int type) {
        super(context, type);
    }

    @Override
    public final int getOrder() {
        return !mIsSearching ? 1 : 0;
    }
}
