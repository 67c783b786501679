/*
 * Shows one podcast's header, a toolbar with a favorite toggle, and its episode list, and starts
 * playback when an episode is tapped. The Podcast comes from the fragment arguments. Each onStart
 * restarts loader 1, whose PodcastDetailLoader result sets the description and feeds the non-null
 * episodes to PodcastDetailAdapter, while the progress bar and empty text are toggled around the
 * load. onStart also connects to the media browser service and registers for purchase and
 * favorites broadcasts, and onStop undoes both. Connection and controller callbacks keep isPlaying
 * and currentPlayable current and push them to the adapter so the playing row can be marked.
 */
package com.tordato.countryradios.screens.podcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.ad.AdManager;
import com.garlano.ituner.analytics.AnalyticsManager;
import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection;
import com.garlano.ituner.media.service2.session.PlaybackStateUtils;
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService;
import com.garlano.ituner.media.service2.session.mapping.MapServiceToActivity;
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter;
import com.tordato.countryradios.base.ui.WrapContentGridLayoutManager;
import com.tordato.countryradios.common.listeners.FragmentBackClickListener;
import com.tordato.radios.gb.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PodcastDetailFragment extends Fragment implements Toolbar.OnMenuItemClickListener,
        LoaderManager.LoaderCallbacks<PodcastDetailData>, CountryRadiosAdapter.OnItemClickedListener {
    private static final String TAG = PodcastDetailFragment.class.toString();

    private FragmentBackClickListener mBackClickListener;
    /**
     * Toolbar navigation click. It does nothing when the host is not a FragmentBackClickListener
     * or the fragment has been detached.
     */
    private View.OnClickListener mHomeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (mBackClickListener != null) {
                mBackClickListener.onBackPressed();
            }
        }
    };

    private View mPodcastHeader;
    private ImageView mPodcastIvIcon;
    private TextView mPodcastTvDesc;

    private MenuItem mFavoriteIcon;
    private TextView mTvEmpty;
    private ProgressBar mPbLoading;
    private PodcastDetailAdapter mListAdapter;

    /**
     * The last playback flag and item read from the media controller. Both are reset on disconnect
     * and always passed together to the adapter's updateSelected.
     */
    private boolean isPlaying;
    private Playable currentPlayable;

    private MyMediaBrowserConnection mediaBrowserConnection;

    /**
     * Registered only between onStart and onStop. A completed in-app purchase reloads the
     * episodes, and a user-selection update re-reads the podcast's favorite state for the toolbar
     * icon.
     */
    private final BroadcastReceiver mEventsReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.garlano.mytuner.events.IN_APP_SUCCESSFUL":
                    reloadPodcasts();
                    break;
                case "com.garlano.mytuner.events.USER_SELECTED_UPDATE":
                    refreshFavoriteIcon(getPodcast());
                    break;
            }
        }
    };

    /**
     * Reads the podcast from the arguments on every call instead of caching it. Returns null when
     * no arguments were set, for example when the fragment was created without newInstance.
     */
    private Podcast getPodcast() {
        Podcast podcast;
        if (getArguments() != null) {
            podcast = (Podcast) getArguments().getSerializable(ARG_PODCAST);
        } else {
            podcast = null;
        }
        return podcast;
    }

    /**
     * Argument key shared by newInstance and getPodcast.
     */
    private static final String ARG_PODCAST = "GridFragment.ARG_PODCAST";

    /**
     * Keeping the podcast in the arguments lets it survive fragment re-creation. A null podcast is
     * accepted: the header is hidden and the loader returns null, so the empty text shows.
     */
    public static PodcastDetailFragment newInstance(Podcast podcast) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_PODCAST, podcast);
        PodcastDetailFragment podcastDetailFragment = new PodcastDetailFragment();
        podcastDetailFragment.setArguments(args);
        return podcastDetailFragment;
    }

    private void refreshFavoriteIcon(Podcast podcast) {
        // Skipped until onCreateView has inflated the menu and found the favorite item.
        if (mFavoriteIcon != null) {
            boolean isFavorite = UserSelectedEntity.isFavorite(MyApplication.getInstance().getDaoSession(), podcast);

            mFavoriteIcon.setIcon(isFavorite ? R.drawable.cr_grid_action_favorite_filled :
                    R.drawable.cr_grid_action_favorite);
        }
    }

    /**
     * The spinner is shown and the empty text hidden before the load starts, so the previous
     * outcome is not visible while loading.
     */
    private void reloadPodcasts() {
        mTvEmpty.setVisibility(View.GONE);
        mPbLoading.setVisibility(View.VISIBLE);
        startLoader(1, true);
    }

    /**
     * With restart true, any running or finished load is discarded and a fresh one starts. With
     * false, the loader is destroyed and then re-initialised. The args bundle is empty because
     * onCreateLoader reads the podcast from the fragment arguments. Nothing happens when the
     * fragment is not added, since the loader manager needs the attachment.
     */
    private void startLoader(int id, boolean restart) {
        if (!isAdded()) {
            return;
        }

        Bundle args = new Bundle();

        if (restart) {
            getLoaderManager().restartLoader(id, args, this);
        } else {
            getLoaderManager().destroyLoader(id);
            getLoaderManager().initLoader(id, args, this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only hosts that implement the interface get back handling; for any other host the
        // navigation button does nothing.
        if (context instanceof FragmentBackClickListener) {
            mBackClickListener = (FragmentBackClickListener) context;
        }
    }

    @Override
    public final Loader<PodcastDetailData> onCreateLoader(int id, Bundle args) {
        // Only id 1 is handled; any other id yields null.
        switch (id) {
            case 1:
                Podcast podcast = getPodcast();
                return new PodcastDetailLoader(getContext(), podcast);

        }

        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.cr_fragment_podcast_detail, container, false);
        mTvEmpty = (TextView) inflate.findViewById(R.id.tv_empty);
        mPbLoading = (ProgressBar) inflate.findViewById(R.id.pb_loading);

        // The span total comes from resources, and each position's span is then taken from the
        // adapter through the lookup below.
        int bestSpanTotal = getResources().getInteger(R.integer.v_best_span_total);
        GridLayoutManager spanLayoutManager = new WrapContentGridLayoutManager(bestSpanTotal);
        spanLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                // mListAdapter is read when the lookup runs, not when it is created; it is
                // assigned just below, before the RecyclerView can ask for span sizes.
                return mListAdapter.getSpanSize(position);
            }
        });

        mListAdapter = new PodcastDetailAdapter(getContext());
        // Taps on episode rows come back to onItemClicked.
        mListAdapter.mOnItemClickedListener = this;

        RecyclerView rvItems = (RecyclerView) inflate.findViewById(R.id.rv_items);
        rvItems.setLayoutManager(spanLayoutManager);
        rvItems.setAdapter(mListAdapter);

        mPodcastHeader = inflate.findViewById(R.id.podcast_header);
        mPodcastIvIcon = (ImageView) inflate.findViewById(R.id.iv_podcast_icon);
        mPodcastTvDesc = (TextView) inflate.findViewById(R.id.tv_podcast_desc);

        Podcast podcast = getPodcast();
        // With no podcast, the header is hidden and the toolbar keeps its default title.
        if (podcast != null) {
            mPodcastTvDesc.setText(podcast.getDescription());
            Picasso.get().load(podcast.getImageURL(true)).fit().centerCrop().into(mPodcastIvIcon);
        } else {
            mPodcastTvDesc.setText("");
            mPodcastHeader.setVisibility(View.GONE);
        }

        Toolbar toolbar = (Toolbar) inflate.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.cr_grid_action_back);
        toolbar.setNavigationOnClickListener(mHomeClickListener);
        toolbar.inflateMenu(R.menu.v_podcast_menu);
        mFavoriteIcon = toolbar.getMenu().findItem(R.id.action_favorite);
        // Sets the icon's starting state now that mFavoriteIcon exists.
        refreshFavoriteIcon(podcast);
        if (podcast != null) {
            toolbar.setTitle(podcast.getTitle(getContext()));
        }
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setVisibility(View.VISIBLE);
        setHasOptionsMenu(true);

        // Created here, but connected only in onStart and disconnected in onStop. The two
        // listeners keep the playing row in the adapter current.
        mediaBrowserConnection = new MyMediaBrowserConnection(getContext(), MediaService2.class);
        mediaBrowserConnection.setConnectionListener(new ConnectionListener());
        mediaBrowserConnection.addMediaControllerListener(new DataListener());

        return inflate;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mBackClickListener = null;
    }

    @Override
    public final void onItemClicked(NavigationEntityItem navigationEntityItem) {
        // Ignores items that cannot be played, and taps made while no media controller is
        // available.
        if (!(navigationEntityItem instanceof Playable) || mediaBrowserConnection.getMediaController() == null) {
            return;
        }
        Playable playable = (Playable) navigationEntityItem;
        // Packs the episode into the command bundle for the service, with "LIST" as the last
        // argument, then sends the play-new-item command.
        Bundle bundle = MapActivityToService.toCommandBundle(getContext(), playable, "LIST");

        mediaBrowserConnection.getMediaController()
                .sendCommand("COMMAND_PLAY_NEW_ITEM", bundle, null);

        AdManager.getInstance().showInterstitialForZapping();
    }

    @Override
    public final void onLoadFinished(Loader<PodcastDetailData> loader, PodcastDetailData object) {
        // Null means the podcast had no id or was not found in the database, so only the empty
        // text shows.
        if (object == null) {
            mPbLoading.setVisibility(View.GONE);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {

            // Replaces the description set from the arguments with the one just loaded.
            mPodcastTvDesc.setText(object.description);
            // Copies the episodes while dropping null entries, so the adapter never receives a
            // null. A null or empty list adds nothing.
            List<PodcastEpisode> tempListings = new ArrayList<>();

            if (object.episodes != null && !object.episodes.isEmpty()) {
                for (PodcastEpisode episode : object.episodes) {
                    if (episode != null) {
                        tempListings.add(episode);
                    }
                }
            }
            mListAdapter.addItems(tempListings);
            mPbLoading.setVisibility(View.GONE);

            // Decided from the adapter's count after adding, so the empty text shows only when the
            // adapter holds no items.
            mTvEmpty.setVisibility(mListAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<PodcastDetailData> loader) {
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorite:
                // toggleAsFavoriteAndSync returns the new state, and that value sets the icon
                // directly, without waiting for a broadcast.
                Podcast podcast = getPodcast();
                String appCodename = AppSettingsManager.getInstance().getAppCodename();
                boolean isFavorite = UserSelectedEntity.toggleAsFavoriteAndSync(getContext(),
                        MyApplication.getInstance().getDaoSession(), appCodename, podcast);
                item.setIcon(isFavorite ? R.drawable.cr_grid_action_favorite_filled : R.drawable.cr_grid_action_favorite);

                AnalyticsManager.getInstance().reportEvent(
                        AnalyticsManager.Network.Firebase,
                        "ADDED_FAVORITE", "", "", 0);
                return true;
        }

        // Any other menu item is not handled here.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so returning to the screen fetches the episodes again.
        reloadPodcasts();
        mediaBrowserConnection.connect();
        EventsHelper.registerReceiver(getContext(), mEventsReceiver,
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
                "com.garlano.mytuner.events.IN_APP_SUCCESSFUL");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes onStart: the connection is closed and the receiver removed, so no callbacks
        // arrive while the fragment is stopped.
        mediaBrowserConnection.disconnect();
        EventsHelper.unregisterReceiver(getContext(), mEventsReceiver);
    }

    final class ConnectionListener implements MyMediaBrowserConnection.ConnectionListener {

        @Override
        public final void onConnected() {
            MediaControllerCompat mediaController = mediaBrowserConnection.getMediaController();
            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.getPlaybackState());
            currentPlayable = MapServiceToActivity.toPlayable(mediaController.getMetadata(),
                    MyApplication.getInstance().getDaoSession());
            // Guards against callbacks arriving before onCreateView has created the adapter.
            if (mListAdapter != null) {
                mListAdapter.updateSelected(isPlaying, currentPlayable);
            }
        }

        @Override
        public final void onDisconnected() {
            // With no connection nothing counts as playing, so any row marked in the adapter is
            // cleared.
            isPlaying = false;
            currentPlayable = null;
            if (mListAdapter != null) {
                mListAdapter.updateSelected(isPlaying, currentPlayable);
            }
        }
    }

    final class DataListener implements MyMediaBrowserConnection.DataListener {

        @Override
        public final void onMetadataChanged(MediaMetadataCompat metadata) {
            MediaControllerCompat mediaController = mediaBrowserConnection.getMediaController();
            currentPlayable = MapServiceToActivity.toPlayable(mediaController.getMetadata(),
                    MyApplication.getInstance().getDaoSession());
            if (mListAdapter != null) {
                mListAdapter.updateSelected(isPlaying, currentPlayable);
            }
        }

        @Override
        public final void onPlaybackStateChanged(PlaybackStateCompat state) {
            MediaControllerCompat mediaController = mediaBrowserConnection.getMediaController();
            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.getPlaybackState());
            if (mListAdapter != null) {
                mListAdapter.updateSelected(isPlaying, currentPlayable);
            }
        }
    }
}
