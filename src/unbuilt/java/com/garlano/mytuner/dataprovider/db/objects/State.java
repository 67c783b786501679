/*
 * Presents stored states as navigation items and offers lookups over the state table. Each list
 * method builds a greenDAO query, filtered by country where asked and sorted by name, and passes
 * the result through convertList, which wraps every non-null row. The two "with radios" queries
 * keep only states that can be reached through a city and a radio link to a radio that is not
 * hidden. For navigation, the name serves as the title and the id as the object id, with no
 * subtitle, no image and rank 0.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOState;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStateDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a state, used as a navigation item.
 */
public class State implements NavigationEntityItem {

    public static State get(DaoSession session, long stateId) {
        // Returns null when no row has that rowid.
        State state = null;

        GDAOState dbState = session.getGDAOStateDao().loadByRowId(stateId);

        if (dbState != null) {
            state = new State(dbState);
        }

        return state;
    }

    public static List<State> getAll(DaoSession session) {

        QueryBuilder<GDAOState> queryBuilder = session.getGDAOStateDao().queryBuilder();
        // No filter, so states of every country are mixed in one list ordered by name.
        queryBuilder.orderAsc(GDAOStateDao.Properties.Name);

        return convertList(queryBuilder.list());
    }

    public static List<State> getAllForCountry(DaoSession session,  long country) {

        QueryBuilder<GDAOState> queryBuilder = session.getGDAOStateDao().queryBuilder();
        queryBuilder.where(GDAOStateDao.Properties.Country.eq(country));
        queryBuilder.orderAsc(GDAOStateDao.Properties.Name);

        return convertList(queryBuilder.list());
    }

    public static List<State> getAllWithRadios(DaoSession session) {

        QueryBuilder<GDAOState> queryBuilder = session.getGDAOStateDao().queryBuilder();
        // The joins give one result row per matching city and radio pair, so without distinct a
        // state with three visible radios would be listed three times.
        queryBuilder.distinct();
        queryBuilder.orderAsc(GDAOStateDao.Properties.Name);
        // State -> City -> RadioCity -> Radio, keeping only visible radios
        queryBuilder.join(queryBuilder.join(queryBuilder.join(GDAOStateDao.Properties.Id, GDAOCity.class, GDAOCityDao.Properties.State),
                GDAOCityDao.Properties.Id, GDAORadioCity.class, GDAORadioCityDao.Properties.City),
                GDAORadioCityDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id)
                .where(GDAORadioDao.Properties.Hidden.eq(false));

        return convertList(queryBuilder.list());
    }

    public static List<State> getAllWithRadiosForCountry(DaoSession session, long country) {

        QueryBuilder<GDAOState> queryBuilder = session.getGDAOStateDao().queryBuilder();
        queryBuilder.distinct();
        // Filters on the state's own country column, then applies the same visible-radio joins as
        // getAllWithRadios.
        queryBuilder.where(GDAOStateDao.Properties.Country.eq(country));
        queryBuilder.orderAsc(GDAOStateDao.Properties.Name);
        queryBuilder.join(queryBuilder.join(queryBuilder.join(GDAOStateDao.Properties.Id, GDAOCity.class, GDAOCityDao.Properties.State),
                GDAOCityDao.Properties.Id, GDAORadioCity.class, GDAORadioCityDao.Properties.City),
                GDAORadioCityDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id)
                .where(GDAORadioDao.Properties.Hidden.eq(false));

        return convertList(queryBuilder.list());
    }

    private static List<State> convertList(List<GDAOState> dbStates) {
        // Null from the query gives null here, and null rows are skipped.
        List<State> states = null;

        if (dbStates != null) {
            states = new ArrayList<>();

            for (GDAOState dbState : dbStates) {
                if (dbState != null) {
                    states.add(new State(dbState));
                }
            }
        }

        return states;
    }

    // ===========================================================
    // Fields
    // ===========================================================
    private final GDAOState mDbState;

    // ===========================================================
    // Constructors
    // ===========================================================
    private State(GDAOState dbState) {

        mDbState = dbState;
    }

    // ===========================================================
    // Getter & Setter ===========================================================
    public long getCountry() {

        // Getters return 0 or null when the row is null, so a State around no row reads as empty.
        return mDbState != null ? mDbState.getCountry() : 0;
    }

    public long getId() {

        return mDbState != null ? mDbState.getId() : 0;
    }

    public String getName() {

        return mDbState != null ? mDbState.getName() : null;
    }

    @Override
    public CharSequence getTitle(Context context) {
        // The name is used as the title, and the context is not used.
        return getName();
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        return null;
    }

    @Override
    public String getImageURL(boolean highRes) {
        return null;
    }

    @Override
    public String getImageURL(boolean highRes, int size) {
        return null;
    }

    @Override
    public long getRank() {
        // Every state ranks 0, so ordering by rank gives no preference among states.
        return 0;
    }

    @Override
    public long getObjectId() {
        // The object id is the state id, or 0 for a null row.
        return getId();
    }

    public void setCountry(long country) {

        mDbState.setCountry(country);
    }

    public void setId(long id) {

        mDbState.setId(id);
    }

    public void setName(String name) {

        mDbState.setName(name);
    }
}
