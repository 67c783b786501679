/*
 * Adapter for a podcast's episode list, fixed to list mode with type 0 given to the base class. It
 * inflates an episode row for view type 2 and an ad holder for view type 3, and returns null for
 * any other type. Grid mode cannot be switched on.
 */
package com.tordato.countryradios.screens.podcasts;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;
import com.tordato.radios.gb.R;

public final class PodcastDetailAdapter extends CountryRadiosAdapter {

    public PodcastDetailAdapter(Context context) {
        super(context, 0);
        // The field is written directly because the overridden setter below always throws.
        mGridModeEnabled = false;
    }

    @Override
    public final int getOrder() {
        return 3;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 2:
                return new ListViewHolder(parent, R.layout.cr_podcast_episode);
            case 3:
                return new AdViewHolder(parent);
            default:
                return null;
        }
    }

    @Override
    public final void setGridModeEnabled(boolean enabled) {
        throw new RuntimeException("setGridModeEnabled is not supported on PodcastDetailAdapter");
    }
}
