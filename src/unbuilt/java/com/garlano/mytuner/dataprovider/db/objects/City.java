/*
 * Wraps a greenDAO GDAOCity row as a navigation item and offers static lookups that turn database
 * rows into City objects. Three queries are built on their first use, kept in static fields, and
 * reused on later calls. Each reuse takes the copy for the current thread through forCurrentThread
 * and binds its parameters again before running it. Getters and setters pass straight through to
 * the wrapped row, and the navigation-item methods mostly return fixed values.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountry;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOState;

import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.Join;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class City implements NavigationEntityItem {

    /**
     * Cached queries stay null until their method first runs and are then shared by every caller;
     * they are never rebuilt, so later calls change only their bound parameters.
     */
    private static Query<GDAOCity> sGetCitiesWithRadios;
    private static Query<GDAOCity> sGetCitiesWithRadiosForCountryQuery;
    private static CountQuery<GDAORadioCity> sCountCitiesWithRadiosForCountryQuery;

    @NonNull
    private final GDAOCity mDbCity;

    private City(@NonNull GDAOCity dbCity)
    {
        mDbCity = dbCity;
    }

    /**
     * Returns null for a null list and an empty list for an empty one. It keeps the order and
     * skips null elements, so the result can be shorter than the input.
     */
    private static List<City> convertList(@Nullable List<GDAOCity> dbCities)
    {
        if (dbCities == null)
        {
            return null;
        }

        List<City> cities = new ArrayList<>();
        for (GDAOCity dbCity : dbCities)
        {
            if (dbCity != null)
            {
                cities.add(new City(dbCity));
            }
        }
        return cities;
    }

    /**
     * Counts distinct radio-city link rows whose radio belongs to the country and is not hidden.
     * It counts links, not cities, so one city with two visible radios counts twice.
     */
    public static long countAllWithRadiosForCountry(@NonNull DaoSession daoSession, long idCountry)
    {
        if (sCountCitiesWithRadiosForCountryQuery == null)
        {
            QueryBuilder resultBuilder
                    = daoSession.getGDAORadioCityDao().queryBuilder();
            resultBuilder.distinct();
            resultBuilder.join(GDAORadioCityDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id).where(GDAORadioDao.Properties.Country.eq(idCountry), GDAORadioDao.Properties.Hidden.eq(false));

            sCountCitiesWithRadiosForCountryQuery = resultBuilder.buildCount();
        }
        // The cached query still holds the country from its first build, so parameter 0 (country)
        // and parameter 1 (hidden flag) must be set on every call, in the order the conditions
        // were added.
        sCountCitiesWithRadiosForCountryQuery.forCurrentThread().setParameter(0, idCountry);
        sCountCitiesWithRadiosForCountryQuery.forCurrentThread().setParameter(1, false);
        return sCountCitiesWithRadiosForCountryQuery.forCurrentThread().count();
    }

    @Nullable
    public static City get(@NonNull DaoSession daoSession, long cityId)
    {
        // Looks the city up by SQLite row id; a missing row gives null.
        GDAOCity dbCity = daoSession.getGDAOCityDao().loadByRowId(cityId);

        if (dbCity != null)
        {
            return new City(dbCity);
        }

        return null;
    }

    @Nullable
    public static List<City> getAll(@NonNull DaoSession daoSession)
    {
        // Built fresh on each call and sorted by name; it applies no radio or hidden filter.
        List<GDAOCity> dbCities = daoSession.getGDAOCityDao().queryBuilder().orderAsc(GDAOCityDao.Properties.Name).build().list();
        return convertList(dbCities);
    }

    public static List<City> getAllWithRadios(@NonNull DaoSession daoSession)
    {
        if (sGetCitiesWithRadios == null) {
            // Joins city to the link table on city id, then the link table to radios. With no
            // distinct, a city linked to three visible radios comes back three times.
            QueryBuilder builder = daoSession.getGDAOCityDao().queryBuilder().orderAsc(GDAOCityDao.Properties.Name);
            Join radioCities = builder.join(GDAOCityDao.Properties.Id, GDAORadioCity.class, GDAORadioCityDao.Properties.City);
            builder.join(radioCities, GDAORadioCityDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id).where(GDAORadioDao.Properties.Hidden.eq(false));

            sGetCitiesWithRadios = builder.build();
        }
        // The hidden flag is the only condition, so it is parameter 0.
        sGetCitiesWithRadios.forCurrentThread().setParameter(0, false);
        return convertList(sGetCitiesWithRadios.forCurrentThread().list());
    }

    public static List<City> getAllWithRadiosForCountry(@NonNull DaoSession daoSession, long idCountry) {
        if (sGetCitiesWithRadiosForCountryQuery == null) {
            // Parameter 0 is the country from the city condition and parameter 1 is the hidden
            // flag from the radio join. Distinct makes each matching city appear once, however
            // many visible radios it has.
            QueryBuilder builder = daoSession.getGDAOCityDao().queryBuilder().where(GDAOCityDao.Properties.Country.eq(idCountry)).orderAsc(GDAOCityDao.Properties.Name);
            builder.distinct();
            Join radioCities = builder.join(GDAOCityDao.Properties.Id, GDAORadioCity.class, GDAORadioCityDao.Properties.City);
            builder.join(radioCities, GDAORadioCityDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id).where(GDAORadioDao.Properties.Hidden.eq(false));

            sGetCitiesWithRadiosForCountryQuery = builder.build();
        }
        Query<GDAOCity> query = sGetCitiesWithRadiosForCountryQuery.forCurrentThread();
        query.setParameter(0, idCountry);
        query.setParameter(1, false);
        return convertList(query.list());
    }

    @Nullable
    public static City getClosest(@NonNull DaoSession daoSession, @Nullable Double latitude, @Nullable Double longitude)
    {
        if ( (latitude == null) || (longitude == null) )
        {
            return  null;
        }
        QueryBuilder<GDAOCity> queryBuilder = daoSession.getGDAOCityDao().queryBuilder();

        // Longitude gaps shrink toward the poles, so the squared longitude difference is scaled by
        // cos² of the latitude. At 60°, cos is 0.5 and the factor is 0.25, so 1° of longitude
        // weighs the same as 0.5° of latitude.
        double cosLat = Math.pow(Math.cos(Math.toRadians(latitude)), 2);

        // Locale.US keeps a decimal point in the numbers placed into the raw SQL. T is the alias
        // greenDAO gives the city table, and each ABS product is just a square.
        queryBuilder.orderRaw(
                String.format(
                        Locale.US,
                        "(ABS(%1$f-T.latitude) * ABS(%1$f-T.latitude)) + (ABS(%2$f-T.longitude) * ABS(%2$f-T.longitude)) * %3$f ASC",
                        latitude,
                        longitude,
                        cosLat
                )
        );

        // With the limit of 1, unique() sees at most one row. An empty table gives null.
        queryBuilder.limit(1);

        GDAOCity closestCity = (GDAOCity) queryBuilder.build().unique();

        if (closestCity != null)
        {
            return new City(closestCity);
        }

        return null;
    }

    public static City getFirstForCountry(DaoSession daoSession, long idCountry) {
        // No ordering is set, so the first city is whichever row the database returns first.
        QueryBuilder cityQueryBuilder = daoSession.getGDAOCityDao().queryBuilder().where(GDAOCityDao.Properties.Country.eq(idCountry)).limit(1);
        Query cityQuery = cityQueryBuilder.build();
        GDAOCity dbCity = (GDAOCity) cityQuery.unique();

        if (dbCity != null)
        {
            return new City(dbCity);
        }

        return null;
    }

    public long getCountry() {
        return mDbCity.getCountry();
    }

    @Nullable
    public Country getCountryObject()
    {
        // Resolves the country through the row's relation and wraps it; returns null when no
        // country row is found.
        GDAOCountry country = mDbCity.getCountryObject();

        if (country != null)
        {
            return new Country(country);
        }

        return null;
    }

    public long getId() {
        return mDbCity.getId();
    }

    public float getLatitude() {
        return mDbCity.getLatitude();
    }

    public float getLongitude() {
        return mDbCity.getLongitude();
    }

    public String getName() {
        return mDbCity.getName();
    }

    public long getState() {
        return mDbCity.getState();
    }

    public void setCountry(long country) {
        mDbCity.setCountry(country);
    }

    public void setId(long id) {
        mDbCity.setId(id);
    }

    public void setLatitude(float latitude) {
        mDbCity.setLatitude(latitude);
    }

    public void setLongitude(float longitude) {
        mDbCity.setLongitude(longitude);
    }

    public void setName(String name) {
        mDbCity.setName(name);
    }

    public void setState(long state) {
        mDbCity.setState(state);
    }

    @Override
    public long getObjectId() {
        return getId();
    }

    @Override
    public String getSearchString() {
        return getName();
    }

    /**
     * Cities have no rank, image, or enabled state: these return 0, null, or false, and setEnabled
     * changes nothing.
     */
    @Override
    public long getRank() {
        return 0;
    }

    @Override
    public String getImageURL(boolean isTablet) {
        return null;
    }

    @Override
    public String getImageURL(boolean isTablet, int maxSize) {
        return null;
    }

    @Override
    public boolean isEnabled(@NonNull DaoSession daoSession) {
        return false;
    }

    @Override
    public void setEnabled(@NonNull Context context, DaoSession daoSession, boolean enabled) {

    }

    @NonNull
    @Override
    public CharSequence getTitle(@NonNull Context context)
    {
        GDAOCountry country = mDbCity != null ? mDbCity.getCountryObject() : null;

        // The state is added only when the city's country uses states and a state row exists. Name
        // "X" with state "Y" gives "X, Y"; otherwise the title is the name alone.
        if (country != null && country.getUse_states())
        {
            GDAOState state = mDbCity.getStateObject();
            return getName() + (state != null ? ", " + state.getName() : "");
        }

        return getName();
    }

    @Nullable
    @Override
    public CharSequence getSubTitle(@NonNull Context context)
    {
        // Cities show no subtitle.
        return null;
    }

}
