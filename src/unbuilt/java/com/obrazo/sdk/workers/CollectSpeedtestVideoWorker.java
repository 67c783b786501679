/*
 * Runs one video streaming test and stores its outcome as a metric row. `execute` picks a playlist
 * by weight, builds a test config, and starts a 500 ms connection-type poll on `scheduler` plus a
 * traffic counter. It then hands view creation and test start to the main looper, blocking the
 * worker thread on a latch each time. A setup failure, a missing result or a finished test each
 * map to an error or success `SpeedtestVideoMetric` saved through the Room DAO. `detachTestView`
 * always runs last; it stops polling, releases the harness on the main thread and shuts the
 * scheduler down.
 */
package com.obrazo.sdk.workers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.obrazo.sdk.database.ConnectionType;
import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.SDKRoomDatabase;
import com.obrazo.sdk.networking.beans.request.SpeedtestVideoMetric;
import com.obrazo.sdk.networking.beans.request.VideoPlaybackEvent;
import com.obrazo.sdk.networking.beans.request.VideoPlaybackEventType;
import com.obrazo.sdk.networking.beans.response.SpeedtestVideoPlaylist;
import com.obrazo.sdk.networking.beans.response.SpeedtestVideoRendition;
import com.obrazo.sdk.speedtestvideo.VideoPlayerListenerEvent;
import com.obrazo.sdk.speedtestvideo.VideoTestCombinedResult;
import com.obrazo.sdk.speedtestvideo.VideoTestData;
import com.obrazo.sdk.speedtestvideo.VideoTestEngineListenerEvent;
import com.obrazo.sdk.speedtestvideo.VideoTestError;
import com.obrazo.sdk.speedtestvideo.VideoTestHarness;
import com.obrazo.sdk.speedtestvideo.VideoTestOptions;
import com.obrazo.sdk.speedtestvideo.VideoTestSuiteListenerEvent;
import com.obrazo.sdk.speedtestvideo.VideoTestView;
import com.obrazo.sdk.speedtestvideo.config.AssetUrl;
import com.obrazo.sdk.speedtestvideo.config.Rendition;
import com.obrazo.sdk.speedtestvideo.config.Resolution;
import com.obrazo.sdk.speedtestvideo.config.Video;
import com.obrazo.sdk.speedtestvideo.config.VideoTestConfig;
import com.obrazo.sdk.speedtestvideo.models.SpeedtestVideoError;
import com.obrazo.sdk.utils.TrackingHelper;
import com.obrazo.sdk.utils.TrafficObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;

public class CollectSpeedtestVideoWorker extends BaseMetricsWorker {

    public Context context;
    public List<SpeedtestVideoPlaylist> playlists;
    public String measurementSequenceId;
    /**
     * Durations and timeouts in milliseconds, widened to long and passed to `buildConfig`;
     * `defaultDurationMs` applies only when the playlist has no duration of its own.
     */
    public int defaultDurationMs;
    public int startTimeoutMs;
    public int timeoutMs;
    public int extraSetting;
    public boolean firstOption;
    public boolean secondOption;
    public boolean thirdOption;
    public boolean fourthOption;
    public boolean fifthOption;
    public boolean sixthOption;
    public boolean seventhOption;

    /**
     * Display size read in `execute` before the view is built; it sizes the view and is copied
     * into every metric, error metrics included.
     */
    public int screenWidthPx;
    public int screenHeightPx;

    public VideoTestConfig config;
    public VideoTestHarness harness;
    public VideoTestView testView;
    /**
     * Created in `runTest` and counted down by main-thread callbacks in `startTest` or
     * `onEngineEvent`; the worker thread waits on it.
     */
    public CountDownLatch resultLatch;

    /**
     * Connection tracking: the start type is fixed in `execute`, while the current type and change
     * count are updated on the scheduler thread by `pollConnectionType`.
     */
    public ConnectionType startConnectionType;
    public ConnectionType currentConnectionType;
    public int accessTechNumChanges;
    public ScheduledFuture connectionPollFuture;

