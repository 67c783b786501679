/*
 * Wraps a greenDAO radio-list row for navigation and provides static loaders: one list by id, all
 * lists ordered by rank, and only the lists holding at least one visible radio. The current list
 * is stored in preferences as its id, with -1 meaning none, and setCurrent and getCurrent write
 * and read that key. isEnabled always returns false, setEnabled does nothing, and no subtitle or
 * image is supplied.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.R;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioList;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetail;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetailDao;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class RadioList implements NavigationEntityItem {

    private final GDAORadioList mDbRadioList;

    private RadioList(GDAORadioList oldRadioList) {
        this.mDbRadioList = oldRadioList;
    }

    /**
     * Null input gives null; null rows are skipped and the order is kept.
     */
    private static List<RadioList> convertList(List<GDAORadioList> oldStates) {
        if (oldStates == null) {
            return null;
        }

        List<RadioList> newStates = new ArrayList<>();

        for (GDAORadioList oldState : oldStates) {
            if (oldState != null) {
                newStates.add(new RadioList(oldState));
            }
        }

        return newStates;

    }

    public static RadioList get(DaoSession session, long stateId) {
        // Null when no row has this id.
        GDAORadioList oldState = session.getGDAORadioListDao().loadByRowId(stateId);
        return oldState != null ? new RadioList(oldState) : null;
    }

    public static List<RadioList> getAll(DaoSession session) {
        return convertList(session.getGDAORadioListDao().queryBuilder()
                .orderAsc(GDAORadioListDao.Properties.Rank)
                .build().list());
    }

    public static List<RadioList> getAllWithRadios(DaoSession session) {
        QueryBuilder queryBuilder = session.getGDAORadioListDao().queryBuilder()
                .orderAsc(GDAORadioListDao.Properties.Rank);
        queryBuilder.distinct();
        // Joins lists to their detail rows and then to radios, keeping lists that link to a
        // visible radio; distinct returns each such list once, in rank order.
        queryBuilder.join(
                queryBuilder.join(
                        GDAORadioListDao.Properties.Id,
                        GDAORadioListDetail.class,
                        GDAORadioListDetailDao.Properties.Radio_list
                    ),
                GDAORadioListDetailDao.Properties.Radio,
                GDAORadio.class,
                GDAORadioDao.Properties.Id
                    )
                    .where(GDAORadioDao.Properties.Hidden.eq(false));
        return convertList(queryBuilder.build().list());
    }

    public static RadioList getCurrent(Context context, DaoSession session) {
        // -1 is both the default and the value setCurrent stores for null, so either case returns
        // null without a query; a stored id with no matching row also yields null.
        long currentStateId = PreferencesHelpers.getLongSetting(context, R.string.pref_key_cr_current_radio_list, -1L);
        if (currentStateId != -1L) {
            return RadioList.get(session, currentStateId);
        }
        return null;
    }

    public static boolean hasStates(DaoSession session) {
        // True only when there are at least two lists, so a single list leaves nothing to choose
        // between.
        return session.getGDAORadioListDao().count() > 1;
    }

    public static void setCurrent(Context context, RadioList cityd) {
        // Passing null clears the selection by storing -1.
        PreferencesHelpers.setLongSetting(context, R.string.pref_key_cr_current_radio_list,
            cityd != null ? cityd.getId() : -1);
    }

    // =============================================================================================
    // Overridden - NavigationEntityItem
    // =============================================================================================

    @Override
    public long getObjectId() {
        return getId();
    }

    @Override
    public long getRank() {
        return mDbRadioList.getRank();
    }

    @Override
    public boolean isEnabled(DaoSession session) {
        return false;
    }

    @Override
    public void setEnabled(Context context, DaoSession session, boolean enabled) {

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
    public String getSearchString() {
        return getName();
    }

    @Override
    public String getImageURL(boolean isTvOS) {
        return null;
    }

    @Override
    public String getImageURL(boolean isTvOS, int size) {
        // size is ignored, and both overloads return null.
        return getImageURL(isTvOS);
    }

    // =============================================================================================
    // Accessors
    // =============================================================================================

    public long getId() {
        return mDbRadioList.getId();
    }

    public String getName() {
        return mDbRadioList.getName();
    }

    public void setId(long id) {
        mDbRadioList.setId(id);
    }

    public void setName(String name) {
        mDbRadioList.setName(name);
    }

    public void setRank(int rank) {
        mDbRadioList.setRank(rank);
    }

}
