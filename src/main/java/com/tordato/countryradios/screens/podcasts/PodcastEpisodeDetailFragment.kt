/*
 * Shows the detail screen for one podcast episode. The header comes from locally stored episode
 * and podcast data, and once the view model delivers extended info the screen adds tabs: chapters
 * and highlights on one, a time-stamped transcript on the other. A MediaBrowserConnection is
 * created in onViewCreated, connected in onStart and disconnected in onStop. On its first
 * connection it decides whether to start this episode and tries to scroll the transcript to the
 * current playback position. While the fragment is started, a main-thread handler runs
 * updatePlaybackPosition every second to select the segment being played. A search field filters
 * either the chapter and highlight views or the transcript adapter, depending on the selected tab.
 */
package com.tordato.countryradios.screens.podcasts

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.managers.analytics.events.AnalyticsEvent
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataMapper
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.AppApplication
import com.garlano.mytuner.dataprovider.api.APIResponse
import com.tordato.countryradios.R
import com.tordato.countryradios.common.usecases.StartupTasks
import com.tordato.countryradios.databinding.SearchTabsBinding
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso
import java.util.Locale

class PodcastEpisodeDetailFragment : Fragment() {

    companion object {
        /**
         * Argument keys read in onCreate; requireArguments throws if the fragment was created
         * without a bundle.
         */
        private const val ARG_EPISODE_ID = "argEpisodeId"
        private const val ARG_PODCAST_ID = "argPodcastId"
        private const val ARG_SHOW_TRANSCRIPT = "argShowTranscript"
    }

    private val viewModel: PodcastDetailViewModel by viewModels()
    private lateinit var mediaBrowserConnection: MediaBrowserConnection
    private var binding: SearchTabsBinding? = null
    /**
     * Holds -1 only until onCreate; an absent key would be read as 0 by getLong.
     */
    private var episodeId: Long = -1
    private var podcastId: Long = -1
    private var showTranscriptOnOpen = false
    /**
     * Makes the play-or-not decision in onMediaMetadataChanged run once per fragment instance,
     * even though onConnected fires again after every onStart.
     */
    private var metadataProcessed = false
    /**
     * True when the view is recreated from saved state; it stops a recreated screen from replacing
     * audio that is already playing.
     */
    private var isRestoredState = false
    /**
     * Set by bindEpisodeHeader before extended info arrives; showExtendedInfo compares it with
     * 3600 to choose between hour and minute timestamp formats.
     */
    private var durationSeconds: Long = 0
    /**
     * Ensures UsedTranscriptSearch is tracked only on the first non-empty query of this fragment
     * instance.
     */
    private var searchActive = false

    // Transcript state
    private var needsInitialScroll = false
    /**
     * True from a drag until the list is idle again; while set, updatePlaybackPosition does not
     * auto-scroll.
     */
    private var userScrolling = false
    /**
     * Cleared by the first user drag and set again only by a click on titleText; titleText is
     * shown exactly while this is false.
     */
    private var autoScrollEnabled = true
    /**
     * Created in onViewCreated, which runs before onStart posts scrollRunnable, so the periodic
     * update never sees it uninitialized.
     */
    private lateinit var transcriptAdapter: TranscriptAdapter

    /**
     * Pairs an inflated chapter or highlight view with its lower-cased search text, so filterList
     * can hide or show the view.
     */
    internal data class SearchableItem(val view: View, val text: String)
    private val chapterItems = mutableListOf<SearchableItem>()
    private val highlightItems = mutableListOf<SearchableItem>()