    /**
     * Started in `execute` before the test runs, so the byte counts read in `fillFromData` cover
     * setup and playback.
     */
    public final TrafficObserver trafficObserver = new TrafficObserver();
    /**
     * One thread that runs only the connection poll; `detachTestView` shuts it down.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    @Override
    public void execute(Context context) {
        super.execute(context);
        this.context = context;
        try {
            // No playlists means no metric at all, not even an error row.
            if (playlists == null || playlists.isEmpty()) {
                return;
            }

            SpeedtestVideoPlaylist chosenPlaylist = choosePlaylist(playlists);
            String playlistName = chosenPlaylist.playlistName;
            // Kept in a field because `renditionAt` later maps rendition-change bitrates back to
            // resolutions through it.
            config = buildConfig(chosenPlaylist, defaultDurationMs, startTimeoutMs, timeoutMs);

            // create harness
            harness = VideoTestHarness.Impl.Factory.DEFAULT.create();
            // The current type is seeded with the start type and the counter is reset before
            // polling begins. The first poll runs at once with delay 0 and compares against
            // `currentConnectionType`, so an unchanged connection counts zero changes.
            ConnectionType typeStart = TrackingHelper
                    .getInstance()
                    .getConnectionType(context);
            startConnectionType = typeStart;
            currentConnectionType = typeStart;
            accessTechNumChanges = 0;
            startConnectionPoll(context);
            trafficObserver.start();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidthPx = displayMetrics.widthPixels;
            screenHeightPx = displayMetrics.heightPixels;

            // Blocks until `setupView` has run on the main thread; `setupView` needs `harness`
            // already created above.
            createTestView(screenWidthPx, screenHeightPx);
            // `testView` stays null when the `VideoTestView` constructor throws inside
            // `setupView`; that case is recorded as a setup error.
            if (testView == null) {
                SpeedtestVideoMetric metric = buildErrorMetric(chosenPlaylist, SpeedtestVideoError.VideoPlayerSetupError);
                saveMetric(metric);
                return;
            }

            // Blocks until the engine reports end of test or the start fails; a null result covers
            // failure to start, an exception on start, or an end event carrying no result.
            VideoTestCombinedResult testResult = runTest(config);
            if (testResult == null) {
                SpeedtestVideoMetric metric = buildErrorMetric(chosenPlaylist, SpeedtestVideoError.VideoPlayerPlaybackException);
                saveMetric(metric);
                return;
            }

            SpeedtestVideoMetric metric = buildSuccessMetric(chosenPlaylist, testResult);
            saveMetric(metric);
        } catch (Exception ignored) {
        } finally {
            detachTestView();
        }
    }

    @Override
    public void cancel(boolean fromTimeout) {
        super.cancel(fromTimeout);
        // Cancel can run alongside or after `execute`'s own finally block, so teardown may happen
        // twice; each step in `detachTestView` tolerates that.
        detachTestView();
    }

    private void detachTestView() {
        try {
            cancelConnectionPoll();
            // The harness is captured locally because the field is set to null below, before the
            // posted release runs on the main thread.
            VideoTestHarness h = harness;
            if (h != null) {
                // Cancel and release are posted to the main looper, the same thread that attached
                // the view and started the test.
                new Handler(Looper.getMainLooper()).post(() -> cancelAndRelease(h));
            }
            try {
                scheduler.shutdown();
                // Waits up to one second for an in-flight poll to finish before forcing shutdown.
                if (!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                // If interrupted while waiting, shutdown is forced and the thread's interrupt flag
                // is set again so callers can still see it.
                scheduler.shutdownNow();
                Thread.currentThread().interrupt();
            }
            testView = null;
            harness = null;
        } catch (Exception ignored) {
        }
    }

    public static void cancelAndRelease(VideoTestHarness h) {
        try {
            h.cancel();
            h.release();
        } catch (Exception ignored) {
        }
    }

    private void cancelConnectionPoll() {
        Future f = connectionPollFuture;
        if (f != null && !f.isCancelled()) {
            // `false` lets a poll already running finish rather than interrupting it.
            f.cancel(false);
        }
    }

    private void pollConnectionType(Context context) {
        ConnectionType current = TrackingHelper
                .getInstance()
                .getConnectionType(context);
        // Each differing reading counts once; readings A, B, A count two changes.
        if (current != currentConnectionType) {
            accessTechNumChanges++;
        }
        currentConnectionType = current;
    }

    private void startConnectionPoll(Context context) {
        Runnable pollTask = () -> pollConnectionType(context);
        // The first run is immediate, then each run starts 500 ms after the previous one ends.
        connectionPollFuture = scheduler.scheduleWithFixedDelay(pollTask, 0, 500, TimeUnit.MILLISECONDS);
    }

    public final void createTestView(int widthPx, int heightPx) {
        CountDownLatch latch = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> setupView(widthPx, heightPx, latch));
        try {
            // An interrupt ends the wait early, and `execute` then sees whatever `testView` holds
            // at that moment.
            latch.await();
        } catch (InterruptedException ignored) {
        }
    }

    public final void setupView(int widthPx, int heightPx, CountDownLatch latch) {
        try {
            testView = new VideoTestView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPx, heightPx);
            testView.setLayoutParams(params);
            testView.setVisibility(View.VISIBLE);
            testView.setViewSize(widthPx, heightPx);
            testView.setVisible(true);
            // Attaching binds the harness to this view before `startTest` runs.
            harness.attachView(testView);
            latch.countDown();
        } catch (Exception ignored) {
            // The latch is released on failure as well, so `createTestView` never waits on a setup
            // that threw.
            latch.countDown();
        }
    }

    public final VideoTestCombinedResult runTest(VideoTestConfig config) {
        AtomicReference<VideoTestCombinedResult> resultHolder = new AtomicReference<>();
        // The latch is assigned before the post, so the main-thread callbacks always count down
        // this latch.
        resultLatch = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> startTest(resultHolder, config));
        try {
            resultLatch.await();
        } catch (InterruptedException ignored) {
        }
        return resultHolder.get();
    }

    public final void startTest(AtomicReference<VideoTestCombinedResult> resultHolder,
                                 VideoTestConfig config) {
        try {
            // The listener is registered before `start` so that an end-of-test event cannot arrive
            // unobserved.
            harness.setEngineListener(event -> onEngineEvent(resultHolder, event));
            VideoTestOptions options = new VideoTestOptions(config, null, false);
            boolean started = harness.start(options);
            // When the start is refused, the wait is released with the holder still null, so
            // `execute` records a playback error.
            if (!started) {
                resultLatch.countDown();
            }
        } catch (Exception ignored) {
            resultLatch.countDown();
        }
    }

    public final void onEngineEvent(AtomicReference<VideoTestCombinedResult> resultHolder,
                                VideoTestEngineListenerEvent event) {
        // Only the end-of-test event ends the wait; all other engine events are ignored here.
        if (event instanceof VideoTestEngineListenerEvent.EndOfTest) {
            VideoTestCombinedResult result = ((VideoTestEngineListenerEvent.EndOfTest) event).getResult();
            resultHolder.set(result);
            resultLatch.countDown();
        }
    }

    public final SpeedtestVideoPlaylist choosePlaylist(List<SpeedtestVideoPlaylist> playlists) {
        // A null weight counts as 1. With weights [null, 3], the total is 4: a draw of 0 picks the
        // first playlist and draws 1 to 3 pick the second, a 1-in-4 chance for the first.
        int totalWeight = 0;
        for (SpeedtestVideoPlaylist p : playlists) {
            int w = (p.weight == null) ? 1 : p.weight;
            totalWeight += w;
        }
        // `nextInt` throws `IllegalArgumentException` when the total is zero or negative;
        // `execute`'s catch absorbs it and no metric is saved.
        int randomValue = new Random().nextInt(totalWeight);
        int cumulativeWeight = 0;
        for (SpeedtestVideoPlaylist p : playlists) {
            int w = (p.weight == null) ? 1 : p.weight;
            cumulativeWeight += w;
            if (randomValue < cumulativeWeight) {
                return p;
            }
        }
        // Reached only when zero or negative weights keep the running sum from passing the draw.
        return playlists.get(0);
    }

    public final VideoTestConfig buildConfig(SpeedtestVideoPlaylist playlist, long defaultDurationMs,
                                             long startTimeoutMs, long timeoutMs) {
        String cdnName = playlist.playlistName;
        AssetUrl assetUrl = new AssetUrl(cdnName, playlist.playlistDisplayName, playlist.playlistUrl);
        // A base URL `U` becomes `U/playlist.m3u8`; the renditions keep the unsuffixed base.
        String playlistUrl = assetUrl.getUrl() + "/playlist.m3u8";
        AssetUrl playlistAssetUrl = new AssetUrl(assetUrl.getName(), assetUrl.getDisplayName(), playlistUrl);
        List<SpeedtestVideoRendition> apiRenditions = playlist.renditions;
        List<Rendition> renditions;
        // A null or empty list from the API falls back to the fixed ladder built from the same
        // base URL.
        if (apiRenditions != null && !apiRenditions.isEmpty()) {
            renditions = toRenditions(playlist.renditions);
        } else {
            renditions = buildDefaultRenditions(assetUrl);
        }
        long duration = (playlist.duration != null) ? playlist.duration : defaultDurationMs;
        Video video = new Video(Collections.singletonList(playlistAssetUrl), renditions);
        return new VideoTestConfig(duration, startTimeoutMs, timeoutMs, video);
    }

    public static List<Rendition> buildDefaultRenditions(AssetUrl baseAssetUrl) {
        // Seven fixed renditions from 240p to 2160p with bitrates from 600000 to 35000000. Each
        // one points at base URL plus `/<name>.m3u8`, for example `U/720p.m3u8`.
        return ListUtils.listOf(
                new Rendition("240p", "240p", "240p", new Resolution(240, 426), 600000,
                        Collections.singletonList(new AssetUrl(baseAssetUrl.getName(),
                                baseAssetUrl.getDisplayName(), baseAssetUrl.getUrl() + "/240p.m3u8"))),
                new Rendition("360p", "360p", "360p", new Resolution(360, 640), 1000000,
                        Collections.singletonList(new AssetUrl(baseAssetUrl.getName(),
                                baseAssetUrl.getDisplayName(), baseAssetUrl.getUrl() + "/360p.m3u8"))),
                new Rendition("480p", "480p", "480p", new Resolution(480, 842), 2500000,
                        Collections.singletonList(new AssetUrl(baseAssetUrl.getName(),
                                baseAssetUrl.getDisplayName(), baseAssetUrl.getUrl() + "/480p.m3u8"))),
                new Rendition("720p", "720p", "720p", new Resolution(720, 1280), 5000000,
                        Collections.singletonList(new AssetUrl(baseAssetUrl.getName(),
                                baseAssetUrl.getDisplayName(), baseAssetUrl.getUrl() + "/720p.m3u8"))),
                new Rendition("1080p", "1080p", "1080p", new Resolution(1080, 1920), 8000000,
                        Collections.singletonList(new AssetUrl(baseAssetUrl.getName(),
                                baseAssetUrl.getDisplayName(), baseAssetUrl.getUrl() + "/1080p.m3u8"))),
                new Rendition("1440p", "1440p", "1440p", new Resolution(1440, 2560), 16000000,
                        Collections.singletonList(new AssetUrl(baseAssetUrl.getName(),
                                baseAssetUrl.getDisplayName(), baseAssetUrl.getUrl() + "/1440p.m3u8"))),
                new Rendition("2160p", "4K", "2160p", new Resolution(2160, 3840), 35000000,
                        Collections.singletonList(new AssetUrl(baseAssetUrl.getName(),
                                baseAssetUrl.getDisplayName(), baseAssetUrl.getUrl() + "/2160p.m3u8")))
        );
    }

    private static List<Rendition> toRenditions(List<SpeedtestVideoRendition> apiRenditions) {
        List<Rendition> renditions = new ArrayList<>();
        for (SpeedtestVideoRendition apiRendition : apiRenditions) {
            // The API name fills every label of the rendition and serves as the asset's name and
            // display name.
            String rendition = apiRendition.name;
            renditions.add(new Rendition(rendition, rendition, rendition,
                    new Resolution(apiRendition.width, apiRendition.height), apiRendition.bitrate,
                    Collections.singletonList(new AssetUrl(apiRendition.name, apiRendition.name, apiRendition.url))));
        }
        return renditions;
    }

    public final SpeedtestVideoMetric newMetric(SpeedtestVideoPlaylist playlist) {
        SpeedtestVideoMetric metric = new SpeedtestVideoMetric();
        // Base fields are filled only when a context is present; the playlist and screen fields
        // below are set regardless.
        if (context != null) {
            populateBaseMetric(context, metric);
        }
        metric.measurementSequenceId = measurementSequenceId;
        metric.playlistName = playlist.playlistName;
        metric.playlistDisplayName = playlist.playlistDisplayName;
        metric.playlistUrl = playlist.playlistUrl;
        metric.serverName = playlist.serverName;
        metric.screenWidthPx = screenWidthPx;
        metric.screenHeightPx = screenHeightPx;
        // Left unset when the start type is null, which also covers an error metric made before
        // the start type was read.
        ConnectionType typeStart = startConnectionType;
        if (typeStart != null) {
            metric.accessTechStart = typeStart.toString();
        }
        return metric;
    }

    public final SpeedtestVideoMetric buildSuccessMetric(SpeedtestVideoPlaylist playlist,
                                                    VideoTestCombinedResult result) {
        SpeedtestVideoMetric metric = newMetric(playlist);
        // A result without test data yields a metric with only the base fields and no error set.
        if (result != null && result.getVideoTestResult() != null) {
            VideoTestData data = result.getVideoTestResult().getData();
            if (data != null) {
                fillFromData(data, metric);
            }
        }
        return metric;
    }

    public final SpeedtestVideoMetric buildErrorMetric(SpeedtestVideoPlaylist playlist,
                                                   SpeedtestVideoError error) {
        SpeedtestVideoMetric metric = newMetric(playlist);
        metric.error = error;
        return metric;
    }

    public final SpeedtestVideoError toSpeedtestError(VideoTestError error) {
        // Null input, or any error type not listed below, maps to null, which leaves the metric's
        // error empty.
        if (error == null) {
            return null;
        }
        if (error instanceof VideoTestError.InvalidConfig.NoAssetUrls) {
            return SpeedtestVideoError.InvalidConfigNoAssetUrls;
        }
        if (error instanceof VideoTestError.InvalidConfig.ParameterOutOfSpec) {
            return SpeedtestVideoError.InvalidConfigParameterOutOfSpec;
        }
        if (error instanceof VideoTestError.VideoPlayerCreationFailed) {
            return SpeedtestVideoError.VideoPlayerCreationFailed;
        }
        if (error instanceof VideoTestError.VideoPlayerPlaybackException) {
            return SpeedtestVideoError.VideoPlayerPlaybackException;
        }
        if (error instanceof VideoTestError.VideoPlayerSetupError) {
            return SpeedtestVideoError.VideoPlayerSetupError;
        }
        if (error instanceof VideoTestError.VideoPlayerLoadTimeout) {
            return SpeedtestVideoError.VideoPlayerLoadTimeout;
        }
        if (error instanceof VideoTestError.VideoPlayerStallTimeout) {
            return SpeedtestVideoError.VideoPlayerStallTimeout;
        }
        if (error instanceof VideoTestError.VideoMediaCodecException) {
            return SpeedtestVideoError.VideoMediaCodecException;
        }
        return null;
    }

    public final Long renditionAt(int bitrate) {
        // Null when no config has been built yet.
        VideoTestConfig c = config;
        if (c == null) {
            return null;
        }
        // Lookup is by exact bitrate, so a bitrate not present in the config gives null rather
        // than the nearest rendition.
        Rendition rendition = c.getVideo().getRenditionsByBitrate().get(bitrate);
        if (rendition == null) {
            return null;
        }
        return (long) rendition.getResolution().getWidthPx();
    }

    public final VideoPlaybackEvent toPlaybackEvent(Pair<Long, ? extends VideoPlayerListenerEvent> event,
                                                                Long lastRenditionBitrate, Long lastRenditionResWidth) {
        // The first element is the event's relative timestamp and becomes the playback event's
        // timestamp unchanged.
        Long relTimestampMs = event.getFirst();
        Object contents = event.getSecond();
        VideoPlaybackEvent result = new VideoPlaybackEvent();
        result.timestamp = relTimestampMs;
        // A preplay buffer event carries no bitrate or rendition.
        if (contents instanceof VideoPlayerListenerEvent.PlayerPreplayBuffer) {
            result.type = VideoPlaybackEventType.PreplayBuffer;
        } else if (contents instanceof VideoPlayerListenerEvent.PlayerFirstFrame) {
            result.type = VideoPlaybackEventType.FirstFrame;
            result.bitrate = lastRenditionBitrate;
            result.rendition = lastRenditionResWidth;
        } else if (contents instanceof VideoPlayerListenerEvent.PlayerComplete) {
            result.type = VideoPlaybackEventType.Complete;
            result.bitrate = lastRenditionBitrate;
            result.rendition = lastRenditionResWidth;
        } else if (contents instanceof VideoPlayerListenerEvent.PlayerRenditionChange) {
            VideoPlayerListenerEvent.PlayerRenditionChange e =
                    (VideoPlayerListenerEvent.PlayerRenditionChange) contents;
            result.type = VideoPlaybackEventType.RenditionShift;
            int renditionBitrate = e.getRenditionBitrate();
            result.bitrate = (long) renditionBitrate;
            result.rendition = renditionAt(renditionBitrate);
        } else if (contents instanceof VideoPlayerListenerEvent.PlayerPlay) {
            result.type = VideoPlaybackEventType.Resume;
            result.bitrate = lastRenditionBitrate;
            result.rendition = lastRenditionResWidth;
        } else if (contents instanceof VideoPlayerListenerEvent.PlayerStall) {
            result.type = VideoPlaybackEventType.Stalling;
            result.bitrate = lastRenditionBitrate;
            result.rendition = lastRenditionResWidth;
        } else if (contents instanceof VideoPlayerListenerEvent.PlayerCancel) {
            result.type = VideoPlaybackEventType.Cancel;
            result.bitrate = lastRenditionBitrate;
            result.rendition = lastRenditionResWidth;
        } else if (contents instanceof VideoPlayerListenerEvent.PlayerError) {
            result.type = VideoPlaybackEventType.Failure;
            result.bitrate = lastRenditionBitrate;
            result.rendition = lastRenditionResWidth;
        } else {
            // Unlisted player event types return null, and `fillFromData` drops them.
            return null;
        }
        return result;
    }

    public final void fillFromData(VideoTestData data, SpeedtestVideoMetric metric) {
        // The poll is stopped first, so `accessTechNumChanges` is frozen; the fresh reading below
        // sets the end type without adding a change.
        cancelConnectionPoll();
        ConnectionType typeEnd = TrackingHelper
                .getInstance()
                .getConnectionType(context);
        currentConnectionType = typeEnd;
        metric.serverIp = data.getHostAddress();
        metric.cdnLocation = data.getColo();
        List<VideoPlaybackEvent> events = new ArrayList<>();
        // A synthetic start event comes first, stamped with the test's start time.
        VideoPlaybackEvent startEvent = new VideoPlaybackEvent();
        startEvent.type = VideoPlaybackEventType.Start;
        startEvent.timestamp = data.getStartTimeMs();
        events.add(startEvent);
        // Only the first suite error is kept; a player error found below overwrites it.
        for (Pair<Long, VideoTestSuiteListenerEvent> e : data.getTestSuiteEvents()) {
            VideoTestSuiteListenerEvent contents = e.getSecond();
            if (contents instanceof VideoTestSuiteListenerEvent.SuiteError) {
                VideoTestSuiteListenerEvent.SuiteError e2 = (VideoTestSuiteListenerEvent.SuiteError) contents;
                metric.error = toSpeedtestError(e2.getError());
                break;
            }
        }
        Long lastRenditionBitrate = null, lastRenditionResWidth = null;
        // Player errors overwrite `metric.error` in order, so the last one wins.
        for (Pair<Long, VideoPlayerListenerEvent> e : data.getPlayerEvents()) {
            VideoPlayerListenerEvent contents = e.getSecond();
            if (contents instanceof VideoPlayerListenerEvent.PlayerError) {
                VideoPlayerListenerEvent.PlayerError e2 = (VideoPlayerListenerEvent.PlayerError) contents;
                metric.error = toSpeedtestError(e2.getError());
            } else if (contents instanceof VideoPlayerListenerEvent.PlayerRenditionChange) {
                // The carried values are updated before conversion. Events after a change report
                // it, and events before any change report null bitrate and rendition.
                VideoPlayerListenerEvent.PlayerRenditionChange e2 = (VideoPlayerListenerEvent.PlayerRenditionChange) contents;
                lastRenditionBitrate = (long) e2.getRenditionBitrate();
                lastRenditionResWidth = renditionAt(e2.getRenditionBitrate());
            }
            VideoPlaybackEvent result = toPlaybackEvent(e, lastRenditionBitrate, lastRenditionResWidth);
            if (result != null) {
                events.add(result);
            }
        }
        metric.events = events;
        metric.accessTechEnd = currentConnectionType.toString();
        metric.accessTechNumChanges = accessTechNumChanges;
        metric.bytesSent = trafficObserver.getBytesSent();
        metric.bytesReceived = trafficObserver.getBytesReceived();
    }

    public final void saveMetric(SpeedtestVideoMetric metric) {
        // Without a database the metric is dropped; insert failures, including out-of-memory
        // errors, are swallowed.
        SDKRoomDatabase db = DatabaseClient.getDatabase();
        if (db != null) {
            try {
                DatabaseClient.getDatabase()
                        .speedtestVideoDao()
                        .insert(metric);
            } catch (OutOfMemoryError | Exception ignored) {
            }
        }
    }

}
