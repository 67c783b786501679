/*
 * Shows one home tab's items in a RecyclerView grid, filled by a HomeTabItemLoader under loader id
 * 1. The loader restarts on every resume and on some app broadcasts, and each result goes to the
 * adapter. When the adapter is then empty, a message picked by tab type is shown. A media browser
 * connection, built in onCreateView, connected in onStart and disconnected in onStop, keeps
 * isPlaying and currentPlayable current. Every such change and every finished load passes both to
 * the adapter so it can mark the playing item. Item clicks go to the host activity when it
 * implements FragmentMenuItemClickListener.
 */
package com.tordato.countryradios.screens.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection;
import com.garlano.ituner.media.service2.session.PlaybackStateUtils;
import com.garlano.ituner.media.service2.session.mapping.MapServiceToActivity;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager;
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener;
import com.tordato.radios.gb.R;
import com.crashlytics.android.Crashlytics;

import java.util.List;

public class HomeTabItemFragment extends Fragment implements LoaderManager.LoaderCallbacks {
    private static final String TAG = "HomeTabItemFragment";

    /**
     * Bundle key for the tab type: newInstance writes it and getHomeTabType reads it back.
     */
    private static final String ARGS_HOME_TAB_TYPE = "HomeTabItemFragment.ARGS_HOME_TAB_TYPE";

    RecyclerView mRvItems;
    private TextView mTvEmpty;
    private ProgressBar mPbLoading;

    private HomeTabItemAdapter mAdapter;
    private GridLayoutManager mLayoutManager;

    /**
     * Created in onCreateView, so onStart and onStop rely on the view having been built first.
     */
    private MyMediaBrowserConnection mediaBrowserConnection;
    /**
     * Written by ConnectionListener and DataListener and read only by
     * updateAdapterSelectedPosition; null when nothing is known to be playing.
     */
    private Playable currentPlayable;
    private boolean isPlaying;

    private FragmentMenuItemClickListener mFragmentMenuItemClickListener;

    // Data
    private boolean mIsVisible = false;

    /**
     * The tab type goes into the fragment arguments, which the framework restores when it
     * recreates the fragment, rather than into a field that would be lost.
     */
    public static HomeTabItemFragment newInstance(String homeTabType) {
        HomeTabItemFragment fragment = new HomeTabItemFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARGS_HOME_TAB_TYPE, homeTabType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cr_fragment_home_tab_item, container, false);

        // Layout manager
        int columnCount = getResources().getInteger(R.integer.v_best_span_total);
        // Each position's width in columns comes from the adapter through mSpanSizeLookup, so rows
        // can span a different number of columns than single items.
        mLayoutManager = new WrapContentGridLayoutManager(columnCount);
        mLayoutManager.setSpanSizeLookup(mSpanSizeLookup);

