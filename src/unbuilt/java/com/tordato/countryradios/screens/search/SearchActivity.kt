/*
 * Runs a search screen: typed text goes to a view model, and its results fill two result
 * fragments, one for stations and one for podcasts. Each text change calls reloadSearchResults,
 * which shows the progress bar, marks both fragments as loading and calls searchViewModel.search.
 * The searchOutput observer then passes the result to onSearchFinished. A media browser connection
 * is created in onCreate, connected in onStart and disconnected in onStop, and its listeners keep
 * isPlaying and currentPlayable current so updatePlayerState can highlight the playing item. A
 * broadcast receiver and the list/grid toggle, which is saved in preferences, share these same
 * fragments.
 */
package com.tordato.countryradios.screens.search

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.analytics.AnalyticsManager
import com.garlano.ituner.cast.GoogleCastVolumeHelper
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MapActivityToService
import com.garlano.ituner.media.service2.session.mapping.MapServiceToActivity
import com.garlano.ituner.utils.AppInviteUtils
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.base.adapters.CountryRadiosAdapter
import com.tordato.countryradios.fragments.SearchResultsFullFragment
import com.tordato.countryradios.repositories.search.SearchRepositoryImpl
import com.tordato.countryradios.repositories.search.SearchResult
import com.tordato.countryradios.screens.podcasts.PodcastDetailActivity
import com.tordato.radios.gb.R

/**
 * The activity implements its own listener interfaces so onCreate can register this one object on
 * the back button, the list/grid buttons and the search field.
 */