    /**
     * Throws if called between onDestroyView and the next onCreateView; callbacks that can run
     * late check the binding field first.
     */
    internal fun getBinding(): SearchTabsBinding = binding!!

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself every 1000 ms, so the transcript selection follows playback once per second
     * until onStop removes it.
     */
    private val scrollRunnable = object : Runnable {
        override fun run() {
            updatePlaybackPosition()
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Resolved on first use from the application singleton.
     */
    private val analytics by lazy { createAnalytics() }

    private fun createAnalytics(): AnalyticsManager {
        return AppApplication.getInstance().analyticsManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        episodeId = requireArguments().getLong(ARG_EPISODE_ID)
        podcastId = requireArguments().getLong(ARG_PODCAST_ID)
        showTranscriptOnOpen = requireArguments().getBoolean(ARG_SHOW_TRANSCRIPT, false)
        // The startup scroll to the playback position is wanted only when the screen was opened to
        // show the transcript.
        needsInitialScroll = showTranscriptOnOpen
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = SearchTabsBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references; getBinding fails after this, which is why observers and
        // scroll callbacks test binding for null.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        mediaBrowserConnection.connect()
        // post, not postDelayed, so the first position update runs right away rather than after a
        // second.
        handler.post(scrollRunnable)
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
        // Stops the periodic updates so they do not query the controller while the fragment is
        // stopped.
        handler.removeCallbacks(scrollRunnable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isRestoredState = savedInstanceState != null

        analytics.track(AnalyticsEvent.ViewedEpisodeTranscription)
        // The first-session event is tracked only when skipCount is 0 or 1.
        if (AppApplication.getInstance().appUsageTrackerModule.skipCount <= 1) {
            analytics.track(AnalyticsEvent.FirstSessionClick(AnalyticsEvent.FirstSessionTarget.EpisodeTranscriptionTarget))
        }

        val context = requireContext()
        // The connection exists only after this line, and onStart (which always follows
        // onViewCreated) relies on that.
        mediaBrowserConnection = MediaBrowserConnection(context, MediaService2::class.java)
        mediaBrowserConnection.setConnectedListener(object : MediaBrowserConnection.ConnectedListener {
            override fun onConnected(controller: MediaControllerCompat) {
                // The play decision runs first, then the one-shot transcript scroll, which does
                // nothing until a position above 0 and transcript items are both available.
                onMediaMetadataChanged(controller)
                syncTranscriptToPlayback()
            }

            override fun onDisconnected() {
            }
        })

        // Header setup
        getBinding().shareButton.setOnClickListener { onBackClicked() }
        // favoriteButton starts this episode; onMediaMetadataChanged shows it only on a restored
        // screen while other audio plays, and playEpisode hides it again.
        getBinding().favoriteButton.setOnClickListener { onPlayClicked() }

        // Recycler setup
        transcriptAdapter = TranscriptAdapter(::onTranscriptSegmentClicked)
        // The transcript is a vertical list whose adapter reports segment clicks back with their
        // start time in milliseconds.
        getBinding().recyclerView.layoutManager = LinearLayoutManager(requireContext())
        getBinding().recyclerView.adapter = transcriptAdapter

        // Listeners are registered before extended info can arrive, so the tab selection done in
        // showExtendedInfo reaches the tab listener.
        setupTranscriptScroll()
        setupAppBarListener()
        setupScrollButtons()
        setupSearch()

        bindEpisodeHeader()

        setupTabs()

        // Extended info is requested only for a locally stored episode marked available; otherwise
        // the screen keeps just the header.
        val episode = PodcastsRepository.getInstance().getLocalEpisode(episodeId, podcastId)
        if (episode != null && episode.isAvailable) {
            getBinding().loadingBar.visibility = View.VISIBLE
            viewModel.extendedInfo.observe(viewLifecycleOwner) { extendedInfo ->
                if (binding == null) return@observe
                // The loading bar hides on the first emission even when it is null, in which case
                // no tabs are shown.
                getBinding().loadingBar.visibility = View.GONE
                if (extendedInfo != null) {
                    showExtendedInfo(extendedInfo)
                }
            }
            viewModel.loadExtendedInfo(episodeId)
        }
    }

    /**
     * The scroll-to-top button shows once the app bar is collapsed past half its range; with
     * totalScrollRange 300, an offset of -151 counts as collapsed and -150 does not.
     */
    private fun setupAppBarListener() {
        getBinding().appBar.addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBar, verticalOffset ->
                val totalScrollRange = appBar.totalScrollRange
                // A zero range means nothing can collapse, and it also skips the division below.
                if (totalScrollRange != 0) {
                    val isCollapsed = Math.abs(verticalOffset) > totalScrollRange / 2
                    val fabScrollToTop = getBinding().fabScrollToTop
                    if (isCollapsed && fabScrollToTop.visibility != View.VISIBLE) {
                        fabScrollToTop.visibility = View.VISIBLE
                    } else if (!isCollapsed && fabScrollToTop.visibility == View.VISIBLE) {
                        fabScrollToTop.visibility = View.GONE
                    }
                }
            }
        )
    }

    private fun setupScrollButtons() {
        // Expands the app bar and resets both tab containers, whichever one is visible.
        getBinding().fabScrollToTop.setOnClickListener {
            getBinding().appBar.setExpanded(true, true)
            getBinding().scrollView.scrollTo(0, 0)
            getBinding().recyclerView.scrollToPosition(0)
        }
        // titleText acts as a resume control: it turns auto-scroll back on, hides itself and
        // smooth-scrolls to the segment being played.
        getBinding().titleText.setOnClickListener {
            autoScrollEnabled = true
            getBinding().titleText.visibility = View.GONE
            scrollTranscriptToPosition()
        }
    }

    private fun setupSearch() {
        getBinding().searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs on every edit; an empty result hides backButton and passes the empty query on,
            // which shows every item again.
            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString() ?: ""
                getBinding().backButton.visibility = if (query.isNotEmpty()) View.VISIBLE else View.GONE
                applySearchQuery(query)
                if (query.isNotEmpty() && !searchActive) {
                    searchActive = true
                    analytics.track(AnalyticsEvent.UsedTranscriptSearch)
                }
            }
        })
        getBinding().backButton.setOnClickListener {
            // Clearing the text fires afterTextChanged with an empty query, so this also resets
            // the filters.
            getBinding().searchInput.text?.clear()
        }
    }

    /**
     * Position 0 shows the summary (scrollView and footer) and position 1 the transcript list; the
     * listener is attached after the tabs are added, so the default first tab raises no selection
     * event.
     */
    private fun setupTabs() {
        getBinding().tabLayout.addTab(getBinding().tabLayout.newTab().setText(R.string.Y))
        getBinding().tabLayout.addTab(getBinding().tabLayout.newTab().setText(R.string.Z))

        getBinding().tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val tabLabel = if (tab.position == 0) "summary" else "transcription"
                analytics.track(AnalyticsEvent.ClickedEpisodeTranscriptionTab(tabLabel))
                when (tab.position) {
                    0 -> {
                        getBinding().scrollView.visibility = View.VISIBLE
                        getBinding().footerLayout.visibility = View.VISIBLE
                        getBinding().recyclerView.visibility = View.GONE
                        getBinding().titleText.visibility = View.GONE
                    }
                    1 -> {
                        getBinding().scrollView.visibility = View.GONE
                        getBinding().footerLayout.visibility = View.GONE
                        getBinding().recyclerView.visibility = View.VISIBLE
                        // On the transcript tab, titleText reappears only if the user had turned
                        // auto-scroll off by dragging.
                        if (!autoScrollEnabled) {
                            getBinding().titleText.visibility = View.VISIBLE
                        }
                    }
                }
                // applySearchQuery filters only the selected tab's content, so the query is
                // applied again for the newly shown tab.
                val query = getBinding().searchInput.text?.toString() ?: ""
                applySearchQuery(query)
                getBinding().scrollView.scrollTo(0, 0)
                getBinding().recyclerView.scrollToPosition(0)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            // Reselecting a tab only scrolls back to the top and expands the app bar.
            override fun onTabReselected(tab: TabLayout.Tab) {
                getBinding().appBar.setExpanded(true, true)
                getBinding().scrollView.scrollTo(0, 0)
                getBinding().recyclerView.scrollToPosition(0)
            }
        })
    }

    /**
     * Only a user drag enters SCROLL_STATE_DRAGGING; the programmatic scrolls done by this class
     * do not, so they never turn auto-scroll off.
     */
    private fun setupTranscriptScroll() {
        getBinding().recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Scroll callbacks can arrive after the view is destroyed.
                if (binding == null) return
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    userScrolling = false
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true
                    if (autoScrollEnabled) {
                        autoScrollEnabled = false
                        getBinding().titleText.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Fills the header from local data: the title falls back from the episode title to the podcast
     * name to an empty string, and the image from the episode to the podcast artwork.
     */
    private fun bindEpisodeHeader() {
        val podcast = PodcastRepository.getPodcast(podcastId)
        val episode = PodcastsRepository.getInstance().getLocalEpisode(episodeId, podcastId)

        val title = episode?.title ?: podcast?.name ?: ""
        getBinding().codecText.text = title

        var imageUrl: String? = null
        if (episode != null) {
            getBinding().countryText.text = episode.title
            durationSeconds = episode.getDurationSeconds()

            // The detail line joins subtitle and duration, for example "subtitle · 45 min"; the
            // duration part is left out when durationText is null.
            val subtitle = episode.getSubTitle(null)
            val details = mutableListOf<String>()
            details.add(subtitle)
            val durationText = episode.durationText
            if (durationText != null) {
                details.add(durationText)
            }
            getBinding().nameText.text = details.joinToString(" · ")

            // The episode's mediaUrl string is shown in bitrateText only when it is not blank.
            val description = episode.mediaUrl
            if (description != null && description.isNotBlank()) {
                getBinding().bitrateText.text = description
                getBinding().bitrateText.visibility = View.VISIBLE
                // The ellipsis check needs the text laid out first, so it is posted instead of run
                // now.
                postEllipsisCheck()
            }

            imageUrl = episode.imageURL
        }

        if (imageUrl == null && podcast != null) {
            imageUrl = podcast.artworkUrl
        }

        // An empty URL is skipped as well as a null one, so the image view keeps whatever it
        // already shows.
        if (imageUrl != null && imageUrl.isNotEmpty()) {
            Picasso.get().load(imageUrl).placeholder(R.drawable.E).into(getBinding().logoImage)
        }
    }

    /**
     * Each chapter row is inflated without being attached, wired to seek to its start time, and
     * then added to frameContainer and to chapterItems for search.
     */
    private fun addChapterViews(chapters: List<APIResponse.APIChapter>, showHours: Boolean) {
        val inflater = LayoutInflater.from(requireContext())
        for (chapter in chapters) {
            val view = inflater.inflate(R.layout.Q, getBinding().frameContainer, false)
            val timeText = view.findViewById<TextView>(R.id.S4)
            val titleText = view.findViewById<TextView>(R.id.T4)
            timeText.text = formatTimestamp(chapter.timestamp, showHours)
            titleText.text = chapter.title

            // The start time is parsed once per row, not on every click.
            val startMs = parseTimestampMs(chapter.timestamp)
            view.setOnClickListener {
                analytics.track(AnalyticsEvent.ClickedEpisodeChapter)
                seekPlayer(startMs)
            }

            // Lower-cased with Locale.ROOT to match applySearchQuery, which lower-cases the query
            // the same way.
            val searchText = chapter.title.lowercase(Locale.ROOT)
            chapterItems.add(SearchableItem(view, searchText))
            getBinding().frameContainer.addView(view)
        }
    }

    private fun addHighlightViews(highlights: List<APIResponse.APIHighlight>, showHours: Boolean) {
        val inflater = LayoutInflater.from(requireContext())
        for (highlight in highlights) {
            // Highlight rows go into headerLayout and into highlightItems, following the same
            // pattern as chapters.
            val view = inflater.inflate(R.layout.R, getBinding().headerLayout, false)
            val timeText = view.findViewById<TextView>(R.id.S4)
            val quoteText = view.findViewById<TextView>(R.id.E4)
            val contextText = view.findViewById<TextView>(R.id.h4)

            timeText.text = formatTimestamp(highlight.timestamp, showHours)
            quoteText.text = "\"${highlight.quote}\""
            contextText.text = highlight.context

            val startMs = parseTimestampMs(highlight.timestamp)
            view.setOnClickListener {
                analytics.track(AnalyticsEvent.ClickedEpisodeHighlight)
                seekPlayer(startMs)
            }

            // Search covers both quote and context, joined by a space.
            val searchText = "${highlight.quote} ${highlight.context}".lowercase(Locale.ROOT)
            highlightItems.add(SearchableItem(view, searchText))
            getBinding().headerLayout.addView(view)
        }
    }

    /**
     * Segment times arrive in seconds as doubles and are truncated to milliseconds; 12.3456 s
     * becomes startMs 12345.
     */
    private fun populateTranscript(segments: List<APIResponse.APITranscriptSegment>, showHours: Boolean) {
        val items = segments.map { segment ->
            TranscriptAdapter.TranscriptItem(
                text = segment.text,
                timestamp = formatSeconds(segment.start, showHours),
                startMs = (segment.start * 1000).toLong(),
                endMs = (segment.end * 1000).toLong(),
                searchText = segment.text.lowercase(Locale.ROOT),
            )
        }
        transcriptAdapter.setItems(items)
    }

    /**
     * Performs the startup scroll at most once. It is called both on connection and after the
     * transcript loads, because either may arrive last; the flag clears only when a segment was
     * actually found.
     */
    private fun syncTranscriptToPlayback() {
        if (!needsInitialScroll) return
        val controller = mediaBrowserConnection.currentMediaController() ?: return
        val position = controller.playbackState?.position ?: return
        if (position <= 0) return

        val items = transcriptAdapter.filteredItems
        if (items.isEmpty()) return

        // Segment containing the position, otherwise the last segment already passed
        var index = -1
        var lastPassed = -1
        for ((i, item) in items.withIndex()) {
            // A shared boundary goes to the earlier segment: with segments 0–5000 and 5000–9000,
            // position 5000 gives index 0. With a gap between 9000 and 12000, position 10000 gives
            // lastPassed 1. A position before the first segment leaves both at -1 and returns.
            if (position <= item.endMs && item.startMs <= position) {
                index = i
                break
            }
            if (position > item.endMs) lastPassed = i
        }
        if (index < 0) index = lastPassed
        if (index < 0) return

        // Cleared before scrolling so that updatePlaybackPosition does not also make the initial
        // jump.
        needsInitialScroll = false
        transcriptAdapter.setSelectedIndex(index)
        (getBinding().recyclerView.layoutManager as? LinearLayoutManager)
            ?.scrollToPositionWithOffset(index, 0)
    }

    /**
     * Called every second. When playback is paused it continues only while the initial scroll is
     * still pending, so a paused position can still be shown once.
     */
    private fun updatePlaybackPosition() {
        if (binding == null) return
        val controller = mediaBrowserConnection.currentMediaController() ?: return
        if (!PlaybackStateUtils.isPlaying(controller.playbackState) && !needsInitialScroll) return

        val position = controller.playbackState?.position ?: return
        val items = transcriptAdapter.filteredItems
        if (items.isEmpty()) return

        // Segment containing the position, otherwise the last segment already passed
        var index = -1
        var lastPassed = -1
        for ((i, item) in items.withIndex()) {
            if (position <= item.endMs && item.startMs <= position) {
                index = i
                break
            }
            if (position > item.endMs) lastPassed = i
        }
        if (index < 0) index = lastPassed
        if (index < 0) return

        transcriptAdapter.setSelectedIndex(index)

        // The initial jump ignores autoScrollEnabled and userScrolling; after that, following
        // playback requires auto-scroll on and no drag in progress.
        if (needsInitialScroll && position > 0) {
            needsInitialScroll = false
            (getBinding().recyclerView.layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(index, 0)
        } else if (autoScrollEnabled && !userScrolling) {
            (getBinding().recyclerView.layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(index, 0)
        }
    }

    /**
     * The query is trimmed and lower-cased, then applied only to the selected tab; with no tab
     * selected (position -1) nothing is filtered.
     */
    private fun applySearchQuery(queryText: String) {
        val query = queryText.trim().lowercase(Locale.ROOT)
        val tabPosition = getBinding().tabLayout.selectedTabPosition
        when (tabPosition) {
            0 -> {
                val hasChapters = filterList(chapterItems, query)
                // A section container stays visible only if it has items and at least one matches.
                getBinding().emptyLayout.visibility =
                    if (chapterItems.isNotEmpty() && hasChapters) View.VISIBLE else View.GONE
                val hasHighlights = filterList(highlightItems, query)
                getBinding().highlightsLayout.visibility =
                    if (highlightItems.isNotEmpty() && hasHighlights) View.VISIBLE else View.GONE
            }
            1 -> {
                transcriptAdapter.setQuery(query)
            }
        }
    }

    /**
     * Shows matching views and hides the rest by substring match, so "intro" matches
     * "introduction". An empty query shows everything and returns whether the list has any items.
     */
    private fun filterList(items: List<SearchableItem>, query: String): Boolean {
        var hasVisible = false
        for (item in items) {
            val match = query.isEmpty() || item.text.contains(query)
            item.view.visibility = if (match) View.VISIBLE else View.GONE
            if (match) hasVisible = true
        }
        return if (query.isEmpty()) {
            items.isNotEmpty()
        } else {
            hasVisible
        }
    }

    /**
     * The first connection picks one of three cases. If this episode is already loading or
     * playing, nothing happens. On a restored screen with other audio playing, favoriteButton is
     * offered. In every other case this episode starts, even if something else is playing.
     */
    private fun onMediaMetadataChanged(controller: MediaControllerCompat) {
        if (metadataProcessed) return
        metadataProcessed = true

        val mediaId = controller.metadata?.let { MediaMetadataMapper.toMediaId(it) }
        if (PlaybackStateUtils.isLoadingOrPlaying(controller.playbackState)
            && mediaId is MediaId.PodcastEpisodeId
            && mediaId.episodeId == episodeId) {
            return
        }
        if (isRestoredState && PlaybackStateUtils.isLoadingOrPlaying(controller.playbackState)) {
            getBinding().favoriteButton.visibility = View.VISIBLE
            return
        }

        playEpisode()
    }

    /**
     * Builds the tabs from extended info. Example: with a 3600 s duration, timestamps read
     * "01:02:03"; with 3599 s they read "02:03".
     */
    private fun showExtendedInfo(extendedInfo: APIResponse.APIExtendedInfo) {
        val showHours = durationSeconds >= 3600

        val chapters = extendedInfo.chapterBreakdown
        val highlights = extendedInfo.contentHighlights
        val transcript = extendedInfo.transcriptSegments

        // Despite the name, the summary tab counts as having content when either chapters or
        // highlights are present.
        val hasChapters = !chapters.isNullOrEmpty() || !highlights.isNullOrEmpty()
        val hasTranscript = !transcript.isNullOrEmpty()

        // With nothing to show, the tab layout and tab content stay hidden.
        if (!hasChapters && !hasTranscript) return

        getBinding().tabLayout.visibility = View.VISIBLE
        getBinding().tabContentLayout.visibility = View.VISIBLE

        if (!chapters.isNullOrEmpty()) {
            getBinding().emptyLayout.visibility = View.VISIBLE
            addChapterViews(chapters, showHours)
        }

        if (!highlights.isNullOrEmpty()) {
            getBinding().highlightsLayout.visibility = View.VISIBLE
            addHighlightViews(highlights, showHours)
        }

        if (!transcript.isNullOrEmpty()) {
            populateTranscript(transcript, showHours)
        }

        // Selecting tab 1 runs the tab listener, which swaps visibility and scrolls to the top,
        // and only afterwards does the sync scroll to playback. The else branch sets summary
        // visibility directly because the default tab produced no selection callback.
        if (showTranscriptOnOpen && hasTranscript) {
            // Switch to transcript tab and scroll to current position
            val tab = getBinding().tabLayout.getTabAt(1)
            tab?.select()
            syncTranscriptToPlayback()
        } else {
            getBinding().scrollView.visibility = View.VISIBLE
            getBinding().footerLayout.visibility = View.VISIBLE
            getBinding().recyclerView.visibility = View.GONE
        }
    }

    /**
     * Unlike updatePlaybackPosition, this neither requires playback to be running nor touches
     * needsInitialScroll, and it uses a smooth scroll.
     */
    private fun scrollTranscriptToPosition() {
        val controller = mediaBrowserConnection.currentMediaController() ?: return
        val position = controller.playbackState?.position ?: return
        val items = transcriptAdapter.filteredItems
        if (items.isEmpty()) return

        // Segment containing the position, otherwise the last segment already passed
        var index = -1
        var lastPassed = -1
        for ((i, item) in items.withIndex()) {
            if (position <= item.endMs && item.startMs <= position) {
                index = i
                break
            }
            if (position > item.endMs) lastPassed = i
        }
        if (index < 0) index = lastPassed
        if (index < 0) return

        transcriptAdapter.setSelectedIndex(index)
        getBinding().recyclerView.smoothScrollToPosition(index)
    }

    private fun postEllipsisCheck() {
        // Runs after layout, when the TextView's layout is available.
        getBinding().bitrateText.post { updateEllipsis() }
    }

    private fun updateEllipsis() {
        // Only the last line is checked for an ellipsis; if it was truncated, languageText is
        // shown and becomes the expand/collapse toggle.
        binding?.let {
            val layout = it.bitrateText.layout ?: return
            if (layout.getEllipsisCount(layout.lineCount - 1) > 0) {
                it.languageText.visibility = View.VISIBLE
                it.languageText.setOnClickListener { toggleDescriptionExpanded() }
            }
        }
    }

    private fun toggleDescriptionExpanded() {
        // A maxLines of 4 is treated as collapsed and any other value as expanded, so the toggle
        // alternates between 4 ellipsized lines and unlimited lines.
        if (getBinding().bitrateText.maxLines == 4) {
            getBinding().bitrateText.maxLines = Int.MAX_VALUE
            getBinding().bitrateText.ellipsize = null
            getBinding().languageText.setText(R.string.b)
        } else {
            getBinding().bitrateText.maxLines = 4
            getBinding().bitrateText.ellipsize = TextUtils.TruncateAt.END
            getBinding().languageText.setText(R.string.c)
        }
    }

    private fun onBackClicked() {
        findNavController().popBackStack()
    }

    private fun onPlayClicked() {
        playEpisode()
    }

    private fun onTranscriptSegmentClicked(startMs: Long) {
        analytics.track(AnalyticsEvent.ClickedTranscriptSegment)
        seekPlayer(startMs)
    }

    private fun seekPlayer(startMs: Long) {
        val controller = mediaBrowserConnection.currentMediaController() ?: return
        // Seeks first, then starts playback if it was not playing; without a connected controller
        // the click does nothing.
        controller.transportControls.seekTo(startMs)
        if (!PlaybackStateUtils.isPlaying(controller.playbackState)) {
            controller.transportControls.play()
        }
    }

    private fun playEpisode() {
        // Hidden before the checks below, so the button stays hidden even when no controller or
        // episode is available.
        getBinding().favoriteButton.visibility = View.GONE

        val controller = mediaBrowserConnection.currentMediaController() ?: return
        val episode = PodcastsRepository.getInstance().getLocalEpisode(episodeId, podcastId) ?: return

        // The extras tag the play request with the screen it came from.
        val extras = bundleOf("tordato.STATISTICS" to "EPISODE_DETAIL")
        controller.transportControls.playFromMediaId(episode.mediaID, extras)
        StartupTasks.runStartupTasks(true, true, false)
        analytics.track(AnalyticsEvent.PlayedFromEpisodeTranscription)
    }

    /**
     * Fractional seconds are truncated: 3725.9 becomes "01:02:05", or "02:05" without hours, where
     * the hour is dropped.
     */
    private fun formatSeconds(totalSeconds: Double, showHours: Boolean): String {
        val totalLong = totalSeconds.toLong()
        val h = totalLong / 3600
        val m = (totalLong % 3600) / 60
        val s = totalLong % 60
        return if (showHours) {
            "%02d:%02d:%02d".format(Locale.US, h, m, s)
        } else {
            "%02d:%02d".format(Locale.US, m, s)
        }
    }

    /**
     * Reformats an "H:M:S" string with zero padding, so "1:2:3" becomes "01:02:03", or "02:03"
     * without hours. Any other shape is returned unchanged, and a part that is not a number
     * becomes 0.
     */
    private fun formatTimestamp(timestamp: String, showHours: Boolean): String {
        val parts = timestamp.split(":")
        if (parts.size != 3) return timestamp
        val h = parts[0].toIntOrNull() ?: 0
        val m = parts[1].toIntOrNull() ?: 0
        val s = parts[2].toIntOrNull() ?: 0
        return if (showHours) {
            "%02d:%02d:%02d".format(Locale.US, h, m, s)
        } else {
            "%02d:%02d".format(Locale.US, m, s)
        }
    }

    /**
     * Converts timestamps to milliseconds: "1:02:03" gives 3723000 and "2:30" gives 150000. Any
     * other shape gives 0, so a click on that row seeks to the start.
     */
    private fun parseTimestampMs(timestamp: String): Long {
        val parts = timestamp.split(":")
        return when (parts.size) {
            3 -> {
                val h = parts[0].toLongOrNull() ?: 0
                val m = parts[1].toLongOrNull() ?: 0
                val s = parts[2].toLongOrNull() ?: 0
                (h * 3600 + m * 60 + s) * 1000
            }
            2 -> {
                val m = parts[0].toLongOrNull() ?: 0
                val s = parts[1].toLongOrNull() ?: 0
                (m * 60 + s) * 1000
            }
            else -> 0L
        }
    }
}
