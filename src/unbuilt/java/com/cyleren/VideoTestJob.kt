/*
 * Runs one video playback measurement as a BaseTask and reports its outcome. startTest picks a
 * configured video by weight, builds its test config, URL resolvers and a VideoPlayer, and
 * resolves the playable resource. It then either reports a preflight error or starts the player's
 * helper threads, timeouts and player thread, and finally blocks on a latch. stopTest stops the
 * player, reports, and releases that latch, after which startTest finishes the task and reports
 * again. reportResult detaches the player's listeners and sends either an error built from
 * errorReason or a Success built from lastResult to resultListener.
 */
package com.cyleren

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.os.SystemClock
import java.util.Locale
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal class VideoTestJob(
    private val testFactory: TestFactory,
    private val videoMeasurementResultMapper: VideoMeasurementResultMapper,
    private val dateTimeRepository: DateTimeRepository,
    private val sharedJobDataRepository: SharedJobDataRepository,
    private val deviceSdk: SdkVersionInfo,
    private val networkGenerationChecker: NetworkGenerationChecker,
    private val media3VersionChecker: Media3VersionChecker,
    private val remoteUrlResponseMapper: RemoteUrlResponseMapper,
    private val liveVideoCheckerFactory: LiveVideoCheckerFactory,
    private val stateMapper: StateMapper?,
    private val networkDetector: NetworkDetector,
    private val crashReporter: CrashReporter,
    private val mVP: Boolean,
    private val dependenciesChecker: DependenciesChecker,
    jobIdFactory: JobIdFactory,
    serviceStateDetector: ServiceStateDetector,
    eventRecorder: EventRecorder,
    continuousNetworkDetector: ContinuousNetworkDetector,
    connectionRepository: ConnectionRepository,
    taskName: String,
) : BaseTask(
    jobIdFactory,
    eventRecorder,
    dateTimeRepository,
    continuousNetworkDetector,
    serviceStateDetector,
    connectionRepository,
    TimeUnit.MILLISECONDS,
    taskName
)
{

    /**
     * Created once per job with the task name and attached to the player in startTest;
     * reportResult detaches it again.
     */
    private val stateListener = StateListener(this, taskName)

    /**
     * Set in startTest; stopTest and reportResult reach the player through it, and both tolerate
     * it still being null.
     */
    var videoTest: VideoTest? = null
    /**
     * Read by reportResult but never assigned in this class; while it is null, reportResult takes
     * the error path.
     */
    var lastResult: CachedBid? = null
    /**
     * Count of one: startTest blocks on it after launching playback, and only stopTest counts it
     * down.
     */
    private val testFinishedLatch = CountDownLatch(1)
    /**
     * Sent to onError when no result exists; stays "unknown" unless something outside this class
     * assigns it.
     */
    var errorReason = "unknown"

    override val taskType = "VIDEO"

    override fun startTest(id: Long, dataEndpoint: String, isManual: Boolean) {
        super.startTest(id, dataEndpoint, isManual)
        val videoConfig = task().config.videoConfig

        // Picks one configured video by its weight out of 100
        val videoItems = videoConfig.videoItems
        // Draws a value from 1 to 100. With weights 30 and 70, values 1–30 select index 0 and
        // values 31–100 select index 1, because each item owns the range lowerBound+1 to
        // lowerBound+weight.
        val randomValue = Random().nextInt(100) + 1
        var lowerBound = 0
        var selectedIndex = 0
        while (true) {
            if (selectedIndex >= videoItems.size) {
                selectedIndex = -1
                break
            }
            val weight = videoItems[selectedIndex].probability
            if (randomValue > lowerBound && randomValue <= weight + lowerBound) {
                break
            }
            lowerBound += weight
            selectedIndex++
        }
        val item = videoItems[selectedIndex]
        val testLength = videoConfig.testLength
        val quality = item.quality
        val resource = item.resource
        val videoType = item.videoType
        val samplingPercent = item.samplingPercent
        val testConfig = VideoTestConfig(
            item.probability,
            item.platformName,
            resource,
            quality,
            videoConfig.testLength,
            videoConfig.globalTimeout,
            videoConfig.initialisationTimeout,
            videoConfig.bufferingTimeout,
            videoConfig.seekingTimeout,
            videoConfig.videoInfoRequestTimeout,
            videoConfig.trafficStatsInterval,
            videoConfig.sourceType,
            videoType,
            samplingPercent,
            videoConfig.reportTrafficStats
        )

        // Matches case-insensitively by upper-casing with a fixed locale. The branches are checked
        // in order, so a name containing two platform keys gets the earlier one.
        val platformName = item.platformName.uppercase(Locale.US)
        val platform = when {
            platformName.contains(VideoPlatform.YOUTUBE.key) -> VideoPlatform.YOUTUBE
            platformName.contains(VideoPlatform.FACEBOOK.key) -> VideoPlatform.FACEBOOK
            platformName.contains(VideoPlatform.NETFLIX.key) -> VideoPlatform.NETFLIX
            platformName.contains(VideoPlatform.CLOUDFRONT.key) -> VideoPlatform.CLOUDFRONT
            platformName.contains(VideoPlatform.CLOUDFLARE.key) -> VideoPlatform.CLOUDFLARE
            platformName.contains(VideoPlatform.GOOGLECLOUD.key) -> VideoPlatform.GOOGLECLOUD
            platformName.contains(VideoPlatform.AKAMAI.key) -> VideoPlatform.AKAMAI
            platformName.contains(VideoPlatform.TWITCH.key) -> VideoPlatform.TWITCH
            else -> VideoPlatform.UNKNOWN
        }

        // Each format contains a %s placeholder for the resource. Twitch's "%s" passes the
        // resource through unchanged, and platforms mapped to null later fall back to using the
        // resource directly.
        val urlFormat: String? = when (platform) {
            VideoPlatform.YOUTUBE -> videoConfig.youtubeUrlFormat
            VideoPlatform.FACEBOOK -> "https://www.facebook.com/facebook/videos/%s"
            VideoPlatform.TWITCH -> "%s"
            else -> null
        }

        val resolverFactory = testFactory.resolverFactory
        val urlResolver: VideoUrlResolver? = when (platform) {
            VideoPlatform.YOUTUBE -> {
                val requestHeaders: RequestHeaders =
                    if (videoConfig.sourceType != 4) RequestHeaders() else CustomRequestHeaders(videoConfig.userAgent)
                // Source type 4 selects the page resolver, which also needs the signature pattern
                // and player path. Source type 5 selects the client resolver, and all other values
                // use the plain YouTube resolver.
                when (videoConfig.sourceType) {
                    4 -> YoutubePageUrlResolver(
                        resolverFactory.networkDetector,
                        resolverFactory.httpClient,
                        quality,
                        videoType,
                        requestHeaders,
                        UrlPattern(videoConfig.signaturePattern),
                        videoConfig.playerPath,
                        resolverFactory.requestSettings
                    )
                    5 -> YoutubeClientUrlResolver(
                        resolverFactory.networkDetector,
                        resolverFactory.httpClient,
                        quality,
                        videoType,
                        requestHeaders,
                        videoConfig.clientConfig,
                        resolverFactory.requestSettings
                    )
                    else -> YoutubeUrlResolver(
                        resolverFactory.networkDetector,
                        resolverFactory.httpClient,
                        quality,
                        videoType,
                        requestHeaders,
                        resolverFactory.requestSettings
                    )
                }
            }
            VideoPlatform.FACEBOOK -> FacebookUrlResolver(
                resolverFactory.networkDetector,
                resolverFactory.httpClient,
                quality,
                resolverFactory.requestSettings
            )
            else -> null
        }

        val videoSource = VideoSource(platform, quality, resource)
        val remoteUrlEndpoint = videoConfig.remoteUrlEndpoint
        val liveVideoChecker: LiveVideoChecker? = when (platform) {
            VideoPlatform.FACEBOOK -> FacebookLiveVideoChecker(
                liveVideoCheckerFactory.requestClient,
                liveVideoCheckerFactory.responseParser
            )
            VideoPlatform.YOUTUBE -> YoutubeLiveVideoChecker()
            VideoPlatform.TWITCH -> TwitchLiveVideoChecker()
            else -> null
        }

        // Only adaptive and live videos are resolved through the remote endpoint
        val remoteResolver: RemoteUrlResolver? = when (platform) {
            VideoPlatform.YOUTUBE, VideoPlatform.FACEBOOK, VideoPlatform.TWITCH -> {
                // Only qualities containing "ADAPTIVE" or "LIVE" get a remote resolver. For
                // example, a quality of "HD" leaves it null, so resolution falls to the local
                // resolver.
                if (!quality.contains("ADAPTIVE") && !quality.contains("LIVE")) {
                    null
                } else {
                    RemoteUrlResolver(
                        resolverFactory.networkDetector,
                        resolverFactory.httpClient,
                        remoteUrlResponseMapper,
                        videoSource,
                        remoteUrlEndpoint,
                        liveVideoChecker,
                        stateMapper,
                        resolverFactory.requestSettings
                    )
                }
            }
            else -> null
        }

        val player = VideoPlayer(
            testFactory.context,
            networkDetector,
            deviceSdk,
            crashReporter,
            networkGenerationChecker,
            media3VersionChecker,
            testFactory.playerEventMapper,
            testFactory.playerErrorMapper,
            testFactory.bandwidthMeterFactory,
            dateTimeRepository,
            testFactory.handlerThreadFactory,
            testFactory.threadFactory,
            testFactory.loadControlFactory,
            testFactory.playerConfig,
            mVP
        )
        // These player settings must be in place before playback starts below, since later steps
        // read player.testConfig rather than the local copy.
        player.testLength = testLength
        player.testConfig = testConfig
        // The order of the four values is the layout stored under "buffer_array" in the bundle
        // sent to the player thread.
        player.bufferConfig = intArrayOf(
            videoConfig.minBufferMs,
            videoConfig.maxBufferMs,
            videoConfig.bufferForPlaybackMs,
            videoConfig.bufferForPlaybackAfterRebufferMs
        )

        // Adaptive playback is enabled for the given share of tests
        var adaptiveConfig = videoConfig.adaptiveConfig
        // Only a sampling percent from 0 to 100 overrides the configured flag. For example, with
        // 25, draws 1–25 enable adaptive playback, giving about a quarter of tests; 0 always
        // disables it and 100 always enables it.
        if (samplingPercent in 0..100) {
            val isEnabled = Random().nextInt(100) + 1 <= samplingPercent
            adaptiveConfig = adaptiveConfig.copy(isEnabled = isEnabled)
        }
        player.adaptiveConfig = adaptiveConfig
        player.platform = platform

        videoTest = VideoTest(player, platform, resource, urlFormat, urlResolver, testLength, remoteResolver)
        val test = videoTest
        if (test != null) {
            // Links the player back to this job before any playback starts.
            test.player.videoJob = this
        }

        val videoUrlFormat = urlFormat ?: ""
        val sourceType = videoConfig.sourceType
        // Because && binds tighter than ||, the remote path needs a remote resolver, a non-blank
        // format, and either YouTube with source type 6 or Facebook or Twitch. A missing format
        // becomes "" so that it fails the isNotBlank checks.
        val videoResource: VideoResource = if (remoteResolver != null && videoUrlFormat.isNotBlank() &&
            (sourceType == 6 && platform == VideoPlatform.YOUTUBE || (platform == VideoPlatform.FACEBOOK || platform == VideoPlatform.TWITCH))
        ) {
            remoteResolver.resolve(remoteResolver.buildRequest(resource, videoUrlFormat))
        } else if (urlResolver != null && videoUrlFormat.isNotBlank()) {
            // A null result from the local resolver is replaced by an empty resource, so it is
            // caught by the hasUrl check below.
            urlResolver.resolve(resource, videoUrlFormat) ?: EmptyVideoResource()
        } else {
            VideoResource(resource)
        }

        player.stateListener = stateListener
        player.resultListener = this
        // Cleared before the preflight checks; it is checked again before the player thread is
        // built.
        player.isStopped.set(false)
        val streamType = player.streamTypeOf(videoResource)
        val versionChecker = player.media3VersionChecker
        // Only DASH and HLS streams need an optional media module; every other stream type counts
        // as available.
        val isLibraryAvailable = when (streamType) {
            StreamType.DASH -> versionChecker.dependenciesChecker.isAvailable(Media3Module.MEDIA3_DASH)
            StreamType.HLS -> versionChecker.dependenciesChecker.isAvailable(Media3Module.MEDIA3_HLS)
            else -> true
        }
        if (!isLibraryAvailable) {
            // Each preflight failure reports a specific error code and finishes the player without
            // starting any threads.
            player.reportError(player.streamTypeOf(videoResource)?.name + "_LIBRARY_UNAVAILABLE")
            player.finish()
        } else if (!videoResource.hasUrl()) {
            val playerPlatform = player.platform
            // Uses the same platform and source-type condition as the resource choice above, so an
            // empty URL from the remote path is reported separately from a local one.
            if (player.testConfig.sourceType == 6 && playerPlatform == VideoPlatform.YOUTUBE ||
                playerPlatform == VideoPlatform.FACEBOOK || playerPlatform == VideoPlatform.TWITCH
            ) {
                player.reportError("EMPTY_URL_RESOLVED_REMOTELY")
                player.finish()
            } else {
                player.reportError("EMPTY_URL")
                player.finish()
            }
        } else if (!player.networkDetector.isConnected()) {
            player.reportError("NO_CONNECTION")
            player.finish()
        } else {
            val url = videoResource.url
            player.url = url
            player.startTime = SystemClock.uptimeMillis()
            player.stateListener?.onTestStarted()
            val progressThread = player.progressThread
            // A progress thread is created only when none exists or the existing one was
            // interrupted, so a running updater is reused.
            if (progressThread == null || progressThread.isInterrupted) {
                val updaterThread = player.threadFactory.newThread(player.progressUpdater)
                player.progressThread = updaterThread
                updaterThread.priority = Thread.MAX_PRIORITY
                updaterThread.name = "PROGRESS-UPDATER-THREAD"
                updaterThread.start()
            }
            // Host resolution runs with a callback into the player while initialisation continues
            // below.
            HostResolver.resolve(url, HostResolvedCallback(player))
            player.logEvent("START_INITIALISATION", null)
            player.initialisationStartTime = SystemClock.uptimeMillis()
            // The handler thread is created once per player; the timeout and initialisation tasks
            // are posted to its looper.
            if (player.handlerThread == null) {
                val handlerThread = player.handlerThreadFactory.newHandlerThread("VideoTest-Handler")
                player.handlerThread = handlerThread
                handlerThread.start()
            }
            val globalTimeout = player.testConfig.globalTimeout
            // The global timeout is posted and scheduled only when it is positive. The other four
            // timeouts are scheduled on every run, converted from long to int milliseconds.
            if (globalTimeout > 0L) {
                player.globalTimeout = globalTimeout
                Handler(player.handlerThread!!.looper).post(GlobalTimeoutRunnable(player))
                player.scheduleTimeout("GLOBAL_TIMEOUT", globalTimeout.toInt())
            }
            player.initialisationTimeout = player.testConfig.initialisationTimeout
            player.scheduleTimeout("INITIALISATION_TIMEOUT", player.initialisationTimeout.toInt())
            player.bufferingTimeout = player.testConfig.bufferingTimeout
            player.scheduleTimeout("BUFFERING_TIMEOUT", player.bufferingTimeout.toInt())
            player.scheduleTimeout("SEEKING_TIMEOUT", player.testConfig.seekingTimeout.toInt())
            player.videoInfoRequestTimeout = player.testConfig.videoInfoRequestTimeout
            player.scheduleTimeout("VIDEO_INFO_REQUEST_TIMEOUT", player.videoInfoRequestTimeout.toInt())
            Handler(player.handlerThread!!.looper).post(InitialisationRunnable(player))

            val threadFactory = player.threadFactory
            // Samples traffic statistics at the configured interval and passes them to the player
            // through TrafficStatsListener.
            val trafficStatsMonitor = TrafficStatsMonitor(
                TrafficStatsReader(),
                TrafficStatsListener(player),
                threadFactory,
                player.testConfig.trafficStatsInterval
            )
            player.trafficStatsMonitor = trafficStatsMonitor
            val statsThread = trafficStatsMonitor.thread
            if (statsThread == null || statsThread.isInterrupted) {
                val newStatsThread = threadFactory.newThread(TrafficStatsRunnable(trafficStatsMonitor))
                trafficStatsMonitor.thread = newStatsThread
                newStatsThread.name = "TRAFFIC-STATS-THREAD"
                newStatsThread.start()
            }

            // If the player was stopped during setup, no player thread is created and no start
            // message is sent.
            if (!player.isStopped.get()) {
                // The player environment, player thread, handler and messenger are assigned
                // together under playerLock.
                synchronized(player.playerLock) {
                    player.playerEnvironment = PlayerEnvironment(
                        player.context,
                        Looper.getMainLooper(),
                        player.networkGenerationChecker,
                        player.dateTimeRepository,
                        player.playerConfig
                    )
                    val playerThread = player.playerThreadFactory.newHandlerThread("PLAYER-THREAD")
                    playerThread.start()
                    val playerHandler = VideoPlayerBase.PlayerHandler(player, playerThread.looper)
                    player.playerHandler = playerHandler
                    player.playerMessenger = Messenger(playerHandler)
                }
                val bufferConfig = player.bufferConfig
                val adaptiveConfiguration = player.adaptiveConfig
                val bundle = Bundle()
                bundle.putIntArray("buffer_array", bufferConfig)
                // The adaptive configuration is sent only for qualities containing "ADAPTIVE". The
                // network type observer is added only when adaptive mode is 3.
                if (player.testConfig.quality.contains("ADAPTIVE")) {
                    bundle.putSerializable("adaptive_configuration", adaptiveConfiguration)
                    if (player.adaptiveConfig.adaptiveMode == 3) {
                        val networkTypeObserver = NetworkTypeObserver.create(
                            player.context,
                            player.telephonyManagerProvider,
                            player.connectivityManagerProvider,
                            player.permissionChecker
                        )
                        networkTypeObserver.networkGenerationChecker = player.networkGenerationChecker
                        bundle.putSerializable("network_type_observer", networkTypeObserver)
                    }
                }
                bundle.putSerializable("video_resource", videoResource)
                // Hands the bundle to the player thread as message 0. Playback then proceeds
                // asynchronously while this thread waits on the latch.
                player.sendMessage(0, bundle)
            }
        }

        // Blocks the calling thread until stopTest runs. Finishing the task and reporting happen
        // only after that.
        testFinishedLatch.await()
        super.finishTest(id)
        reportResult()
    }

    /**
     * Stops the player and reports, then calls the base stopTest. It releases startTest's latch
     * last, so the waiting thread resumes only after this report.
     */
    override fun stopTest(id: Long) {
        videoTest?.player?.stop()
        reportResult()
        super.stopTest(id)
        testFinishedLatch.countDown()
    }

    /**
     * Called from both stopTest and the end of startTest. Clearing the player's listeners first
     * stops further player callbacks from reaching this job.
     */
    fun reportResult() {
        val test = videoTest
        if (test != null) {
            val player = test.player
            player.stateListener = null
            player.resultListener = null
        }

        val result = lastResult
        if (result == null) {
            val currentJobId = jobId
            val listener = resultListener
            listener?.onError(taskType, errorReason)
            super.failTest(currentJobId)
            return
        }

        val connectionInfo = connectionId()
        val jobId = this.jobId
        val jobGroupId = this.jobGroupId
        val taskId = this.taskId
        // This time is taken when reporting, not when the test started.
        val startTime = System.currentTimeMillis()
        val taskName = taskType
        val timeToFirstFrame = result.timeToFirstFrame
        val bufferingTime = result.bufferingTime
        val bufferingCount = result.bufferingCount
        val playingTime = result.playingTime
        val seekingTime = result.seekingTime
        val testDuration = result.testDuration
        val jobDataJson = jobData.toJson()
        // These non-null assertions require the result fields to be filled; any null one throws a
        // NullPointerException before a result is sent.
        val events = result.events!!
        val platform = result.platform!!
        val quality = result.quality!!
        val resource = result.resource!!
        val bytesDownloaded = result.bytesDownloaded
        val requestedUrl = result.requestedUrl!!
        val isLive = result.isLive
        val videoHost = result.videoHost!!
        val videoIp = result.videoIp!!
        val videoDuration = result.videoDuration
        val videoPosition = result.videoPosition
        val videoFormat = result.videoFormat!!
        val videoHeight = result.videoHeight
        val videoWidth = result.videoWidth
        val videoCodec = result.videoCodec!!
        val droppedFrames = result.droppedFrames
        val bufferSize = result.bufferSize
        // Both bitrates are scaled by 1000; for example, an average of 2.5 is reported as 2500.0.
        val averageBitrate = result.averageBitrate * 1000.0
        val bitrateVariance = result.bitrateVariance
        val peakBitrate = result.peakBitrate * 1000.0
        val startBufferMs = result.startBufferMs
        val minBufferMs = result.minBufferMs
        val maxBufferMs = result.maxBufferMs
        val errorCode = result.errorCode!!
        val networkChanges = result.networkChanges
        val lastNetworkChangeTime = result.lastNetworkChangeTime
        val networkTypes = result.networkTypes!!
        val isAdaptive = result.isAdaptive
        // The media library version and module availability are read at report time, not taken
        // from the player's result.
        val media3Version = media3VersionChecker.media3Version()
        val isDashModuleLoaded = dependenciesChecker.isAvailable(Media3Module.MEDIA3_DASH)
        val isHlsModuleLoaded = dependenciesChecker.isAvailable(Media3Module.MEDIA3_HLS)

        val taskInfo = VideoJobResult.Success(
            connectionInfo,
            jobId,
            jobGroupId,
            taskName,
            taskId,
            startTime,
            timeToFirstFrame,
            bufferingTime,
            bufferingCount,
            playingTime,
            seekingTime,
            testDuration,
            jobDataJson,
            events,
            platform,
            quality,
            resource,
            bytesDownloaded,
            false,
            requestedUrl,
            isLive,
            videoHost,
            videoIp,
            videoDuration,
            videoPosition,
            videoFormat,
            videoHeight,
            videoWidth,
            videoCodec,
            droppedFrames,
            bufferSize,
            averageBitrate,
            bitrateVariance,
            peakBitrate,
            startBufferMs,
            minBufferMs,
            maxBufferMs,
            errorCode,
            networkChanges,
            lastNetworkChangeTime,
            networkTypes,
            isAdaptive,
            media3Version,
            isHlsModuleLoaded,
            isDashModuleLoaded,
        )

        // Stores the video host and IP in the shared repository under this job's id, before the
        // result is delivered to the listener.
        sharedJobDataRepository.saveVideoHost(this.jobId, result.videoHost)
        sharedJobDataRepository.saveVideoIp(this.jobId, result.videoIp)
        val listener = resultListener
        listener?.onResult(taskType, taskInfo)
    }
}
