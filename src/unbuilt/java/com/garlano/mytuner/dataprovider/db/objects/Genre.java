/*
 * Wraps greenDAO genre rows and answers four kinds of lookup: by id, all genres by name, the
 * genres of one radio, and the genres that have visible radios in a country. The radio-related
 * lookups join genre to radio through the radio-genre link table. Those queries are built on first
 * use from whichever session is passed at that time, kept in static fields and reused. Each call
 * takes the current thread's copy of a query and sets its positional parameters before running it.
 * Country.hasGenresWithRadios relies on the count method.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOGenre;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOGenreDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenre;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao;

import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class Genre implements NavigationEntityItem {

    private final GDAOGenre mDbGenre;
    /**
     * Cached queries, null until the matching method first runs. Their parameter indexes follow
     * the order of the where conditions they were built with.
     */
    private static Query<GDAOGenre> sGetAllForRadioQuery;
    private static CountQuery<GDAORadioGenre> sCountGenresWithRadiosForCountryQuery;
    private static Query<GDAOGenre> sGetAllWithRadiosForCountryQuery;

    private Genre(GDAOGenre genreDB) {
        mDbGenre = genreDB;
    }

    // ------
    // Utils
    // ------

    private static List<Genre> convertList(List<GDAOGenre> listDB) {
        // A null input gives a null result, and null rows are skipped.
        if (listDB == null)
            return null;
        List<Genre> list = new ArrayList<>();
        for (GDAOGenre genreDB : listDB)
            if (genreDB != null)
                list.add(new Genre(genreDB));
        return list;
    }

    public static Genre get(DaoSession daoSession, long id) {
        QueryBuilder<GDAOGenre> qb = daoSession.getGDAOGenreDao().queryBuilder()
                .where(GDAOGenreDao.Properties.Id.eq(id));
        // unique() yields null for an unknown id.
        GDAOGenre genreDB = qb.build().unique();
        if (genreDB != null)
            return new Genre(genreDB);
        return null;
    }

    public static List<Genre> getAll(DaoSession daoSession) {
        QueryBuilder<GDAOGenre> qb = daoSession.getGDAOGenreDao().queryBuilder()
                .orderAsc(GDAOGenreDao.Properties.Name);
        return convertList(qb.build().list());
    }

    public static List<Genre> getAllForRadio(DaoSession daoSession, long radioId) {
        if(sGetAllForRadioQuery == null){
            // distinct collapses a genre that reaches the radio through more than one link row.
            // The inner join goes from genre.id to radio_genre.genre, and the outer join goes from
            // radio_genre.radio to radio.id, where the radio filter is applied.
            QueryBuilder<GDAOGenre> qb = daoSession.getGDAOGenreDao().queryBuilder().distinct()
                    .orderAsc(GDAOGenreDao.Properties.Name);
            qb.join(qb.join(GDAOGenreDao.Properties.Id, GDAORadioGenre.class,
                    GDAORadioGenreDao.Properties.Genre), GDAORadioGenreDao.Properties.Radio,
                    GDAORadio.class, GDAORadioDao.Properties.Id)
                    .where(GDAORadioDao.Properties.Id.eq(radioId));
            sGetAllForRadioQuery = qb.build();
        }

        // The id given at build time is fixed into the query, so parameter 0 must be reset on
        // every later call. forCurrentThread returns the calling thread's own query instance, so
        // the set and the list act on the same copy.
        sGetAllForRadioQuery.forCurrentThread().setParameter(0, radioId);
        return convertList(sGetAllForRadioQuery.forCurrentThread().list());
    }

    public static List<Genre> getAllWithRadiosForCountry(DaoSession daoSession, long country_id) {
        if(sGetAllWithRadiosForCountryQuery == null){
            // Uses the same two-step join as the radio lookup, filtered on the radio's country and
            // on hidden being false. distinct keeps each genre once even when several radios in
            // the country carry it.
            QueryBuilder<GDAOGenre> qb = daoSession.getGDAOGenreDao().queryBuilder().distinct()
                    .orderAsc(GDAOGenreDao.Properties.Name);
            qb.join(qb.join(GDAOGenreDao.Properties.Id, GDAORadioGenre.class,
                    GDAORadioGenreDao.Properties.Genre), GDAORadioGenreDao.Properties.Radio,
                    GDAORadio.class, GDAORadioDao.Properties.Id)
                    .where(GDAORadioDao.Properties.Country.eq(country_id),
                            GDAORadioDao.Properties.Hidden.eq(Boolean.FALSE));
            sGetAllWithRadiosForCountryQuery = qb.build();
        }

        // Index 0 is the country condition and index 1 is the hidden flag, in the order they were
        // passed to where.
        sGetAllWithRadiosForCountryQuery.forCurrentThread().setParameter(0, country_id);
        sGetAllWithRadiosForCountryQuery.forCurrentThread().setParameter(1, Boolean.FALSE);
        return convertList(sGetAllWithRadiosForCountryQuery.forCurrentThread().list());
    }

    public static long countAllWithRadiosForCountry(DaoSession daoSession, long country_id) {
        if(sCountGenresWithRadiosForCountryQuery == null){
            // Counts link rows rather than distinct genres: two visible radios in the country that
            // both carry one genre give 2. Callers only compare the result with zero.
            QueryBuilder<GDAORadioGenre> qb = daoSession.getGDAORadioGenreDao().queryBuilder();
            qb.join(GDAORadioGenreDao.Properties.Radio,GDAORadio.class,
                    GDAORadioDao.Properties.Id)
                    .where(GDAORadioDao.Properties.Country.eq(country_id),
                            GDAORadioDao.Properties.Hidden.eq(Boolean.FALSE));
            sCountGenresWithRadiosForCountryQuery = qb.buildCount();
        }

        // Same parameter order as the list query: country first, hidden flag second.
        sCountGenresWithRadiosForCountryQuery.forCurrentThread().setParameter(0, country_id);
        sCountGenresWithRadiosForCountryQuery.forCurrentThread().setParameter(1, Boolean.FALSE);
        return sCountGenresWithRadiosForCountryQuery.forCurrentThread().count();
    }

    public long getId() {
        return mDbGenre.getId();
    }

    // ----------------------------
    // NavigationEntityItem methods
    // ----------------------------

    @Override
    public String getImageURL(boolean fromWeb) {
        // Genres carry no image, so both overloads return null.
        return null;
    }

    @Override
    public String getImageURL(boolean fromWeb, int size) {
        return getImageURL(fromWeb);
    }

    @Override
    public long getObjectId() {
        return getId();
    }

    @Override
    public String getSearchString() {
        return getName();
    }

    @Override
    public long getRank() {
        return 0;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return getName();
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        return null;
    }

    @Override
    public void setEnabled(Context context, DaoSession daoSession, boolean enabled) {
        // Do nothing
    }

    /**
     * Always false. The setEnabled overload above does nothing, so there is no state for this to
     * report.
     */
    @Override
    public boolean isEnabled(DaoSession daoSession) {
        return false;
    }

    public String getName() {
        return mDbGenre.getName();
    }

    public void setId(long id) {
        mDbGenre.setId(id);
    }

    public void setName(String name) {
        mDbGenre.setName(name);
    }

}