class SearchActivity : AppCompatActivity(),
    TextWatcher, View.OnClickListener, View.OnFocusChangeListener,
    TextView.OnEditorActionListener, CountryRadiosAdapter.OnItemClickedListener {

    private lateinit var mIbBack2: ImageButton
    private lateinit var mIbSearch: ImageButton
    private lateinit var mIbListingTypeList: ImageButton
    private lateinit var mIbListingTypeGrid: ImageButton
    private lateinit var mSearchBar: ViewGroup
    private lateinit var mEtSearch: EditText
    private lateinit var mPbLoading: ProgressBar
    private lateinit var stationsFragment: SearchResultFragment
    private lateinit var podcastsFragment: SearchResultFragment
    private lateinit var searchViewModel: SearchViewModel

    /**
     * Only the two media listeners write these two fields, and they are read whenever fragments
     * are refreshed, so freshly loaded results get the same highlight as the existing ones.
     */
    private var isPlaying: Boolean = false
    private var currentPlayable: Playable? = null
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    /**
     * The receiver is registered in onStart and unregistered in onStop, so these events only reach
     * the screen while it is visible.
     */
    private val mEventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, i: Intent) {
            when (i.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    stationsFragment.userSelectionChanged()
                    podcastsFragment.userSelectionChanged()
                    searchViewModel.userSelectionChangedInput.postValue(Unit)
                }
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    // saveAdapterChanges sends this same event, so this screen's own list/grid
                    // toggle also reaches both fragments through this branch.
                    stationsFragment.listFormatChanged()
                    podcastsFragment.listFormatChanged()
                }
                "com.garlano.mytuner.events.IN_APP_SUCCESSFUL" -> {
                    // Searches again with whatever text is in the field when the event arrives.
                    reloadSearchResults()
                }
            }
        }
    }

    private inner class SearchActivityConnectionListener : MyMediaBrowserConnection.ConnectionListener {

        /**
         * Playback state and metadata are both read from the controller at connection time, so the
         * highlight is correct before any change callback arrives.
         */
        override fun onConnected() {
            val mediaController = mediaBrowserConnection.mediaController
            // A loading state counts as playing, so an item that is still buffering is already
            // shown as active.
            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
            currentPlayable =
                MapServiceToActivity.toPlayable(
                    mediaController.metadata,
                    app.daoSession
                )

            updatePlayerState()
        }

        /**
         * Clearing both fields and refreshing makes the fragments drop any highlight while no
         * service is connected.
         */
        override fun onDisconnected() {
            isPlaying = false
            currentPlayable = null

            updatePlayerState()
        }
    }

    private inner class DataListener : MyMediaBrowserConnection.DataListener {

        /**
         * The Playable is rebuilt from the controller's current metadata and looked up through the
         * application's daoSession.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            val mediaController = mediaBrowserConnection.mediaController
            currentPlayable =
                MapServiceToActivity.toPlayable(
                    mediaController.metadata,
                    app.daoSession
                )

            updatePlayerState()
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            val mediaController = mediaBrowserConnection.mediaController
            isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)

            updatePlayerState()
        }
    }

    /**
     * Resolves the application singleton on every access instead of holding a reference.
     */
    private val app: MyApplication
        get() = MyApplication.getInstance()

    /**
     * Fragments are updated directly, while the view model gets the state through postValue, which
     * LiveData delivers later on the main thread.
     */
    private fun updatePlayerState() {
        stationsFragment.updateSelectedItem(isPlaying, currentPlayable)
        podcastsFragment.updateSelectedItem(isPlaying, currentPlayable)

        val state = searchViewModel.PlayerState(isPlaying, currentPlayable)
        searchViewModel.playerStateInput.postValue(state)
    }

    /**
     * Selection is applied again after showResults because the fragments' item lists have just
     * been replaced.
     */
    private fun onSearchFinished(result: SearchResult) {
        mPbLoading.visibility = View.GONE

        stationsFragment.run {
            showResults(result.stations)
            updateSelectedItem(isPlaying, currentPlayable)
        }

        podcastsFragment.run {
            showResults(result.podcasts)
            updateSelectedItem(isPlaying, currentPlayable)
        }
    }


    // TextWatcher methods

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    /**
     * An empty field starts no search, so clearing the text leaves the previous results on screen.
     */
    override fun afterTextChanged(s: Editable) {
        if (s.isNotEmpty()) {
            reloadSearchResults()
        }
    }


    // View.OnFocusChangeListener methods

    override fun onFocusChange(v: View, hasFocus: Boolean) {
    }


    // View.OnClickListener methods

    override fun onClick(v: View) {
        // Only the back button and the two format buttons are registered with this listener in
        // onCreate, so other ids are ignored.
        when (v.id) {
            // View ids come from com.tordato.countryradios.R, while layouts and strings come from
            // com.tordato.radios.gb.R.
            com.tordato.countryradios.R.id.ib_back_2 -> finish()

            com.tordato.countryradios.R.id.ib_listing_type_list -> {
                switchListFormat(false)
            }

            com.tordato.countryradios.R.id.ib_listing_type_grid -> {
                switchListFormat(true)
            }
        }
    }


    // TextView.OnEditorActionListener methods

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Searching already happens on every text change, so the search key only hides the
        // keyboard and returns true to consume the action; any other action returns false and gets
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(mEtSearch.windowToken, 0)
            return true
        }

        return false
    }


    // Activity methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cr_activity_search)

        mIbBack2 = findViewById(com.tordato.countryradios.R.id.ib_back_2)
        mIbSearch = findViewById(com.tordato.countryradios.R.id.ib_search)
        mSearchBar = findViewById(com.tordato.countryradios.R.id.search_bar)
        mIbListingTypeList = findViewById(com.tordato.countryradios.R.id.ib_listing_type_list)
        mIbListingTypeGrid = findViewById(com.tordato.countryradios.R.id.ib_listing_type_grid)
        mEtSearch = findViewById(com.tordato.countryradios.R.id.et_search)
        mPbLoading = findViewById(com.tordato.countryradios.R.id.pb_loading)

        mIbBack2.setOnClickListener(this)
        mIbListingTypeList.setOnClickListener(this)
        mIbListingTypeGrid.setOnClickListener(this)
        mEtSearch.addTextChangedListener(this)
        mEtSearch.setOnEditorActionListener(this)
        mEtSearch.onFocusChangeListener = this

        // ViewModelProviders keeps the same view model across configuration changes, but the
        // repository is assigned again on every create.
        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        searchViewModel.repository = SearchRepositoryImpl


        // The observer is bound to this activity's lifecycle, so results are delivered only while
        // the screen is at least started.
        searchViewModel.searchOutput.observe(this, Observer { output ->
            onSearchFinished(output)
        })

        // Both fragments must be declared in the layout under these ids; a missing fragment makes
        // the non-null cast throw.
        stationsFragment =
            supportFragmentManager.findFragmentById(com.tordato.countryradios.R.id.cr_search_list_stations) as SearchResultFragment
        stationsFragment.setTitle(getString(R.string.TRANS_DRAWER_ROW_STATIONS))

        podcastsFragment =
            supportFragmentManager.findFragmentById(com.tordato.countryradios.R.id.cr_search_list_podcasts) as SearchResultFragment
        podcastsFragment.setTitle(getString(R.string.TRANS_DRAWER_ROW_PODCASTS))

        // init ad manager
        AdManager.getInstance().onCreate(this, com.tordato.countryradios.R.id.banner_container)

        // animation: slide in from right
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)

        // The connection is built once here; connecting is left to onStart so that it follows the
        // visible lifecycle.
        mediaBrowserConnection = MyMediaBrowserConnection(this, MediaService2::class.java)
        mediaBrowserConnection.setConnectionListener(SearchActivityConnectionListener())
        mediaBrowserConnection.addMediaControllerListener(DataListener())
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.getInstance().onDestroy()
    }

    override fun onStart() {
        super.onStart()

        // Each start reconnects, which calls onConnected again and refreshes the playback state
        // that was missed while stopped.
        mediaBrowserConnection.connect()
        // When the preference has never been set, the default is true, so grid is the initial
        // format.
        setupListingTypeButtons(
            PreferencesHelpers.getBooleanSetting(
                this,
                R.string.pref_key_best_list_is_grid,
                true
            )
        )

        EventsHelper.registerReceiver(
            this,
            mEventsReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED",
            "com.garlano.mytuner.events.IN_APP_SUCCESSFUL"
        )

        AnalyticsManager.getInstance().subscribeToActivity(this, lifecycle)
        AdManager.getInstance().onStart(this, com.tordato.countryradios.R.id.banner_container)
    }

    override fun onStop() {
        super.onStop()

        // Undoes exactly what onStart set up, in the same lifecycle pair.
        EventsHelper.unregisterReceiver(this, mEventsReceiver)
        mediaBrowserConnection.disconnect()

        AdManager.getInstance().onStop()
    }

    /**
     * Applies the reverse of the slide-in used in onCreate, so leaving the screen slides out to
     * the right.
     */
    override fun finish() {
        super.finish()

        // animation: slide out to right
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        AppInviteUtils.onInviteResult(requestCode, resultCode, data)
    }

    /**
     * The cast helper sees key events first; only events it does not consume reach the normal
     * dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return (GoogleCastVolumeHelper.processVolumeEvents(event)
                || super.dispatchKeyEvent(event))
    }

    // /////////////////////////////////////////////////////////
    // Aux methods
    fun showFullSearchResults(fragment: SearchResultFragment) {
        // itemType 0 means stations and 1 means podcasts; a fragment that is neither one returns
        // without opening anything.
        var title = ""
        var itemType = 0
        when (fragment) {
            stationsFragment -> {
                title = getString(R.string.TRANS_DRAWER_ROW_STATIONS)
                itemType = 0
            }
            podcastsFragment -> {
                title = getString(R.string.TRANS_DRAWER_ROW_PODCASTS)
                itemType = 1
            }
            else -> return
        }

        // Adding the full-results fragment with a back-stack entry lets the back key pop it and
        // return to the two lists.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right
            )
            .add(com.tordato.countryradios.R.id.fragment_container, SearchResultsFullFragment.newInstance(itemType, title))
            .addToBackStack(null)
            .commit()
    }

    /**
     * Progress and the loading state are shown before the search starts, so onSearchFinished
     * always has a visible state to hide.
     */
    private fun reloadSearchResults() {
        mPbLoading.visibility = View.VISIBLE

        stationsFragment.loadingStarted()
        podcastsFragment.loadingStarted()

        searchViewModel.search(mEtSearch.text.toString())
    }

    /**
     * The buttons update at once, and the other screens learn of the change through the saved
     * preference and the broadcast.
     */
    private fun switchListFormat(isGrid: Boolean) {
        setupListingTypeButtons(isGrid)
        saveAdapterChanges(isGrid)
    }

    private fun saveAdapterChanges(isGrid: Boolean) {
        PreferencesHelpers.setBooleanSetting(this, R.string.pref_key_best_list_is_grid, isGrid)
        EventsHelper.sendEvent(this, "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED")
    }

    /**
     * For isGrid true, the list button is dimmed to 0.25 but stays enabled, while the grid button
     * is fully opaque and disabled, so only the other format can be chosen.
     */
    private fun setupListingTypeButtons(isGrid: Boolean) {
        mIbListingTypeList.alpha = if (isGrid) 0.25f else 1.0f
        mIbListingTypeList.isEnabled = isGrid

        mIbListingTypeGrid.alpha = if (isGrid) 1.0f else 0.25f
        mIbListingTypeGrid.isEnabled = !isGrid
    }

    /**
     * A Podcast opens its detail screen as a serialized extra, and any other Playable is played
     * through the media service.
     */
    override fun onItemClicked(item: NavigationEntityItem) {
        if (item is Podcast) {
            val intent = Intent(this, PodcastDetailActivity::class.java)
            val bundle = Bundle().apply {
                putSerializable(PodcastDetailActivity.EXTRA_PODCAST_KEY, item)
            }
            intent.putExtras(bundle)
            startActivity(intent)
        } else if (item is Playable) {
            // While the media service is not connected, clicking a station does nothing.
            if (mediaBrowserConnection.mediaController != null) {
                // The Playable is packed into a command bundle tagged with the source "LIST"
                // before it goes to the service.
                val commandArgs =
                    MapActivityToService.toCommandBundle(this, item, "LIST")

                mediaBrowserConnection.mediaController.sendCommand(
                    "COMMAND_PLAY_NEW_ITEM", commandArgs, null
                )

                // The interstitial is requested only after a play command has actually been sent.
                AdManager.getInstance().showInterstitialForZapping()
            }
        }
    }

    companion object {

        private const val TAG = "SearchActivity"
    }
}
