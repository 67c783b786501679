/*
 * Converts the remote home-tab response into HomeTabData entries, each holding a display name, a
 * tab key and optional playable items. Radios are looked up in the local database by id, and
 * podcasts are taken straight from the response. parseRemoteData builds every tab, while
 * parseRemoteDataForTab builds only the tab whose key matches. When the remote list is empty, both
 * fall back to built-in tabs with localized names and no items.
 */
package com.tordato.countryradios.screens.home;

import android.content.Context;

import com.garlano.ituner.MyApplication;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;
import com.tordato.radios.gb.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class HomeTabData implements Serializable {

    public static List<HomeTabData> parseRemoteData(Context context, List<APIResponse.HomeTab> responseTabs) {
        // The fallback order is RECENTS, FAVORITES, REGIONAL_APP_COUNTRY_TOP, NEAR_ME; these
        // entries keep mPlayableItems null.
        if (responseTabs.isEmpty()) {
            List<HomeTabData> tabsData = new ArrayList<>(4);
            tabsData.add(new HomeTabData(context.getString(R.string.TRANS_HOME_HEADER_RECENTS), "RECENTS"));
            tabsData.add(new HomeTabData(context.getString(R.string.TRANS_HOME_HEADER_FAVORITES), "FAVORITES"));
            tabsData.add(new HomeTabData(context.getString(R.string.TRANS_HOME_HEADER_TOP), "REGIONAL_APP_COUNTRY_TOP"));
            tabsData.add(new HomeTabData(context.getString(R.string.TRANS_HOME_HEADER_NEAR_ME), "NEAR_ME"));

            return tabsData;
        }

        List<HomeTabData> tabs = new ArrayList<>();

        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        for (APIResponse.HomeTab responseTab : responseTabs) {
            // Null when the response tab has no items; if it has items but none resolve, this
            // becomes an empty list instead.
            List<UserSelectable> playableItems = null;

            if (responseTab.mTabItems != null && !responseTab.mTabItems.isEmpty()) {
                playableItems = new ArrayList<>();
                int podcastPosition = 0;
                for (APIResponse.HomeTabItem responseTabItem : responseTab.mTabItems) {
                    // A radio id wins over a podcast on the same item, and radios not found in the
                    // database are dropped without a placeholder.
                    if (responseTabItem.mRadioId != null) {
                        Radio radio = Radio.get(daoSession, responseTabItem.mRadioId);
                        if (radio != null) {
                            playableItems.add(radio);
                        }
                    } else if (responseTabItem.mPodcast != null) {
                        // Numbers only podcasts, in response order, and writes the number onto the
                        // response object itself. For example, items [radio, podcast, radio,
                        // podcast] give the podcasts positions 0 and 1.
                        responseTabItem.mPodcast.setPosition(podcastPosition);
                        playableItems.add(responseTabItem.mPodcast);
                        podcastPosition++;
                    }
                }
            }

            HomeTabData tab = new HomeTabData(responseTab.mName, responseTab.mKey);
            if (playableItems != null) {
                tab.mPlayableItems = playableItems;
            }
            tabs.add(tab);
        }

        return tabs;
    }

    public static HomeTabData parseRemoteDataForTab(Context context, List<APIResponse.HomeTab> responseTabs,
                                                    String tabType) {
        // tabPos is only a selector for the second switch, not an index into the list built by
        // parseRemoteData. For example, "COUNTRY_TOP" maps to 2, which yields a tab keyed
        // "REGIONAL_APP_COUNTRY_TOP", so the returned key can differ from the requested one. An
        // unknown key leads to -1 and a null result.
        if (responseTabs.isEmpty()) {
            int tabPos;
            switch (tabType) {
                case "RECENTS":
                    tabPos = 0;
                    break;

                case "FAVORITES":
                    tabPos = 1;
                    break;

                case "COUNTRY_TOP":
                    tabPos = 2;
                    break;

                case "REGIONAL_APP_COUNTRY_TOP":
                    tabPos = 3;
                    break;

                case "NEAR_ME":
                    tabPos = 4;
                    break;

                default:
                    tabPos = -1;
                    break;
            }

            HomeTabData tabData = null;
            switch (tabPos) {
                case 0:
                    tabData = new HomeTabData(context.getString(R.string.TRANS_HOME_HEADER_RECENTS), "RECENTS");
                    break;
                case 1:
                    tabData = new HomeTabData(context.getString(R.string.TRANS_HOME_HEADER_FAVORITES), "FAVORITES");
                    break;
                case 2:
                case 3:
                    tabData = new HomeTabData(context.getString(R.string.TRANS_HOME_HEADER_TOP), "REGIONAL_APP_COUNTRY_TOP");
                    break;
                case 4:
                    tabData = new HomeTabData(context.getString(R.string.TRANS_HOME_HEADER_NEAR_ME), "NEAR_ME");
                    break;
            }

            return tabData;
        }

        HomeTabData tabData = null;

        DaoSession daoSession = MyApplication.getInstance().getDaoSession();
        for (APIResponse.HomeTab responseTab : responseTabs) {
            // Only the first tab with a matching key is built; the break at the end of the loop
            // stops the search.
            if (!responseTab.mKey.equals(tabType)) continue;

            List<UserSelectable> playableItems = null;

            if (responseTab.mTabItems != null && !responseTab.mTabItems.isEmpty()) {
                playableItems = new ArrayList<>();
                int podcastPosition = 0;
                for (APIResponse.HomeTabItem responseTabItem : responseTab.mTabItems) {
                    if (responseTabItem.mRadioId != null) {
                        Radio radio = Radio.get(daoSession, responseTabItem.mRadioId);
                        if (radio != null) {
                            playableItems.add(radio);
                        }
                    } else if (responseTabItem.mPodcast != null) {
                        responseTabItem.mPodcast.setPosition(podcastPosition);
                        playableItems.add(responseTabItem.mPodcast);
                        podcastPosition++;
                    }
                }
            }

            tabData = new HomeTabData(responseTab.mName, responseTab.mKey);
            if (playableItems != null) {
                tabData.mPlayableItems = playableItems;
            }
            break;
        }

        // Null when no remote tab has the requested key.
        return tabData;
    }

    /**
     * Used as the pager page title.
     */
    final String mName;
    /**
     * Used as the tab key: it is saved in preferences, compared when restoring the tab, and passed
     * to each page fragment.
     */
    final String mTabType;
    /**
     * Left null for fallback tabs and for remote tabs without items; it may be empty if no item
     * resolved.
     */
    List<UserSelectable> mPlayableItems;

    /**
     * Private, so instances come only from the two parse methods.
     */
    private HomeTabData(String name, String tabType) {
        mName = name;
        mTabType = tabType;
    }
}
