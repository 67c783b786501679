/*
 * Runs one video playback test: it validates the config, resolves the asset host with a fallback
 * timer, loads a player, then follows player events until completion, error, timeout or cancel.
 * Impl is both the suite and the player's listener, so control comes back through onPlayerEvent,
 * which records each event in testData.playerEvents and dispatches to handlers that drive four
 * timers and notify the listener. These handlers share and write testData, testSuiteParams,
 * videoPlayer, the timers, the finished flag and the events list. Completion, errors, timeouts and
 * cancel run finalizeMetrics over the recorded events, then build a VideoTestResult from testData
 * and the suite events.
 */
package com.obrazo.sdk.speedtestvideo

import com.obrazo.sdk.speedtestvideo.config.AssetUrl
import com.obrazo.sdk.speedtestvideo.config.ConfigValidator
import com.obrazo.sdk.speedtestvideo.config.VideoTestConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * start begins the test asynchronously; cancel ends it and returns the result built at that
 * moment.
 */
interface VideoTestSuite {

    fun start()
    fun cancel(isUserCancelled: Boolean) : VideoTestResult;

    interface Factory {
        fun create(videoTestSuiteListener: VideoTestSuiteListener, videoTestSuiteOptions: Options) : VideoTestSuite
    }

    /**
     * limitAdaptiveVideoResolutionToViewSize is passed straight to loadPlaylist; the selector is
     * queried by selectAssetUrl.
     */
    data class Options(val config: VideoTestConfig,
                       val testSuiteAssetUrlSelector: TestSuiteAssetUrlSelector,
                       val limitAdaptiveVideoResolutionToViewSize: Boolean)

