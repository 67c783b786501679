/*
 * Wraps a greenDAO country row and presents it to navigation lists through NavigationEntityItem.
 * The static lookups build queries on the session's country DAO and wrap any row they find. The
 * closest-country and has-content checks delegate to City and Genre. Getters and setters read and
 * write the wrapped row in place, so a change reaches the database only if that row is saved
 * elsewhere.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountry;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountryDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class Country implements NavigationEntityItem {

    /**
     * Every accessor reads and writes this row. It is set once per wrapper and never replaced.
     */
    private final GDAOCountry mDbCountry;

    Country(GDAOCountry countryDB) {
        mDbCountry = countryDB;
    }

    // ------
    // Utils
    // ------

    private static List<Country> convertList(List<GDAOCountry> listDB) {
        // A null query result gives null rather than an empty list. Null entries inside the list
        // are dropped, so the result can be shorter than the input.
        if (listDB == null)
            return null;
        List<Country> list = new ArrayList<>();
        for (GDAOCountry countryDB : listDB)
            if (countryDB != null)
                list.add(new Country(countryDB));
        return list;
    }

    public static List<Country> getAll(DaoSession daoSession) {
        // Returns only rows whose show_in_list flag is true, sorted by name in ascending order.
        QueryBuilder<GDAOCountry> qb = daoSession.getGDAOCountryDao().queryBuilder()
                .where(GDAOCountryDao.Properties.Show_in_list.eq(Boolean.TRUE))
                .orderAsc(GDAOCountryDao.Properties.Name);
        return convertList(qb.build().list());
    }

    public static Country getByCountryCode(DaoSession daoSession, String country_code) {
        // The match uses SQL LIKE, so SQLite compares ASCII letters without regard to case, and a
        // % or _ in the argument acts as a wildcard.
        QueryBuilder<GDAOCountry> qb = daoSession.getGDAOCountryDao().queryBuilder()
                .where(GDAOCountryDao.Properties.Code.like(country_code));
        // unique() returns null when nothing matches and throws greenDAO's DaoException when more
        // than one row matches.
        GDAOCountry countryDB = qb.build().unique();
        if (countryDB != null)
            return new Country(countryDB);
        return null;
    }

    public static Country getById(DaoSession daoSession, long id) {
        GDAOCountry countryDB = daoSession.getGDAOCountryDao().loadByRowId(id);
        if (countryDB != null)
            return new Country(countryDB);
        return null;
    }

    public static Country getClosestCountry(DaoSession daoSession, Double latitude, Double longitude) {
        // Both coordinates are needed. If either is null, or no closest city is found, the result
        // is null.
        if (latitude != null && longitude != null) {
            City city = City.getClosest(daoSession, latitude, longitude);
            if (city != null)
                return city.getCountryObject();
        }
        return null;
    }

    public static boolean hasCitiesWithRadios(DaoSession daoSession, long countryId) {
        // True as soon as at least one city with radios is counted for this country id.
        return City.countAllWithRadiosForCountry(daoSession, countryId) > 0;
    }

    public static boolean hasGenresWithRadios(DaoSession daoSession, long countryId) {
        return Genre.countAllWithRadiosForCountry(daoSession, countryId) > 0;
    }

    public String getCode() {
        return mDbCountry.getCode();
    }

    // GETTER AND SETTERS

    public boolean getEnabled() { return mDbCountry.getShow_in_list(); }

    public String getFlagUrl() {
        return mDbCountry.getFlag_url();
    }

    public long getId() {
        return mDbCountry.getId();
    }

    // ----------------------------
    // NavigationEntityItem Methods
    // ----------------------------

    @Override
    public void setEnabled(Context context, DaoSession daoSession, boolean enabled) {
        // Do nothing
    }

    /**
     * Always false, whatever show_in_list holds. getEnabled is the method that reads that flag.
     */
    @Override
    public boolean isEnabled(DaoSession daoSession) {
        // Countries are never reported as enabled
        return false;
    }

    @Override
    public String getImageURL(boolean fromWeb) {
        // Builds a resource-style name rather than a web address: a code of "pt" gives
        // "drawable/country_pt". Both fromWeb and size are ignored.
        String imgName = String.format("drawable/country_%s", getCode());
        return imgName;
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
    public CharSequence getTitle(Context context) {
        return getName();
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        return null;
    }

    @Override
    public long getRank() {
        return 0;
    }

    public String getName() {
        return mDbCountry.getName();
    }

    public void setId(long id) {
        mDbCountry.setId(id);
    }

    public void setName(String name) {
        mDbCountry.setName(name);
    }

    public void setCode(String code) {
        mDbCountry.setCode(code);
    }

    public void setFlagUrl(String flag_url) {
        mDbCountry.setFlag_url(flag_url);
    }

    public boolean getUseStates() {
        return mDbCountry.getUse_states();
    }

    public void setUseStates(boolean use_states) {
        mDbCountry.setUse_states(use_states);
    }

    /**
     * Writes show_in_list, the flag getAll filters on. Unlike the interface overload above, this
     * one changes the row.
     */
    public void setEnabled(boolean enabled) {
        mDbCountry.setShow_in_list(enabled);
    }
}
