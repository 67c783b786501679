/*
 * Builds a tabbed home screen: a ViewPager whose pages come from the remote tab list, turned into
 * HomeTabData, plus a search bar and a pair of list/grid toggle buttons. onCreateView creates the
 * pager adapter, fills its mTabsData and picks the starting tab. That tab is the saved preference
 * key if present, otherwise the first tab that is neither favorites nor recents. Only after that
 * does it set mTabsInitialized, so only later user selections are written back to preferences. The
 * inner adapter keeps weak references to live pages by position so that reselecting a tab can
 * scroll that page's list to the top. The list/grid choice is a boolean preference plus a
 * broadcast event, and onStart re-reads it to set the buttons.
 */
package com.tordato.countryradios.screens.home;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.preference.Preferences;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener;
import com.tordato.radios.gb.R;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "HomeFragment";

    @SuppressWarnings("unused")
    public static HomeFragment newInstance(int type) {
        HomeFragment f = new HomeFragment();
        Bundle b = new Bundle();
        b.putInt("HomeFragment.ARGS_TAB_ID", type);
        f.setArguments(b);
        return f;
    }

    private FragmentMenuItemClickListener mFragmentMenuItemClickListener;
    HomeTabsPagerAdapter mPagerAdapter;
    /**
     * Stays false while the pager is wired and the saved tab is restored, so the selections fired
     * during setup do not overwrite the saved tab key.
     */
    boolean mTabsInitialized = false;

    private ViewPager mPager;

    private ViewGroup mSearchBar;
    private TextView mEtSearch;
    private ImageButton mIbListingTypeList, mIbListingTypeGrid;

    /**
     * Persists the list/grid choice and then sends the presentation-changed event, so code
     * listening for that event sees the new preference value.
     */
    private void saveAdapterChanges(boolean isGrid) {
        PreferencesHelpers.setBooleanSetting(getContext(), R.string.pref_key_best_list_is_grid, isGrid);
        EventsHelper.sendEvent(getContext(), "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED");
    }

    /**
     * The button for the current mode is fully opaque and disabled, and the other is faded to 0.25
     * and clickable; for example, isGrid=true gives grid at 1f disabled and list at 0.25f enabled.
     */
    private void setupListingTypeButtons(boolean isGrid) {
        mIbListingTypeList.setAlpha(isGrid ? 0.25f : 1f);
        mIbListingTypeList.setEnabled(isGrid);
        mIbListingTypeGrid.setAlpha(isGrid ? 1f : 0.25f);
        mIbListingTypeGrid.setEnabled(!isGrid);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is only set when the host context implements the interface; otherwise
        // search bar clicks do nothing.
        if (context instanceof FragmentMenuItemClickListener) {
            mFragmentMenuItemClickListener = (FragmentMenuItemClickListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.tordato.countryradios.R.id.search_bar:
                if (mFragmentMenuItemClickListener != null) {
                    mFragmentMenuItemClickListener.onSearchBarClicked();
                }

                break;

            case com.tordato.countryradios.R.id.ib_listing_type_list:
                // Updates the buttons before saving so the UI reflects the choice even before any
                // listener reacts to the event.
                setupListingTypeButtons(false);
                saveAdapterChanges(false);
                break;

            case com.tordato.countryradios.R.id.ib_listing_type_grid:
                setupListingTypeButtons(true);
                saveAdapterChanges(true);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cr_fragment_home, container, false);

        // setup home/recents tabs
        mPagerAdapter = new HomeTabsPagerAdapter(getChildFragmentManager());

        mPager = v.findViewById(com.tordato.countryradios.R.id.cr_home_view_pager);
        // The adapter is attached while mTabsData is still null, so getCount reports 0 pages until
        // the data is filled in further down.
        mPager.setAdapter(mPagerAdapter);

        TabLayout tabLayout = v.findViewById(com.tordato.countryradios.R.id.cr_home_tabs);
        tabLayout.setupWithViewPager(mPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stores the tab's key rather than its position, so the choice still matches if
                // the remote tab order changes.
                if (mTabsInitialized) {
                    // save the selected tab
                    Preferences.setStringSetting(R.string.pref_key_other_home_tab_key, mPagerAdapter.mTabsData
                            .get(tab.getPosition()).mTabType);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // When reselecting move to the top of the list
                Fragment loadedFragment = mPagerAdapter.mLoadedFragments.get(tab.getPosition()).get();
                // The instanceof check also covers a weak reference whose fragment has been
                // collected, because get() then returns null.
                if (loadedFragment instanceof HomeTabItemFragment) {
                    ((HomeTabItemFragment) loadedFragment).mRvItems.smoothScrollToPosition(0);
                }
            }
        });

        // init data
        List<APIResponse.HomeTab> remoteTabs = AppSettingsManager.getInstance().getRemoteTabs();
        // With an empty remote list this yields four built-in tabs: recents, favorites, top and
        // near me.
        mPagerAdapter.mTabsData = HomeTabData.parseRemoteData(getContext(), remoteTabs);
        mPagerAdapter.notifyDataSetChanged();

        // restore selection
        String savedTabId = Preferences.getStringSetting(R.string.pref_key_other_home_tab_key, null);
        // Remains -1 if the saved key matches no current tab or every tab is favorites or recents.
        int initialTabPos = -1;
        if (savedTabId != null) {
            for (int i = 0; i < mPagerAdapter.mTabsData.size(); i++) {
                if (mPagerAdapter.mTabsData.get(i).mTabType.equals(savedTabId)) {
                    initialTabPos = i;
                    break;
                }
            }
        } else {
            // without a saved tab, use the first one that is neither favorites nor recents
            for (int i = 0; i < mPagerAdapter.mTabsData.size(); i++) {
                String tabType = mPagerAdapter.mTabsData.get(i).mTabType;
                if (!tabType.equals("FAVORITES") && !tabType.equals("RECENTS")) {
                    initialTabPos = i;
                    break;
                }
            }
        }

        // Example with the four built-in tabs and no saved key: index 0 is RECENTS and index 1 is
        // FAVORITES, so the loop picks 2. A value of -1 is passed to ViewPager, which clamps
        // negative items to 0.
        if (mPager.getCurrentItem() != initialTabPos) {
            mPager.setCurrentItem(initialTabPos);
        }

        // Set only after setCurrentItem, so the programmatic selection above is not persisted as a
        // user choice.
        mTabsInitialized = true;

        // setup search
        mSearchBar = v.findViewById(com.tordato.countryradios.R.id.search_bar);
        mSearchBar.setOnClickListener(this);
        mEtSearch = v.findViewById(com.tordato.countryradios.R.id.et_search);
        mEtSearch.setHint(R.string.TRANS_SEARCH_HINT);

        // and grid/list
        mIbListingTypeList = v.findViewById(com.tordato.countryradios.R.id.ib_listing_type_list);
        mIbListingTypeList.setOnClickListener(this);
        mIbListingTypeGrid = v.findViewById(com.tordato.countryradios.R.id.ib_listing_type_grid);
        mIbListingTypeGrid.setOnClickListener(this);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so this fragment does not keep the detached context
        // alive.
        mFragmentMenuItemClickListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, so the buttons exist here; the default true means grid mode is
        // shown when nothing has been saved.
        setupListingTypeButtons(PreferencesHelpers.getBooleanSetting(getContext(), R.string.pref_key_best_list_is_grid, true));
    }

    /**
     * Each page is a HomeTabItemFragment built from one HomeTabData entry; the state adapter may
     * destroy off-screen pages and recreate them later.
     */
    static final class HomeTabsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by pager position and filled or cleared by instantiateItem and destroyItem; weak
         * references avoid keeping destroyed page fragments alive.
         */
        SparseArray<WeakReference<Fragment>> mLoadedFragments = new SparseArray<>();
        List<HomeTabData> mTabsData;

        HomeTabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Returns 0 until mTabsData is assigned, so the pager shows no pages before the data
            // is parsed.
            return mTabsData != null ? mTabsData.size() : 0;
        }

        @Override
        public final Fragment getItem(int position) {
            // The new page receives only the tab type string, not the parsed playable items.
            return HomeTabItemFragment.newInstance(mTabsData.get(position).mTabType);
        }

        @Nullable
        @Override
        public final CharSequence getPageTitle(int position) {
            return mTabsData.get(position).mName;
        }

        @NonNull
        @Override
        public final Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The superclass may return an already existing or state-restored fragment instead of
            // calling getItem, so the map is filled here to cover both paths.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mLoadedFragments.put(position, new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removed before the superclass destroys the page, so the reselect handler cannot
            // reach a page that is being torn down.
            mLoadedFragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }
}