    /**
     * Collaborators have defaults, so they can be replaced when constructed. videoStageScope
     * carries the DNS lookup and colo fetch, and it is cancelled by finish, onPlayerComplete,
     * onError and the DNS fallback timer.
     */
    class Impl(private val videoPlayerResourceManager: VideoPlayerResourceManager,
               val videoTestSuiteListener: VideoTestSuiteListener,
               val videoTestSuiteOptions: Options,
               var configValidator: ConfigValidator = ConfigValidator.Impl(),
               val videoUrlDnsResolver: VideoUrlDnsResolver = VideoUrlDnsResolver.Impl(),
               var videoUrlHeaderFetcher: VideoUrlHeaderFetcher = VideoUrlHeaderFetcher.Impl(),
               private var videoStageScope: CoroutineScope = MainScope()
    ): VideoTestSuite, VideoPlayerListener {

        /**
         * Set by onConfigReady, so every method that reads it requires start to have validated the
         * config first.
         */
        lateinit var testSuiteParams: TestSuiteParams
        /**
         * Created in beginTest; until then it is null, which is why handlers reach it through ?.
         */
        var testData: VideoTestData? = null
        /**
         * Assigned only when loadPlaylist succeeds; finish calls stop on it.
         */
        lateinit var videoPlayer: VideoPlayer
        /**
         * Whole seconds from durationMs, used as the divisor for progress.
         */
        private var totalSeconds: Long = 0
        var loadingTimer: SimpleTimer? = null
        var startTimer: SimpleTimer? = null
        /**
         * Counts down durationMs of playback time; it is created at first frame and paused during
         * stalls.
         */
        private var firstFrameTimer: Timer? = null
        /**
         * Shared stall budget; it is created on the first stall and paused and resumed after that,
         * never recreated until cancelTimers clears it.
         */
        private var stallTimer: Timer? = null
        /**
         * Set only by finish; it blocks onPlayerComplete and keeps a late PlayerComplete out of
         * playerEvents.
         */
        private var finished = false
        private val logger = Logger("VideoTestSuite.kt")

        /**
         * Moves CONFIGURING → TESTING in onConfigReady and → COMPLETE in onPlayerComplete; finish
         * leaves it unchanged, so a cancelled or failed result reports TESTING.
         */
        private var state: VideoTestState = VideoTestState.CONFIGURING
        /**
         * Suite-level events with their timestamps; buildResult copies them into testSuiteEvents.
         */
        private var events: MutableList<Pair<Long, VideoTestSuiteListenerEvent>> = mutableListOf()

        /**
         * SuiteStart is sent before validation, so a listener sees it even when the config is
         * rejected.
         */
        override fun start() {
            runOnUiThread {
                videoTestSuiteListener.onSuiteEvent(VideoTestSuiteListenerEvent.Update.SuiteStart)

                // A rejected config only reports an error without a result; no test data or timers
                // exist yet.
                when (val res = configValidator.validate(videoTestSuiteOptions.config)) {
                    is Result.Failure -> reportError(res.error)
                    is Result.Success -> onConfigReady(res.value)
                }
            }
        }

        /**
         * Races DNS resolution against a 6000 ms timer; whichever finishes first calls loadAsset,
         * and the other is stopped.
         */
        private fun beginTest() {

            val selectedAssetUrl = selectAssetUrl()

            //capture start time for DNS
            testData = VideoTestData(selectedAssetUrl).apply {
                // Baseline for dnsLookupTimeMs, which loadAsset computes on either path.
                dnsLookupStartTimeMs = now()
            }

            // If DNS has not answered in 6000 ms, the scope is cancelled to stop the pending
            // lookup and the asset loads with hostAddress left unset.
            startTimer =
                createSimpleTimer(6000) {
                    // skip DNS Query and go straight to CDN
                    videoStageScope.cancel()
                    loadAsset(selectedAssetUrl)
                }
            videoStageScope.launch {
                videoUrlDnsResolver.resolveHost(selectedAssetUrl.url) { inetAddress ->
                    // only continue if the fallback timer has not already fired
                    startTimer?.let { timer ->
                        if (timer.state != SimpleTimer.State.Cancelled) {
                            // Cancelling the timer keeps its fallback from calling loadAsset a
                            // second time; after cancelTimers has nulled startTimer, this callback
                            // does nothing.
                            timer.cancel()
                            testData?.hostAddress = inetAddress
                            loadAsset(selectedAssetUrl)
                        }
                    }
                }
            }

        }

        /**
         * Asks the selector repeatedly and keeps the first candidate found in
         * testSuiteParams.assetUrls; candidates outside that list are discarded.
         */
        fun selectAssetUrl(): AssetUrl {
            // pick an asset URL that is part of the test params
            var selectedAssetUrl: AssetUrl? = null

            do {
                val candidate = videoTestSuiteOptions.testSuiteAssetUrlSelector.selectAssetUrl(testSuiteParams);
                if (testSuiteParams.assetUrls.contains(candidate)) {
                    selectedAssetUrl = candidate
                }
            } while (selectedAssetUrl == null)

            return selectedAssetUrl
        }

        override fun cancel(isUserCancelled: Boolean) : VideoTestResult  {
            // Uses the current time as both the cancel event time and the end time.
            return finish(now(), isUserCancelled)
        }

        /**
         * The order matters: the scope and timers stop before the player so no timer or coroutine
         * fires into a torn-down test, and endTime is written before finalizeMetrics and
         * buildResult read testData.
         */
        private fun finish(eventTimestamp: Long, isUserCancelled: Boolean) : VideoTestResult {
            if (isUserCancelled) {
                // Added straight to playerEvents; calcBitrateAggregates2 filters it out, so it
                // shows up only in the raw event list.
                testData?.playerEvents?.add(Pair(eventTimestamp, VideoPlayerListenerEvent.PlayerCancel))
            }

            videoStageScope.cancel();
            // Set before the player stops, so a PlayerComplete the player sends while stopping is
            // neither recorded nor handled.
            finished = true
            cancelTimers()
            videoPlayer.stop()
            releaseResources()
            testData?.endTime = eventTimestamp;
            finalizeMetrics()

            this.logger.debug("VideoTestSuite canceled!")
            return buildResult()
        }

        /**
         * Playing again stops charging the stall budget and resumes the playback countdown.
         */
        private fun onPlayerResume(eventTimestamp: Long) {
            stallTimer?.pause()
            firstFrameTimer?.resume()
            val suiteEvent = VideoTestSuiteListenerEvent.Update.SuitePlayerResume
            events.add(Pair(eventTimestamp, suiteEvent))
            videoTestSuiteListener.onSuiteEvent(suiteEvent)
        }

        private fun onPlayerStall(eventTimestamp: Long) {
            firstFrameTimer?.pause()
            if (stallTimer == null) {
                // The stall budget is the slack left over from playback, e.g. timeoutMs 40000 with
                // durationMs 30000 allows 10000 ms of stalling in total across all stalls before a
                // PLAYBACK timeout.
                val maxStallTime = testSuiteParams.timeoutMs - testSuiteParams.durationMs
                stallTimer = Timer(maxStallTime) {
                    onTimeout(now(), Timeout.PLAYBACK, maxStallTime)
                }
            } else {
                stallTimer?.resume()
            }

            val suiteEvent = VideoTestSuiteListenerEvent.Update.SuitePlayerStall
            events.add(Pair(eventTimestamp, suiteEvent))
            videoTestSuiteListener.onSuiteEvent(suiteEvent)
        }

        private fun onPlayerTime(
            eventTimestamp: Long,
            playerOnTime: VideoPlayerListenerEvent.PlayerOnTime
        ) {
            // Clamped fraction of the run: with totalSeconds 30, position 15 gives 0.5, and any
            // position past 30 gives 1.
            var progress = (playerOnTime.position / totalSeconds).coerceIn(0.0f, 1.0f)
            val suiteEvent = VideoTestSuiteListenerEvent.Update.SuiteOnTestProgress(progress)
            events.add(Pair(eventTimestamp, suiteEvent))
            videoTestSuiteListener.onSuiteEvent(suiteEvent)
        }

        /**
         * Ends the test normally with the player's own meanBitrate; unlike finish, it does not
         * cancel timers or stop the player here.
         */
        private fun onPlayerComplete(eventTimestamp: Long, playerComplete: VideoPlayerListenerEvent.PlayerComplete) {
            if (finished) {
                return
            }

            // Stops a colo fetch that may still be running before the metrics are computed.
            videoStageScope.cancel()

            testData?.meanBitrate = playerComplete.meanBitrate
            // endTime must be set before finalizeMetrics, which derives the summary from testData.
            testData?.endTime = eventTimestamp

            finalizeMetrics()

            testData?.let {
                if (logger.isDebugEnabled) {
                    logger.debug("Start bitrate: ${it.startBitrate}")
                    logger.debug("End bitrate: ${it.endBitrate}")
                    logger.debug("Rendition shifts: ${it.renditionShifts}")
                    logger.debug("Final avg bitrate: ${it.meanBitrate}")
                    logger.debug("Time to first frame (ms): ${it.timeToFirstFrame}")
                    logger.debug("Elapsed time (ms): ${it.elapsedTime}")
                }
            }

            releaseResources()

            // Appended before buildResult, so it is included in testSuiteEvents; the SuiteComplete
            // event itself is not.
            events.add(Pair(eventTimestamp, VideoTestSuiteListenerEvent.Update.SuitePlayerComplete))
            // Set before buildResult so that the result reports COMPLETE.
            state = VideoTestState.COMPLETE
            if (logger.isDebugEnabled) {
                logger.debug("Suite complete, result: $testData")
            }

            val result = buildResult()
            val suiteEvent = VideoTestSuiteListenerEvent.SuiteComplete(result)
            videoTestSuiteListener.onSuiteEvent(suiteEvent)
        }

        /**
         * The first frame ends the loading phase and starts measuring durationMs of actual
         * playback.
         */
        private fun onFirstFrame(
            eventTimestamp: Long,
            playerFirstFrame: VideoPlayerListenerEvent.PlayerFirstFrame
        ) {
            loadingTimer?.cancel()
            // When playback time runs out, the timers are cleared and the player is stopped; the
            // handler does not finish the suite itself.
            firstFrameTimer = Timer(testSuiteParams.durationMs) {
                cancelTimers()
                videoPlayer.stop()
            }

            testData?.let {
                it.firstFrame = eventTimestamp
                // startTime is stamped in loadAsset just before play, so startTime 1000 and a
                // frame at 1750 give 750 ms.
                it.timeToFirstFrame = eventTimestamp - it.startTime
                // These player dimensions are what calcMaxRendition compares rendition resolutions
                // against.
                it.playerResolutionHeight = playerFirstFrame.playerHeight
                it.playerResolutionWidth = playerFirstFrame.playerWidth
            }

            val suiteEvent = VideoTestSuiteListenerEvent.Update.SuiteFirstFrame
            events.add(Pair(eventTimestamp, suiteEvent))
            videoTestSuiteListener.onSuiteEvent(suiteEvent)
        }

        private fun onError(eventTimestamp: Long, error: VideoTestError) {
            videoStageScope.cancel()

            // finish builds the result before the error event is appended, so that result's
            // testSuiteEvents does not include this error.
            val result = finish(eventTimestamp, false)
            val suiteEvent = VideoTestSuiteListenerEvent.SuiteError(error, result)
            events.add(Pair(eventTimestamp, suiteEvent))
            videoTestSuiteListener.onSuiteEvent(suiteEvent)
        }

        private fun onTimeout(eventTimestamp: Long, timeoutType: Timeout, excessTimeMs: Long) {
            // Marks which phase timed out, and the matching error follows.
            testData?.timeout = timeoutType

            val error = when (timeoutType) {
                // excessTimeMs is the configured budget that ran out, not a measured overrun.
                Timeout.LOADING -> VideoTestError.VideoPlayerLoadTimeout(
                    excessTimeMs,
                    "VideoPlayer took longer than $excessTimeMs ms to show first frame."
                )
                Timeout.PLAYBACK -> VideoTestError.VideoPlayerStallTimeout(
                    excessTimeMs,
                    "VideoPlayer took longer than $excessTimeMs ms to resume video."
                )
            }

            onError(eventTimestamp, error)
        }

        /**
         * Used only for config failures, so no result is attached and nothing is added to events.
         */
        private fun reportError(error: VideoTestError) {
            val suiteEvent = VideoTestSuiteListenerEvent.SuiteError(error)
            videoTestSuiteListener.onSuiteEvent(suiteEvent)
        }

        /**
         * Charges one interval to the current rendition's total, but only after the first frame
         * and once a rendition is known (0 means none yet). Example: rendition 1600 with
         * lastTimestamp 5500 and eventTimestamp 8500 adds 3000 to renditionTimeTotals[1600] and
         * returns 3000.
         */
        private fun accumulateRenditionTime(firstFrameOccurred: Boolean, testData: VideoTestData, eventTimestamp: Long, lastTimestamp: Long, rendition: Int): Long {
            var timeOnRendition = 0L
            if (firstFrameOccurred && rendition != 0) {
                timeOnRendition = eventTimestamp - lastTimestamp
                testData.renditionTimeTotals[rendition] = (testData.renditionTimeTotals[rendition] ?: 0L) + timeOnRendition
            }
            return timeOnRendition
        }

        private fun loadAsset(selectedAssetUrl: AssetUrl) {
            // beginTest always creates testData before either path can reach this point.
            val testData = testData!!
            // On the fallback path this comes out at about 6000 ms.
            testData.dnsLookupTimeMs = now() - testData.dnsLookupStartTimeMs

            // Asynchronous; the callback receives either a ready player or a VideoTestError.
            videoPlayerResourceManager.loadPlaylist(selectedAssetUrl.url, testSuiteParams.video.renditions, videoTestSuiteOptions.limitAdaptiveVideoResolutionToViewSize) { creationResult ->
                creationResult.onSuccess { videoPlayer ->
                    this.videoPlayer = videoPlayer

                    // From here on, player events arrive in onPlayerEvent.
                    this.videoPlayer.setListener(this)
                    // The colo code is fetched alongside playback and written into testData
                    // whenever it comes back.
                    videoStageScope.launch {
                        val coloCode = videoUrlHeaderFetcher.fetchColo(selectedAssetUrl.url)
                        testData.colo = coloCode
                    }

                    // discard events recorded before playback starts
                    testData.playerEvents.clear()

                    videoTestSuiteListener.onSuiteEvent(VideoTestSuiteListenerEvent.Update.SuitePlaybackStart(selectedAssetUrl))

                    // Baseline for timeToFirstFrame and for the first interval in
                    // calcBitrateAggregates2.
                    testData.startTime = now()
                    videoPlayer.play()
                    // Limits the wait for a first frame; onFirstFrame cancels it, and if it fires
                    // the suite ends with a LOADING timeout.
                    loadingTimer =
                        createSimpleTimer(testSuiteParams.startTimeoutMs) {
                            onTimeout(now(), Timeout.LOADING, testSuiteParams.startTimeoutMs)
                        }
                }
                    .onFailure { videoTestError ->
                        val result = buildResult()
                        // No player exists here, so the result carries state TESTING and whatever
                        // testData already holds.
                        videoTestSuiteListener.onSuiteEvent(VideoTestSuiteListenerEvent.SuiteError(videoTestError, result))
                    }
            }
        }

        override fun onPlayerEvent(event: VideoPlayerListenerEvent) {
            // Takes one timestamp per event, shared by the recorded copy and the handler.
            val eventTime = now()

            testData?.let {
                // a PlayerComplete arriving after the suite has finished is not recorded
                if (event !is VideoPlayerListenerEvent.PlayerComplete || !finished) {
                    it.playerEvents.add(Pair(eventTime, event))
                }
            }

            // PreplayBuffer, RenditionChange and Cancel are only recorded; rendition changes are
            // used later by calcBitrateAggregates2.
            when (event) {
                VideoPlayerListenerEvent.PlayerPlay -> onPlayerResume(eventTime)
                VideoPlayerListenerEvent.PlayerStall -> onPlayerStall(eventTime)
                VideoPlayerListenerEvent.PlayerPreplayBuffer -> {}
                is VideoPlayerListenerEvent.PlayerFirstFrame -> onFirstFrame(eventTime, event)
                is VideoPlayerListenerEvent.PlayerRenditionChange -> {}
                is VideoPlayerListenerEvent.PlayerComplete -> onPlayerComplete(eventTime, event)
                is VideoPlayerListenerEvent.PlayerOnTime -> onPlayerTime(eventTime, event)
                VideoPlayerListenerEvent.PlayerCancel -> {}
                is VideoPlayerListenerEvent.PlayerError -> onError(eventTime, event.error)
            }
        }

        private fun onConfigReady(config: VideoTestConfig) {
            testSuiteParams = toTestSuiteParams(config)
            // Integer division: durationMs 30500 gives 30.
            totalSeconds = (testSuiteParams.durationMs / 1000)
            state = VideoTestState.TESTING
            runOnUiThread {

                beginTest()
            }
        }
        /**
         * Replays the recorded events to split the time after startTime between stalls and
         * renditions. Example: change to 800 at 100, first frame at 500, change to 1600 at 3500,
         * stall at 5500, play at 6500, complete at 9500 gives 800→3000 ms, 1600→5000 ms, stallTime
         * 1000, two shifts, start 800, max 1600 and end 1600. The time before the first frame is
         * not charged to any rendition.
         */
        private fun calcBitrateAggregates2() {
            testData?.let { data ->
                val interestingEvents = data.playerEvents.filter { e ->
                    val event = e.second
                    when (event) {
                        is VideoPlayerListenerEvent.PlayerRenditionChange,
                        is VideoPlayerListenerEvent.PlayerPlay,
                        is VideoPlayerListenerEvent.PlayerStall,
                        is VideoPlayerListenerEvent.PlayerComplete,
                        is VideoPlayerListenerEvent.PlayerFirstFrame -> true

                        else -> false
                    }
                }

                // walk the playback events, attributing elapsed time to the current rendition or to stalls
                var lastTimestamp = data.startTime
                var firstFrameOccurred = false
                var totalRenditionTime = 0L
                var stallTime = 0L
                var currentRendition = 0
                var startRendition = 0
                var maxRendition = 0
                var stalled = false
                var renditionShifts = 0

                for ((eventTimestamp, playerEvent) in interestingEvents) {
                    when (playerEvent) {
                        is VideoPlayerListenerEvent.PlayerFirstFrame -> {
                            firstFrameOccurred = true
                            // If no rendition change has arrived yet, this stays 0, and the first
                            // later change fills it in.
                            startRendition = currentRendition
                            maxRendition = startRendition
                        }
                        is VideoPlayerListenerEvent.PlayerRenditionChange -> {
                            // Changes before the first frame are counted as shifts too.
                            renditionShifts++
                            if (stalled) {
                                // A change during a stall closes a stalled interval, so that
                                // interval goes to stallTime and not to a rendition.
                                stallTime += eventTimestamp - lastTimestamp
                            } else {
                                totalRenditionTime += accumulateRenditionTime(firstFrameOccurred, data, eventTimestamp, lastTimestamp, currentRendition)
                            }
                            if (firstFrameOccurred) {
                                // The bitrate is tracked only after the first frame, so renditions
                                // reached only before playback do not raise the maximum.
                                maxRendition = maxOf(maxRendition, playerEvent.bitrate)
                                startRendition = if (startRendition == 0) playerEvent.bitrate else startRendition
                            }
                            currentRendition = playerEvent.bitrate
                        }
                        is VideoPlayerListenerEvent.PlayerPlay -> {
                            if (stalled) {
                                stallTime += eventTimestamp - lastTimestamp
                            }
                            stalled = false
                        }
                        is VideoPlayerListenerEvent.PlayerStall -> {
                            // A stall closes the current rendition's interval; the time until the
                            // next event counts as stall.
                            totalRenditionTime += accumulateRenditionTime(firstFrameOccurred, data, eventTimestamp, lastTimestamp, currentRendition)
                            stalled = true
                        }
                        is VideoPlayerListenerEvent.PlayerComplete -> {
                            if (stalled) {
                                stallTime += eventTimestamp - lastTimestamp
                            } else {
                                totalRenditionTime += accumulateRenditionTime(firstFrameOccurred, data, eventTimestamp, lastTimestamp, currentRendition)
                            }
                        }
                        else -> break
                    }
                    // Each event starts the next interval, whatever its type.
                    lastTimestamp = eventTimestamp
                }

                // The summary fields are written only when at least one change occurred after
                // playback began; otherwise they keep their earlier values. The
                // renditionTimeTotals entries still hold whatever was accumulated.
                if (renditionShifts != 0 && firstFrameOccurred) {

                    val renditionTotals = data.renditionTimeTotals.toList()
                    // Picks the rendition with the most accumulated time, with ties going to the
                    // higher bitrate; it is null only if no time was accumulated.
                    val mostCommonRendition: Pair<Int, Long>? = renditionTotals.maxWithOrNull(RenditionComparator)

                    data.renditionShifts = renditionShifts
                    data.stallTime = stallTime

                    data.startBitrate = startRendition
                    data.endBitrate = currentRendition
                    data.maximumRenditionBitrate = maxRendition

                    val video = testSuiteParams.video
                    data.startRendition = video.urlForBitrate(data.startBitrate)
                    data.endRendition = video.urlForBitrate(data.endBitrate)
                    data.maximumRendition = video.urlForBitrate(maxRendition)
                    if (mostCommonRendition != null) {
                        data.mostCommonRendition = video.urlForBitrate(mostCommonRendition.first)
                        data.mostCommonRenditionBitrate = mostCommonRendition.first
                    } else {
                        data.mostCommonRendition = "Unknown"
                        data.mostCommonRenditionBitrate = -1
                    }

                    // firstFrameOccurred means onFirstFrame set firstFrame, so updateStallTime has
                    // already filled elapsedTime.
                    val elapsedTime = data.elapsedTime!!.toDouble()
                    val stalledTime = data.stallTime.toDouble()
                    // Stall against non-stall time, and stall as a share of elapsed time: elapsed
                    // 10000 with stall 1000 gives a ratio of about 0.111 and a percentage of 10.
                    data.stallRatio = (stalledTime / (elapsedTime - stalledTime)).toFloat()
                    data.stallPercentage = (stalledTime / elapsedTime * 100).toFloat()

                    // Guards the division below when no rendition time accrued.
                    if (totalRenditionTime > 0L) {
                        val weightedBitrateSum = renditionTotals.sumOf { (bitrate, time) -> bitrate.toLong() * time }
                        // Time-weighted mean, truncated: (800×3000 + 1600×5000) / 8000 = 1300.
                        data.meanIndicatedBitrate = (weightedBitrateSum / totalRenditionTime).toInt()
                    }


                    if (logger.isDebugEnabled) {
                        logger.debug("calcBitrateAggregates() Summary");
                        logger.debug("Playtime Events: $interestingEvents")
                        logger.debug("Rendition time totals (ms): ${data.renditionTimeTotals}");
                        logger.debug("The video stalled time (ms): ${data.stallTime}");
                        logger.debug("Stall ratio: ${data.stallRatio}");
                        logger.debug("Buffer percentage: ${data.stallPercentage}")
                        logger.debug("MeanIndicatedBitrate: ${data.meanIndicatedBitrate}")
                    }
                } else {
                    logger.debug("Stage had no rendition shifts or did not reach firstFrame")
                }
            }
        }

        /**
         * Computes elapsedTime as testDuration minus firstFrame, and only once a first frame has
         * been seen.
         */
        private fun updateStallTime() {
            testData?.let { data ->
                if (data.firstFrame != null) {
                    data.elapsedTime = data.testDuration - data.firstFrame!!
                }
            }
        }

        /**
         * Expected max bitrate is that of the last rendition, in list order, whose resolution fits
         * inside the player; if none fits, the lowest bitrate is used. Example: player 1280×720
         * with 640×360@800, 1280×720@1600 and 1920×1080@3000 gives 1600, and a 320×180 player
         * gives 800.
         */
        private fun calcMaxRendition() {
            val renditions = testSuiteParams.video.renditions
            // Requires a non-empty renditions list.
            val minimumRenditionBitrate = renditions.minByOrNull { it.bitrate }!!.bitrate

            testData?.let {
                val playerHeight = it.playerResolutionHeight
                val playerWidth = it.playerResolutionWidth
                // player height and width are of the player not the video stream
                it.expectedMaxRenditionBitrate = renditions
                    .lastOrNull { rendition ->
                        rendition.resolution.width <= playerWidth && rendition.resolution.height <= playerHeight
                    }?.bitrate ?: minimumRenditionBitrate

                if (logger.isDebugEnabled) {
                    val expectedMaxRendition = renditions.firstOrNull { rendition -> rendition.bitrate == it.expectedMaxRenditionBitrate }
                    logger.debug("Max rendition expected: ${it.expectedMaxRenditionBitrate} (${expectedMaxRendition}p)")
                }
            }
            if (testData == null) {
                if (logger.isDebugEnabled) {
                    logger.debug("could not get video test data, skipping max rendition bitrate calculation")
                }
            }
        }

        /**
         * Nulling the timers after cancelling them means a later stall creates a fresh budget and
         * the DNS callback sees no startTimer.
         */
        private fun cancelTimers() {
            startTimer?.cancel()
            loadingTimer?.cancel()
            firstFrameTimer?.cancel()
            stallTimer?.cancel()

            startTimer = null
            loadingTimer = null
            firstFrameTimer = null
            stallTimer = null
        }

        private fun releaseResources() {
            this.videoPlayerResourceManager.stop()
        }

        /**
         * Builds Impl with the default validator, resolver, header fetcher and MainScope.
         */
        class Factory( private val videoPlayerResourceManager: VideoPlayerResourceManager) : VideoTestSuite.Factory {
            override fun create(videoTestSuiteListener: VideoTestSuiteListener, videoTestSuiteOptions: Options) : VideoTestSuite {
                return VideoTestSuite.Impl(videoPlayerResourceManager, videoTestSuiteListener, videoTestSuiteOptions)
            }
        }

        /**
         * Each SuiteError in the snapshot is rebuilt with a null result, so a result never nests
         * other results.
         */
        private fun buildResult() : VideoTestResult{
            val record = testData;
            if (record != null) {
                record.testSuiteEvents = events.map { v -> Pair(v.first, when( v.second ) {
                    is VideoTestSuiteListenerEvent.SuiteError -> VideoTestSuiteListenerEvent.SuiteError( (v.second as VideoTestSuiteListenerEvent.SuiteError).error, null)
                    else  -> v.second
                })}.toMutableList()

            }
            // When there is no record, the rendition falls back to "Unknown" and the stall
            // percentage to 100.
            var rendition = record?.mostCommonRendition ?: "Unknown"

            return  VideoTestResult(
                state,
                rendition,
                record?.stallPercentage ?: 100f,
                record  );
        }

        /**
         * The order matters: updateStallTime fills elapsedTime, which calcBitrateAggregates2
         * reads, and calcMaxRendition uses the player size stored at first frame.
         */
        private fun finalizeMetrics() {
            updateStallTime()
            calcBitrateAggregates2()
            calcMaxRendition()
        }
    }

}
