/*
 * Loads a country's podcasts on a background thread. It resolves the country code to a Country in
 * the app database and queries PodcastsRepository with that country's code2. A non-null result is
 * kept in mLastResult, so a later start delivers it without another query.
 */
package com.tordato.countryradios.screens.podcasts;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.garlano.ituner.MyApplication;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Country;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.ituner.repositories.PodcastsRepository;

import java.util.List;

/** The Podcast Loader */
public final class PodcastsLoader extends AsyncTaskLoader {
    /**
     * Cache read by onStartLoading; null means nothing to deliver yet.
     */
    private List<Podcast> mLastResult;

    private String mCountryCode;

    public PodcastsLoader(Context context, String country_code) {
        super(context);
        mCountryCode = country_code;
    }

    @Override
    public List<Podcast> loadInBackground() {
        final DaoSession daoSession = MyApplication.getInstance().getDatabase();
        // A null code or an unknown country gives a null result, which isn't kept, so the next
        // start queries again.
        final Country country = mCountryCode != null ? Country.CountryFactory.findByCode(daoSession, mCountryCode) : null;
        mLastResult = country != null ? PodcastsRepository.getInstance().getPodcasts(country.getCode2()) : null;
        return mLastResult;
    }

    @Override
    protected void onStartLoading() {
        // Delivers an earlier non-null result straight away; otherwise forceLoad runs
        // loadInBackground.
        if (mLastResult != null) {
            deliverResult(mLastResult);
        } else {
            forceLoad();
        }
    }
}