        // Adapter
        mRvItems = rootView.findViewById(com.tordato.countryradios.R.id.rv_list);
        mRvItems.setHasFixedSize(true);
        mRvItems.setItemViewCacheSize(30);
        mRvItems.setDrawingCacheEnabled(true);
        mRvItems.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        mRvItems.setLayoutManager(mLayoutManager);
        // The adapter gets the same span count as the layout manager so its span sizes match the
        // grid.
        mAdapter = new HomeTabItemAdapter(getContext(), mLayoutManager.getSpanCount());
        mAdapter.mContentType = getHomeTabType();
        mAdapter.mOnItemClickedListener = new CountryRadiosAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(NavigationEntityItem entityItem) {
                // Clicks arriving between onDetach and the next onAttach find a null listener and
                // are dropped.
                if (mFragmentMenuItemClickListener != null) {
                    mFragmentMenuItemClickListener.onItemClickedListener(entityItem);
                }
            }
        };
        mRvItems.setAdapter(mAdapter);

        // Empty state
        mTvEmpty = rootView.findViewById(com.tordato.countryradios.R.id.tv_empty);

        // Loading state
        mPbLoading = rootView.findViewById(com.tordato.countryradios.R.id.pb_loading);

        /* Layout */
        updateAdapterLayout();

        // Media browser connection
        mediaBrowserConnection = new MyMediaBrowserConnection(getContext(), MediaService2.class);
        // ConnectionListener takes a snapshot of the playback state on connect, and DataListener
        // follows changes after that.
        mediaBrowserConnection.setConnectionListener(new HomeTabItemFragment.ConnectionListener());
        mediaBrowserConnection.addMediaControllerListener(new HomeTabItemFragment.DataListener());

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the listener null, so item clicks do
        // nothing.
        if (context instanceof FragmentMenuItemClickListener) {
            mFragmentMenuItemClickListener = (FragmentMenuItemClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentMenuItemClickListener = null;
    }

    @Override
    public Loader<List<NavigationEntityItem>> onCreateLoader(int loaderId, Bundle bundle) {
        // Only id 1, the id startLoader is always called with here, builds a loader. Any other id
        // returns null.
        switch (loaderId) {
            case 1:
                Crashlytics.log(TAG + ": loading items for " + getHomeTabType());
                return new HomeTabItemLoader(getActivity(), getHomeTabType());
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast: HomeTabItemLoader returns its list as a plain Object from
        // loadInBackground.
        List<NavigationEntityItem> entityItems = (List<NavigationEntityItem>) data;

        Crashlytics.log(TAG + ": load finished for " + getHomeTabType() + " with count=" + entityItems.size());

        mPbLoading.setVisibility(View.GONE);
        mAdapter.addItems(entityItems);

        // Set empty state
        if (mAdapter.getItemCount() == 0) {
            String emptyMessage;
            // For example, "NEAR_ME" gets the near-me message, while a tab such as "COUNTRY_TOP"
            // falls to the general empty-list text.
            switch (getHomeTabType()) {
                case "FAVORITES":
                    emptyMessage = getString(R.string.TRANS_HOME_EMPTY_FAVORITES);
                    break;
                case "RECENTS":
                    emptyMessage = getString(R.string.TRANS_HOME_EMPTY_RECENTS);
                    break;
                case "NEAR_ME":
                    emptyMessage = getString(R.string.TRANS_HOME_EMPTY_NEAR_ME);
                    break;
                default:
                    emptyMessage = getString(R.string.TRANS_GENERAL_LIST_EMPTY);
                    break;
            }
            mTvEmpty.setText(emptyMessage);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mTvEmpty.setVisibility(View.GONE);
        }
        // Reapplied after new items arrive because the playing item's position may have changed.
        updateAdapterSelectedPosition();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Nothing to release
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarting rather than initialising throws away the previous result, so the list is
        // reloaded on every resume.
        startLoader(1, true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the disconnect and unregister in onStop, so playback and broadcast updates
        // only arrive while the fragment is started.
        mediaBrowserConnection.connect();

        // Register events/location receiver
        EventsHelper.registerReceiver(getContext(), mEventsReceiver,
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED",
                "com.garlano.mytuner.location.LOCATION_UPDATED",
                "com.garlano.mytuner.events.IN_APP_SUCCESSFUL");
    }

    @Override
    public void onStop() {
        super.onStop();

        mediaBrowserConnection.disconnect();

        EventsHelper.unregisterReceiver(getContext(), mEventsReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisible = isVisibleToUser;
    }

    /* Helpers */
    private void startLoader(int loaderId, boolean restart) {
        // restartLoader discards any existing loader and asks onCreateLoader for a new one, while
        // initLoader reuses an existing loader. forceLoad is needed in both cases because
        // HomeTabItemLoader does not override onStartLoading, so it would not begin loading on its
        // own.
        if (restart) {
            getLoaderManager().restartLoader(loaderId, null, this).forceLoad();
        } else {
            getLoaderManager().initLoader(loaderId, null, this).forceLoad();
        }
    }

    /* Getters */
    final String getHomeTabType() {
        // Returns null when the fragment was created without arguments.
        return getArguments() != null ? getArguments().getString(ARGS_HOME_TAB_TYPE) : null;
    }

    /* Layout */
    private void updateAdapterLayout() {
        // Defaults to true, so grid mode is used until the preference is set.
        boolean isGridList = PreferencesHelpers.getBooleanSetting(getContext(), R.string.pref_key_best_list_is_grid, true);
        mAdapter.setGridModeEnabled(isGridList);
        mAdapter.reorderItems();
    }


    /* Adapter helpers */
    private void updateAdapterSelectedPosition() {
        // The null check makes this a no-op before onCreateView has built the adapter.
        if (mAdapter != null) {
            mAdapter.updateSelected(isPlaying, currentPlayable);
        }
    }


    /* Span Size */
    private final GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // Delegates to the adapter, which must already exist by the time the grid first lays
            // out.
            return mAdapter.getSpanSize(position);
        }
    };

    /* Receivers */
    private final BroadcastReceiver mEventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no intent or no action are ignored.
            String action = intent != null ? intent.getAction() : null;
            if (action == null) return;

            switch (action) {
                case "com.garlano.mytuner.events.USER_SELECTED_UPDATE":
                    // The favorites tab reloads its contents. Other tabs only redraw their views,
                    // and only in list mode (the preference is false); grid mode ignores this
                    // event.
                    if (getHomeTabType().equals("FAVORITES")) {
                        startLoader(1, true);
                    } else {
                        if (!PreferencesHelpers.getBooleanSetting(getContext(), R.string.pref_key_best_list_is_grid, true)) {
                            mAdapter.updateAllViews();
                        }
                    }
                    break;
                case "com.garlano.mytuner.events.IN_APP_SUCCESSFUL":
                    // A successful purchase reloads whichever tab receives it.
                    startLoader(1, true);
                    break;
                case "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED":
                    updateAdapterLayout();
                    break;
                case "com.garlano.mytuner.location.LOCATION_UPDATED":
                    // Only the near-me tab depends on location, so the other tabs ignore this
                    // event.
                    if (getHomeTabType().equals("NEAR_ME")) {
                        startLoader(1, true);
                    }
                    break;
            }
        }
    };

    /* Media browser & MediaControllerCompat interactions */
    private class ConnectionListener implements MyMediaBrowserConnection.ConnectionListener {
        @Override
        public void onConnected() {
            // The current state is read as soon as the connection opens, so a station that is
            // already playing is marked without waiting for a change.
            MediaControllerCompat mediaController = mediaBrowserConnection.getMediaController();
            PlaybackStateCompat playbackState = mediaController.getPlaybackState();
            // Loading counts as playing, so a station that is still buffering is already shown as
            // selected.
            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(playbackState);
            MediaMetadataCompat metadata = mediaController.getMetadata();

            MyApplication app = MyApplication.getInstance();
            DaoSession daoSession = app.getDaoSession();
            // Maps the session metadata to a Playable through the database session.
            currentPlayable = MapServiceToActivity.toPlayable(metadata, daoSession);

            updateAdapterSelectedPosition();
        }

        @Override
        public void onDisconnected() {
            // With no connection, nothing is treated as playing, and the selection is cleared.
            isPlaying = false;
            currentPlayable = null;
            updateAdapterSelectedPosition();
        }
    }

    private class DataListener implements MyMediaBrowserConnection.DataListener {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            MediaControllerCompat mediaController = mediaBrowserConnection.getMediaController();
            // Reads the state back from the controller rather than using the state argument.
            PlaybackStateCompat playbackState = mediaController.getPlaybackState();
            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(playbackState);
            updateAdapterSelectedPosition();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            MediaControllerCompat mediaController = mediaBrowserConnection.getMediaController();

            MyApplication app = MyApplication.getInstance();
            DaoSession daoSession = app.getDaoSession();
            // Takes the metadata from the controller rather than from the metadata argument.
            currentPlayable = MapServiceToActivity.toPlayable(mediaController.getMetadata(), daoSession);

            updateAdapterSelectedPosition();
        }
    }
}
