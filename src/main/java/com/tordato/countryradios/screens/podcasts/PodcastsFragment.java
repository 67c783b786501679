/*
 * Lists the podcasts for the country code in the fragment's arguments, in either grid or list
 * layout. onStart refreshes the layout buttons, restarts the podcasts loader and registers
 * mEventsReceiver. onStop unregisters the receiver, so broadcasts are handled only while the
 * fragment is started. The loader's result arrives in onLoadFinished, which fills the adapter and
 * switches between the progress bar, the list and the empty text. The grid/list choice is stored
 * in a shared preference and announced by broadcast, so other fragments listening for that event
 * can take up the mode chosen here. Item clicks and search bar clicks are passed to the host
 * activity when it implements FragmentMenuItemClickListener.
 */
package com.tordato.countryradios.screens.podcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager;
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener;
import com.tordato.radios.gb.R;

import java.util.List;

/**
 * A fragment to show the podcasts list.
 */
public final class PodcastsFragment extends Fragment
        implements View.OnClickListener, AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks {

    /**
     * Single loader id, used by startLoader and matched in onCreateLoader; any other id makes
     * onCreateLoader return null.
     */
    private static final int LOADER_ID_PODCASTS = 1;

    private FragmentMenuItemClickListener mFragmentMenuItemClickListener;

    private GridLayoutManager mLayoutManager;
    private PodcastsAdapter mAdapter;

    private ViewGroup mSearchBar;

    private TextView mEtSearch;
    private TextView mTvEmpty;

    private ProgressBar mPbLoading;

    private RecyclerView mRvItems;

    // Listing types
    private ImageButton mIbListingTypeList;
    private ImageButton mIbListingTypeGrid;

    /**
     * Holds the last value passed to setUserVisibleHint; the receiver reads it to decide whether a
     * presentation-type broadcast should be applied here.
     */
    private boolean mIsVisible = false;

    /**
     * Instantiate a new PodcastsFragment
     * @return a PodcastsFragment instance representing the fragment
     */
    public static PodcastsFragment newInstance(String country_code, int tabId) {
        final Bundle args = new Bundle();
        args.putString("ListFragment.ARGS_COUNTRY_CODE", country_code);
        // The tab id is stored as a boxed Integer; Bundle.getInt still reads it back, and the
        // TAB_RESELECTED handler relies on that when it compares tab ids.
        args.putSerializable("ListFragment.ARGS_TAB_ID", tabId);
        PodcastsFragment fragment = new PodcastsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /* --------------------------------
       -- Default Fragment lifecycle --
       -------------------------------- */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that doesn't implement the interface leaves the listener null, so each use below
        // checks for null and the click is then ignored.
        if (context instanceof FragmentMenuItemClickListener) {
            mFragmentMenuItemClickListener = (FragmentMenuItemClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity after detaching.
        mFragmentMenuItemClickListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cr_fragment_items_list, container, false);

        /* --- Setup the RecyclerView --- */

        mLayoutManager = new WrapContentGridLayoutManager(requireContext(), getResources().getInteger(R.integer.v_best_span_total));
        // The lookup is a field set up before mAdapter exists, but it reads mAdapter only when the
        // grid lays out, and that happens after the adapter is created and set below.
        mLayoutManager.setSpanSizeLookup(mSpanSizeLookup);

        mRvItems = view.findViewById(com.tordato.countryradios.R.id.rv_list);
        mRvItems.setHasFixedSize(true);
        // Keeps up to 30 off-screen item views, so scrolling back doesn't rebind them.
        mRvItems.setItemViewCacheSize(30);
        mRvItems.setDrawingCacheEnabled(true);
        mRvItems.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        mRvItems.setLayoutManager(mLayoutManager);

        // The adapter gets the span total, and getSpanSize later asks it how many spans each
        // position takes.
        mAdapter = new PodcastsAdapter(getContext(), mLayoutManager.getSpanCount());
        mAdapter.mOnItemClickedListener = new CountryRadiosAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(NavigationEntityItem navigationEntityItem) {
                if (mFragmentMenuItemClickListener != null) {
                    mFragmentMenuItemClickListener.onItemClickedListener(navigationEntityItem);
                }
            }
        };
        // Applies the stored grid/list preference before the adapter is attached, so the first
        // layout already uses the saved mode.
        applyAdapterChanges();
        mRvItems.setAdapter(mAdapter);

        /* --- Listing type buttons --- */

        mIbListingTypeList = view.findViewById(com.tordato.countryradios.R.id.ib_listing_type_list);
        mIbListingTypeList.setOnClickListener(this);

        mIbListingTypeGrid = view.findViewById(com.tordato.countryradios.R.id.ib_listing_type_grid);
        mIbListingTypeGrid.setOnClickListener(this);

        /* --- Search box --- */

        mSearchBar = view.findViewById(com.tordato.countryradios.R.id.search_bar);
        mSearchBar.setOnClickListener(this);

        mEtSearch = view.findViewById(com.tordato.countryradios.R.id.et_search);

        mTvEmpty = view.findViewById(com.tordato.countryradios.R.id.tv_empty);
        mPbLoading = view.findViewById(com.tordato.countryradios.R.id.pb_loading);

        final ViewGroup wrapperSpacer = view.findViewById(com.tordato.countryradios.R.id.radio_list_wrapper);
        // The wrapper may be absent from this layout; when it is present it's hidden.
        if (wrapperSpacer != null) {
            wrapperSpacer.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only recorded here; only the LIST_PRESENTATION_TYPE_CHANGED case reads it.
        mIsVisible = isVisibleToUser;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must run after onCreateView, since it reads mAdapter and the listing buttons created
        // there.
        setupListingTypeButtons();
        reloadPodcasts();

        // Registered here and removed in onStop, so these four actions are handled only while the
        // fragment is started.
        EventsHelper.registerReceiver(getContext(), mEventsReceiver,
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED",
                "com.garlano.mytuner.events.TAB_RESELECTED",
                "com.garlano.mytuner.events.IN_APP_SUCCESSFUL");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventsHelper.unregisterReceiver(getContext(), mEventsReceiver);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.tordato.countryradios.R.id.ib_listing_type_list) {

            // Both branches set the mode, reorder the items for it, refresh the buttons and then
            // persist and broadcast the choice; saveAdapterChanges comes last so the broadcast
            // carries the mode just set.
            mAdapter.setGridModeEnabled(false);
            mAdapter.reorderItems();
            setupListingTypeButtons();
            saveAdapterChanges();

        } else if (view.getId() == com.tordato.countryradios.R.id.ib_listing_type_grid) {

            mAdapter.setGridModeEnabled(true);
            mAdapter.reorderItems();
            setupListingTypeButtons();
            saveAdapterChanges();

        } else if (view.getId() == com.tordato.countryradios.R.id.search_bar) {

            if (mFragmentMenuItemClickListener != null) {
                mFragmentMenuItemClickListener.onSearchBarClicked();
            }

        }
    }

    /* ----------------------
       --- Data handling ---
       ---------------------- */

    private void reloadPodcasts () {
        // The progress bar stays up until onLoadFinished hides it, and the empty text stays hidden
        // while loading so an earlier empty message doesn't show.
        mPbLoading.setVisibility(View.VISIBLE);
        mTvEmpty.setVisibility(View.INVISIBLE);
        startLoader(LOADER_ID_PODCASTS, true);
    }

    /* ---------------------
       --- Listing type ---
       --------------------- */

    private void setupListingTypeButtons () {
        // The active mode's button is opaque and disabled, and the other is dimmed to 0.25 alpha
        // but clickable; in grid mode, for example, only the list button can be pressed.
        boolean isGridModeEnabled = mAdapter.isGridModeEnabled();
        mIbListingTypeList.setAlpha(isGridModeEnabled ? 0.25f : 1.0f);
        mIbListingTypeList.setEnabled(isGridModeEnabled);
        mIbListingTypeGrid.setAlpha(isGridModeEnabled ? 1.0f : 0.25f);
        mIbListingTypeGrid.setEnabled(!isGridModeEnabled);
    }

    /* ---------------------
       --- Loader start ---
       --------------------- */

    private void startLoader(int loaderId, boolean forceCreate) {
        // Skips the loader manager when the fragment isn't added, for example when a broadcast or
        // selection arrives after it was removed.
        if (!isAdded()) return;

        if (forceCreate) {
            // restartLoader drops any loader with this id and its cached result, so a new
            // PodcastsLoader queries again; initLoader would reuse an existing loader and its last
            // result.
            getLoaderManager().restartLoader(loaderId, null, this);
        } else {
            getLoaderManager().initLoader(loaderId, null, this);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // Ignore selection changes once the fragment is no longer added
        if (!isAdded()) return;

        // Any selection change restarts the podcasts load.
        reloadPodcasts();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) { /* nothing to do */ }

    /* ---------------
       -- Loaders --
       --------------- */

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID_PODCASTS:
                // Without an arguments bundle the loader gets a null country code and delivers
                // null.
                return new PodcastsLoader(getActivity(), getArguments() != null ? getArguments().getString("ListFragment.ARGS_COUNTRY_CODE") : null);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        //noinspection unchecked
        final List<Podcast> result = (List<Podcast>) o;

        mPbLoading.setVisibility(View.GONE);

        // Items are given to the adapter before the count check, so the empty text below reflects
        // what the adapter holds after adding.
        mAdapter.addItems(result);

        // Set empty text if the list is empty
        if (mAdapter.getItemCount() == 0) {
            // Shown with the translated empty-list text whenever the adapter ends up with zero
            // items.
            final String noResultString = getString(R.string.TRANS_GENERAL_LIST_EMPTY);
            mTvEmpty.setText(noResultString);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mTvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) { /* nothing to do */ }

    /**
     * A GRID span size lookup that takes the span size of each position from the adapter
     */
    private final GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // Asks the adapter, which was given the span total when it was created, how many spans
            // each position takes.
            return mAdapter.getSpanSize(position);
        }
    };

    /**
     * Save mAdapter view mode changes and propagate the current state to listeners
     */
    private void saveAdapterChanges() {
        // Saved before the broadcast, so a fragment that reacts to it reads the new value in
        // applyAdapterChanges.
        PreferencesHelpers.setBooleanSetting(getContext(), R.string.pref_key_best_list_is_grid, mAdapter.isGridModeEnabled());
        EventsHelper.sendEvent(getContext(), "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED");
    }

    /**
     * Apply mAdapter view mode changes
     */
    private void applyAdapterChanges() {
        // Falls back to grid mode when no value is stored yet.
        final boolean isGridModeEnabled = PreferencesHelpers.getBooleanSetting(getContext(), R.string.pref_key_best_list_is_grid, true);
        mAdapter.setGridModeEnabled(isGridModeEnabled);
        mAdapter.reorderItems();
    }

    /**
     * A receiver that will listen for broadcasts that are relevant to the list and react accordingly
     */
    private final BroadcastReceiver mEventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent, or one with no action, reaches the return below.
            final String action = intent != null ? intent.getAction() : null;
            final Bundle extras = intent != null ? intent.getExtras() : null;

            // Can't do anything if there is no action sent by the broadcast
            if (action == null) return;

            switch (action) {

                case "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED":

                    // The visible fragment skips the event because its own button click already
                    // applied the mode before broadcasting; hidden fragments reload the stored
                    // mode and refresh their buttons.
                    if (!mIsVisible) {
                        applyAdapterChanges();
                        setupListingTypeButtons();
                    }
                    break;

                case "com.garlano.mytuner.events.TAB_RESELECTED":
                    // Both sides fall back to -1, so an event with no tab id still matches a
                    // fragment that has no tab argument and scrolls it to the top.
                    final int tabId = extras != null ? extras.getInt("com.garlano.mytuner.events.TAB_RESELECTED_TAB_ID", -1) : -1;
                    if (tabId == (getArguments() != null ? getArguments().getInt("ListFragment.ARGS_TAB_ID", -1) : -1)) {
                        // Shortens long smooth scrolls by jumping near the top first. With 200
                        // items and the first visible at 120, the cap is min(200, 30) = 30, so it
                        // jumps to 30 and then smooth-scrolls to 0; from position 20 it only
                        // smooth-scrolls.
                        if (mLayoutManager.findFirstVisibleItemPosition() > Math.min(mAdapter.getItemCount(), 30)) {
                            mRvItems.scrollToPosition(Math.min(mAdapter.getItemCount(), 30));
                        }
                        mRvItems.smoothScrollToPosition(0);
                    }
                    break;

                case "com.garlano.mytuner.events.USER_SELECTED_UPDATE":
                    // Reads the grid-mode preference, default true; only when it is false are all
                    // item views refreshed.
                    final boolean applicationStartedAtThisEvent = PreferencesHelpers.getBooleanSetting(getContext(), R.string.pref_key_best_list_is_grid, true);
                    if (!applicationStartedAtThisEvent) {
                        mAdapter.updateAllViews();
                    }
                    break;
                case "com.garlano.mytuner.events.IN_APP_SUCCESSFUL":
                    // Reloads the podcasts, discarding the loader's cached result.
                    reloadPodcasts();
                    break;
            }
        }
    };
}
