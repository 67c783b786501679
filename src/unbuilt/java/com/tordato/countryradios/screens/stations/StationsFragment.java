/*
 * Shows the stations of the selected radio list in a RecyclerView that switches between grid and
 * list presentation, with a region spinner above it. Data flows through two loaders: id 2 fetches
 * the radio lists into the spinner, restores the persisted selection and then restarts id 1, which
 * loads that list's stations into the StationsAdapter. Grid mode lives in a shared preference, and
 * toggling it broadcasts an event so other instances apply it too. A media browser connection,
 * open between onStart and onStop, keeps isPlaying and currentPlayable current so the adapter can
 * mark the playing station. onCreateView must run before onStart, because it creates the views,
 * the adapter and the connection that later callbacks use.
 */
package com.tordato.countryradios.screens.stations;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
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
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.db.objects.RadioList;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager;
import com.tordato.countryradios.common.listeners.FragmentMenuItemClickListener;
import com.tordato.radios.gb.R;

import java.util.List;

public final class StationsFragment
		extends Fragment
		implements View.OnClickListener, AdapterView.OnItemSelectedListener,
		LoaderManager.LoaderCallbacks {

	/**
	 * Last known playback flag and station from the media session. Both listener classes share
	 * these fields, so each update can pass the other field's latest value to the adapter.
	 */
	private boolean isPlaying;
	private MyMediaBrowserConnection mediaBrowserConnection;
	private Playable currentPlayable;

	/**
	 * Set from setUserVisibleHint. The events receiver reads it to skip reapplying a presentation
	 * change in the visible instance.
	 */
	private boolean mIsVisible = false;
	private ImageButton mIbList;
	private ImageButton mIbListingTypeList;
	private ImageButton mIbListingTypeGrid;
	private Spinner mRegionSpinner;
	private ViewGroup mRadioListWrapper;
	private GridLayoutManager mLayoutManager;
	private RecyclerView mRvItems;
	private StationsAdapter mAdapter;
	private ViewGroup mSearchBar;
	private TextView mEtSearch;
	private TextView mTvEmpty;
	private ProgressBar mPbLoading;
	private FragmentMenuItemClickListener mFragmentMenuItemClickListener;
	/**
	 * Delegates span sizes to the adapter. It is only queried during layout, after mAdapter has
	 * been assigned in onCreateView.
	 */
	private final GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
		@Override
		public int getSpanSize(int position) {
			return mAdapter.getSpanSize(position);
		}
	};

	private final BroadcastReceiver mEventsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent or a missing action is ignored. Extras may be null for events that
			// carry no payload.
			final String action = intent != null ? intent.getAction() : null;
			final Bundle extras = intent != null ? intent.getExtras() : null;

			if (action == null) {
				return;
			}

			switch (action) {
				case "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED": {
					// The visible instance already switched its adapter in onClick before
					// broadcasting, so only hidden instances reread the preference and refresh
					// their buttons.
					if (!mIsVisible) {
						applyAdapterChanges();
						setupListingTypeButtons();
					}
					break;
				}
				case "com.garlano.mytuner.events.USER_SELECTED_UPDATE": {
					// Only list presentation refreshes every view on this event. The preference is
					// treated as grid when it is unset.
					if (!PreferencesHelpers.getBooleanSetting(getContext(), R.string.pref_key_best_list_is_grid, true)) {
						mAdapter.updateAllViews();
					}
					break;
				}
				case "com.garlano.mytuner.events.TAB_RESELECTED": {
					// Missing extras or arguments read as -1 on either side. A matching tab id
					// scrolls this fragment's list back to the top.
					final int tab = extras != null ? extras.getInt("com.garlano.mytuner.events.TAB_RESELECTED_TAB_ID", -1) : -1;
					if (tab == (getArguments() != null ? getArguments().getInt(ARGS_TAB_ID, -1) : -1)) {
						final int firstVisibleItemPos = mLayoutManager.findFirstVisibleItemPosition();
						// Caps the jump target at 30 or the item count, whichever is smaller. With
						// the first visible row at 120 and 500 items, the list jumps to 30 and
						// then smooth-scrolls the short way to 0. At row 12 it only
						// smooth-scrolls.
						final int maxPos = Math.min(mAdapter.getItemCount(), 30);

						if (firstVisibleItemPos > maxPos) { // if it's further than 30 rows aprox
							mRvItems.scrollToPosition(maxPos); // don't scroll so much
						}
						mRvItems.smoothScrollToPosition(0);
					}
					break;
				}
				case "com.garlano.mytuner.events.IN_APP_SUCCESSFUL":
					// Reloads the stations of the currently selected list.
					reloadRadios();
					break;
			}
		}
	};

	/**
	 * Reads the persisted grid flag (grid when unset), pushes it into the adapter and lets the
	 * adapter rebuild its items for that presentation. It does not touch the toggle buttons.
	 */
	private void applyAdapterChanges() {
		// get current persisted options
		final boolean isGridMode = PreferencesHelpers.getBooleanSetting(getContext(), R.string.pref_key_best_list_is_grid, true);
		// apply current persisted options
		mAdapter.setGridModeEnabled(isGridMode);
		// apply view type (grid or list)
		mAdapter.reorderItems();
	}

	private static final String ARGS_TAB_ID = "ListFragment.ARGS_TAB_ID";
	private static final String ARGS_HAS_STATES = "ListFragment.ARGS_HAS_STATES";

	/**
	 * Stores the tab id and whether states exist in the arguments. hasStates is queried from the
	 * database once, here, not when the view is built.
	 */
	public static StationsFragment newInstance(int tabId) {

		final Bundle arguments = new Bundle();
		arguments.putSerializable(ARGS_TAB_ID, tabId);
		arguments.putSerializable(ARGS_HAS_STATES, RadioList.hasStates(MyApplication.getInstance().getDaoSession()));

		StationsFragment fragment = new StationsFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The host is kept only if it implements the listener. Otherwise item and search bar taps
		// go nowhere, since every use checks for null.
		if (context instanceof FragmentMenuItemClickListener) {
			this.mFragmentMenuItemClickListener = (FragmentMenuItemClickListener) context;
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == com.tordato.countryradios.R.id.ib_listing_type_list) {

			// Each toggle updates the adapter and buttons first, then persists and broadcasts, so
			// the receiver in this visible instance has nothing left to apply.
			mAdapter.setGridModeEnabled(false);
			mAdapter.reorderItems();
			setupListingTypeButtons();

			saveAdapterChanges();
		} else if (id == com.tordato.countryradios.R.id.ib_listing_type_grid) {

			mAdapter.setGridModeEnabled(true);
			mAdapter.reorderItems();
			setupListingTypeButtons();

			saveAdapterChanges();
		} else if (id == com.tordato.countryradios.R.id.search_bar) {

			if (mFragmentMenuItemClickListener != null) {
				mFragmentMenuItemClickListener.onSearchBarClicked();
			}
		}
	}

	/**
	 * Shows the progress bar and hides the empty message until onLoadFinished for loader 1 decides
	 * again.
	 */
	private void reloadRadios() {
		mPbLoading.setVisibility(View.VISIBLE);
		mTvEmpty.setVisibility(View.INVISIBLE);
		startLoader(1, true);
	}

	/**
	 * Loader id 2 builds a RadioListLoader. Any other id builds a StationsLoader for the spinner's
	 * current selection, which is null while the spinner has no items.
	 */
	@Override
	public Loader<List<NavigationEntityItem>> onCreateLoader(int i, Bundle bundle) {
		if (i == 2) {
			return new RadioListLoader(getActivity());
		} else {
			final RadioList selectedItem = (RadioList) mRegionSpinner.getSelectedItem();
			return new StationsLoader(getActivity(), selectedItem);
		}
	}

	/**
	 * Builds the views, the adapter and the media connection that onStart and the loader callbacks
	 * rely on.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.cr_fragment_items_list, container, false);

		// Retrieve the total Grid span count
		final int headerSpanSize = getResources().getInteger(R.integer.v_best_span_total);

		// Set up the Grid layout manager
		mLayoutManager = new WrapContentGridLayoutManager(headerSpanSize);
		// The span count from the resource is both the grid width and the adapter's span size. The
		// lookup asks the adapter how many spans each item takes.
		mLayoutManager.setSpanSizeLookup(mSpanSizeLookup);

		// Set up the RecyclerView
		mRvItems = (RecyclerView) view.findViewById(com.tordato.countryradios.R.id.rv_list);
		mRvItems.setHasFixedSize(true);
		// Keeps up to 30 off-screen item views bound, so scrolling back does not rebind them.
		mRvItems.setItemViewCacheSize(30);    // 30 items in cache
		mRvItems.setDrawingCacheEnabled(true);
		mRvItems.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
		mRvItems.setLayoutManager(mLayoutManager);

		// Set up the adapter
		mAdapter = new StationsAdapter(getContext(), mLayoutManager.getSpanCount());
		// Item taps are forwarded to the host listener only while one is attached.
		mAdapter.mOnItemClickedListener = new CountryRadiosAdapter.OnItemClickedListener() {
			@Override
			public void onItemClicked(NavigationEntityItem item) {
				if (mFragmentMenuItemClickListener != null) {
					mFragmentMenuItemClickListener.onItemClickedListener(item);
				}
			}
		};

		// Applies the persisted presentation before the adapter is attached, so the first layout
		// already uses grid or list.
		applyAdapterChanges();
		// set adapter for the recycler view
		mRvItems.setAdapter(mAdapter);

		// Set up the radio list button
		mIbList = (ImageButton) view.findViewById(com.tordato.countryradios.R.id.ib_radio_list);
		mIbList.setOnClickListener(this);

		// Set up the list type button
		mIbListingTypeList = (ImageButton) view.findViewById(com.tordato.countryradios.R.id.ib_listing_type_list);
		mIbListingTypeList.setOnClickListener(this);

		// Set up the grid type button
		mIbListingTypeGrid = (ImageButton) view.findViewById(com.tordato.countryradios.R.id.ib_listing_type_grid);
		mIbListingTypeGrid.setOnClickListener(this);

		// Set up the spinner
		mRegionSpinner = (Spinner) view.findViewById(com.tordato.countryradios.R.id.radio_list_spinner);
		// The spinner starts empty; loader 2 fills it in onLoadFinished.
		mRegionSpinner.setAdapter(new RegionSpinnerAdapter(getContext(), R.layout.v_best_spinner_dropdown));
		mRegionSpinner.setOnItemSelectedListener(this);

		// Set up the search bar
		mSearchBar = (ViewGroup) view.findViewById(com.tordato.countryradios.R.id.search_bar);
		mSearchBar.setOnClickListener(this);

		// Set up the radio list wrapper
		mRadioListWrapper = (ViewGroup) view.findViewById(com.tordato.countryradios.R.id.radio_list_wrapper);

		mEtSearch = (TextView) view.findViewById(com.tordato.countryradios.R.id.et_search);

		mTvEmpty = (TextView) view.findViewById(com.tordato.countryradios.R.id.tv_empty);
		mPbLoading = (ProgressBar) view.findViewById(com.tordato.countryradios.R.id.pb_loading);

		// The region row is shown only when the arguments say states exist. Missing arguments hide
		// it.
		final boolean hasStates = (getArguments() != null && getArguments().getBoolean(ARGS_HAS_STATES, false));
		mRadioListWrapper.setVisibility(hasStates ? View.VISIBLE : View.GONE);

		// Created here, but connected in onStart and disconnected in onStop.
		mediaBrowserConnection = new MyMediaBrowserConnection(getContext(), MediaService2.class);
		mediaBrowserConnection.setConnectionListener(new ConnectionListener());
		mediaBrowserConnection.addMediaControllerListener(new DataListener());

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so taps no longer reach a host the fragment has left.
		mFragmentMenuItemClickListener = null;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Spinner callbacks can arrive after the fragment is removed. This guard avoids using its
		// context and loader manager then.
		if (!isAdded()) {
			return;
		}
		// update the saved element
		final long itemIdAtPosition = mRegionSpinner.getItemIdAtPosition(position);
		PreferencesHelpers.setLongSetting(getContext(), R.string.pref_key_cr_current_radio_list, itemIdAtPosition);
		reloadRadios();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// Both loaders deliver lists of NavigationEntityItem, so the same cast serves either id.
		List<NavigationEntityItem> items = (List<NavigationEntityItem>) data;
		final int id = loader.getId();

		if (id == 2) { // radio lists loader
			final SpinnerAdapter adapter = mRegionSpinner.getAdapter();

			// Replaces the spinner's contents with the freshly loaded lists.
			if (adapter instanceof ArrayAdapter) {
				final ArrayAdapter regionSpinnerAdapter = (ArrayAdapter) adapter;
				regionSpinnerAdapter.clear();
				regionSpinnerAdapter.addAll(items);
			}

			// set last selected item, if needed
			final long longSetting = PreferencesHelpers.getLongSetting(getContext(), R.string.pref_key_cr_current_radio_list, 0);

			// Selects the first entry whose id equals the persisted one. A persisted 0, the
			// default, matches position 0 at once.
			final int count = mRegionSpinner.getCount();
			for (int i = 0; i < count; i++) {
				if (mRegionSpinner.getItemIdAtPosition(i) == longSetting || longSetting == 0) {
					mRegionSpinner.setSelection(i, false);
					break;
				}
			}

			// if no item has been selected, choose the first one
			if (mRegionSpinner.getSelectedItemPosition() == -1 && count > 0) {
				mRegionSpinner.setSelection(0, false);
			}

			// reload radios
			reloadRadios();
		} else { // radios loader
			// On the loader 1 path, hides the progress bar, hands the items to the adapter, and
			// shows the empty message only if the adapter ends up with no items.
			mPbLoading.setVisibility(View.GONE);

			mAdapter.addItems(items);

			if (mAdapter.getItemCount() == 0) { // is empty
				final String text = getString(R.string.TRANS_GENERAL_LIST_EMPTY);
				mTvEmpty.setText(text);
				mTvEmpty.setVisibility(View.VISIBLE);
			} else { // is not empty
				mTvEmpty.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	/**
	 * The active presentation's button is opaque and disabled, and the other is dimmed to 0.25
	 * alpha and enabled. In grid mode, for example, the list button is dim and clickable.
	 */
	private void setupListingTypeButtons() {
		final boolean grid = mAdapter.isGridModeEnabled();
		mIbListingTypeList.setAlpha(grid ? 0.25f : 1f);
		mIbListingTypeList.setEnabled(grid);

		mIbListingTypeGrid.setAlpha(grid ? 1f : 0.25f);
		mIbListingTypeGrid.setEnabled(!grid);
	}

	/**
	 * Persists the adapter's current mode and broadcasts LIST_PRESENTATION_TYPE_CHANGED so other
	 * registered instances follow it.
	 */
	private void saveAdapterChanges() {
		PreferencesHelpers.setBooleanSetting(getContext(), R.string.pref_key_best_list_is_grid, mAdapter.isGridModeEnabled());
		EventsHelper.sendEvent(getContext(), "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED");
	}

	@Override
	public void onStart() {
		super.onStart();

		// On every start, syncs the buttons, opens the media connection, reloads the radio lists
		// from scratch and then registers the events receiver.
		setupListingTypeButtons();

		mediaBrowserConnection.connect();

		startLoader(2, true);

		EventsHelper.registerReceiver(
				getContext(),
				mEventsReceiver,
				"com.garlano.mytuner.events.USER_SELECTED_UPDATE",
				"com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED",
				"com.garlano.mytuner.events.TAB_RESELECTED",
				"com.garlano.mytuner.events.IN_APP_SUCCESSFUL");
	}

	@Override
	public void onStop() {
		super.onStop();

		// Mirrors onStart: events sent while the fragment is stopped are not received.
		mediaBrowserConnection.disconnect();

		EventsHelper.unregisterReceiver(getContext(), mEventsReceiver);
	}

	/**
	 * restartLoader discards any earlier loader with the same id and its data, so a fresh query
	 * always runs, while initLoader would reuse the existing loader.
	 */
	private void startLoader(final int id, final boolean restartLoader) {
		// The loader manager is only reached while the fragment is attached.
		if (!isAdded()) {
			return;
		}
		// if you need to (re)start the loader...
		if (restartLoader) {
			// ...call restart
			getLoaderManager().restartLoader(id, null, this);
		} else {
			// otherwise, just start/reconnect to current
			getLoaderManager().initLoader(id, null, this);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Records visibility for the events receiver.
		super.setUserVisibleHint(isVisibleToUser);

		mIsVisible = isVisibleToUser;
	}

	final class ConnectionListener
			implements MyMediaBrowserConnection.ConnectionListener {
		/**
		 * On connect, reads the session's current playback state and metadata, so the playing
		 * station is marked even if nothing changes afterwards. mAdapter is null until
		 * onCreateView runs.
		 */
		@Override
		public void onConnected() {
			MediaControllerCompat mediaController = mediaBrowserConnection.getMediaController();
			isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.getPlaybackState());
			currentPlayable = MapServiceToActivity.toPlayable(mediaController.getMetadata(), MyApplication.getInstance().getDaoSession());

			if (mAdapter != null) {
				mAdapter.updateSelected(isPlaying, currentPlayable);
			}
		}

		@Override
		public void onDisconnected() {
			// Clearing both values means the adapter is told false and null, with no current
			// station.
			isPlaying = false;
			currentPlayable = null;

			if (mAdapter != null) {
				mAdapter.updateSelected(isPlaying, currentPlayable);
			}
		}
	}

	/**
	 * Metadata changes update only currentPlayable and reuse the last isPlaying; playback state
	 * changes do the reverse.
	 */
	final class DataListener
			implements MyMediaBrowserConnection.DataListener {
		@Override
		public void onMetadataChanged(MediaMetadataCompat metadata) {
			// Metadata is read from the controller rather than from the callback argument and
			// mapped to a Playable through the DAO session.
			MediaControllerCompat mediaController = mediaBrowserConnection.getMediaController();
			currentPlayable = MapServiceToActivity.toPlayable(mediaController.getMetadata(), MyApplication.getInstance().getDaoSession());

			if (mAdapter != null) {
				mAdapter.updateSelected(isPlaying, currentPlayable);
			}
		}

		/**
		 * Recomputes isPlaying from the controller's state, treating loading the same as playing.
		 */
		@Override
		public void onPlaybackStateChanged(PlaybackStateCompat state) {
			MediaControllerCompat mediaController = mediaBrowserConnection.getMediaController();
			isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.getPlaybackState());

			if (mAdapter != null) {
				mAdapter.updateSelected(isPlaying, currentPlayable);
			}
		}
	}
}
