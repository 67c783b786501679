/*
 * Builds the list of NavigationEntityItem for one home tab on a background thread, picking its
 * source by the tab-type string. Each source wraps its records in FavoriteEntityItem objects
 * tagged with the tab type. They are gathered in a LinkedHashSet, which drops items that are equal
 * while keeping their first-seen order, and then copied into an ArrayList. The country-top tabs
 * fall back to the database's top radios when the remote tab data yields nothing.
 */
package com.tordato.countryradios.screens.home;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.location.MytunerLocationManager;
import com.garlano.ituner.navigation.entities.FavoriteEntityItem;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class HomeTabItemLoader extends AsyncTaskLoader {
    private String mTabType;

    private static int[] ONLY_RADIO_TYPES = new int[]{0};
    /**
     * Passed as the type filter to UserSelectedEntity.getAll by both loadRecents and
     * loadFavorites.
     */
    private static int[] ALL_TYPES = new int[]{0, 1};


    public HomeTabItemLoader(Context context, String tabType) {
        super(context);
        mTabType = tabType;
    }

    @Override
    public Object loadInBackground() {
        switch (mTabType) {
            case "FAVORITES":
                return loadFavorites();
            case "RECENTS":
                return loadRecents();
            case "NEAR_ME":
                return loadNearMe();
            // For example, when remote data gives zero items for "COUNTRY_TOP", the result is the
            // legacy top-radio list instead. Any unlisted tab type uses the remote items only,
            // even if they are empty.
            case "COUNTRY_TOP":
            case "REGIONAL_APP_COUNTRY_TOP":
                List<NavigationEntityItem> listItems = loadCustomPlayables(getContext(), mTabType);
                if (listItems.size() > 0) {
                    return listItems;
                } else {
                    return loadPopularRadiosLegacy(mTabType);
                }
            default:
                return loadCustomPlayables(getContext(), mTabType);
        }
    }

    /* Loaders for types */

    private static List<NavigationEntityItem> loadNearMe() {
        Set<NavigationEntityItem> entityItemSet = new LinkedHashSet<>();
        Double currentLatitude = MytunerLocationManager.getLatitude();
        Double currentLongitude = MytunerLocationManager.getLongitude();
        // If either coordinate is unknown the tab gets an empty list, and the fragment then shows
        // the near-me empty message.
        if (currentLatitude != null && currentLongitude != null) {
            // Asks Radio.getClosest for the radios nearest the current coordinates, passing 60.
            List<Radio> closestRadios = Radio.getClosest(MyApplication.getInstance().getDaoSession(), currentLatitude, currentLongitude, 60);
            if (closestRadios != null) {
                for (Radio radio : closestRadios) {
                    entityItemSet.add(new FavoriteEntityItem(radio, "NEAR_ME"));
                }
            }
        }
        return new ArrayList<>(entityItemSet);
    }

    private static List<NavigationEntityItem> loadRecents() {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        Set<NavigationEntityItem> entityItemSet = new LinkedHashSet<>();
        List<UserSelectedEntity> selectedEntities = UserSelectedEntity.getAll(daoSession, 1, ALL_TYPES);
        if (selectedEntities != null) {
            for (UserSelectedEntity entity : selectedEntities) {
                // Entities whose object no longer resolves in the database, or that are not marked
                // recent, are skipped. The entity's timestamp is carried into the item.
                boolean isItemReady = entity.getObject(daoSession) != null && entity.isRecent();
                if (isItemReady) {
                    entityItemSet.add(new FavoriteEntityItem(entity.getObject(daoSession), "RECENTS", entity.getTimestamp()));
                }
            }
        }
        return new ArrayList<>(entityItemSet);
    }

    private static List<NavigationEntityItem> loadFavorites() {
        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        Set<NavigationEntityItem> entityItemSet = new LinkedHashSet<>();
        List<UserSelectedEntity> selectedEntities = UserSelectedEntity.getAll(daoSession, 0, ALL_TYPES);
        if (selectedEntities != null) {
            for (UserSelectedEntity entity : selectedEntities) {
                // Same filtering as loadRecents, but it requires isFavorite and queries getAll
                // with 0 instead of 1.
                boolean isItemReady = entity.getObject(daoSession) != null && entity.isFavorite();
                if (isItemReady) {
                    entityItemSet.add(new FavoriteEntityItem(entity.getObject(daoSession), "FAVORITES", entity.getTimestamp()));
                }
            }
        }
        return new ArrayList<>(entityItemSet);
    }


    private static List<NavigationEntityItem> loadPopularRadiosLegacy(String tabType) {
        // Takes Radio.getTop with 60 and tags each radio with the requesting tab type, so both
        // country-top tabs share this list.
        List<Radio> popularRadios = Radio.getTop(MyApplication.getInstance().getDaoSession(), 60);
        Set<NavigationEntityItem> entityItemSet = new LinkedHashSet<>();
        for (Radio radio : popularRadios) {
            entityItemSet.add(new FavoriteEntityItem(radio, tabType));
        }
        return new ArrayList<>(entityItemSet);
    }

    private static List<NavigationEntityItem> loadCustomPlayables(Context context, String tabType) {
        Set<NavigationEntityItem> entityItemSet = new LinkedHashSet<>();
        // A null tabData gives an empty list. Null playables also give an empty list, but they are
        // first reported to Crashlytics as a non-fatal exception.
        HomeTabData tabData = HomeTabData.parseRemoteDataForTab(context, AppSettingsManager.getInstance().getRemoteTabs(), tabType);
        if (tabData != null) {
            List<UserSelectable> playables = tabData.mPlayableItems;
            if (playables == null) {
                RuntimeException ex = new RuntimeException("Tab type " + tabType + " has null playables");
                Crashlytics.logException(ex);
            } else {
                for (UserSelectable playable : playables) {
                    entityItemSet.add(new FavoriteEntityItem(playable, tabType));
                }
            }
        }
        return new ArrayList<>(entityItemSet);
    }
}
