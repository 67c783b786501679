/*
 * Measures one video playback session with a MediaPlayer and reports it as a JSON object. launch
 * either starts a StreamMapFetcher thread or posts a StreamSource to the UI handler; startStream
 * takes a source, sets the traffic baselines and prepares the player asynchronously, and
 * onPrepared starts playback and arms the play timeout. While playing, the MediaPlayer callbacks
 * and three runnables on tickHandler record stalls, buffering progress, playback position and
 * received traffic, each posting a numbered message to the UI handler. onCompletion, onError and
 * stopWithReason close the session, and writeTo turns the collected timings, vectors and event
 * trace into the "Video" entry.
 */
package com.tm.network.probe;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;

import com.tm.autotest.AutomaticBatteryConfig;
import com.tm.config.CoreMediator;
import com.tm.config.TrafficStatsReader;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.json.JsonObject2;
import com.tm.json.JsonWritable;
import com.tm.listeners.DataActivityListener;
import com.tm.settings.SpeedTestConfig;
import com.tm.v.query.VideoEventTrace;
import com.tm.v.d.video.StreamEntry;
import com.tm.v.d.video.StreamMapFetcher;
import com.tm.v.d.video.StreamSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class VideoTestTask implements OnBufferingUpdateListener, OnCompletionListener, OnErrorListener,
	    OnInfoListener, OnPreparedListener, OnSeekCompleteListener, OnVideoSizeChangedListener, JsonWritable,
	    DataActivityListener {

	public String envPre = "";
	public String envPost = "";

	public StreamSource currentTask = null;
	
	/**
	 * Play timeout, sent as message 722 after startStream and again after the first onPrepared; a
	 * positive configured video duration replaces the 60 * 1000 default.
	 */
	private long playTimeoutMs = 60 * 1000;
	private boolean started = false;
	private boolean ended = false;
	private boolean stopped = false;
	

	private boolean buffering = false;
	
	public int stallCount = 0;
	public long stallTimeMs = 0;
	private long stallStart = 0;

	private final Handler uiHandler;

	public int duration = 0;
	private int lastPosition = 0;

	private Uri uri = null;

	private long startBytes = 0;

	private int uid = -1;
	public long bytes = 0;
	private long lastRxBytes = 0;
	private long lastSampleTime = 0;

	private long initTime = 0;
	private long endTime = 0;
	private boolean useTotalStats = false;

	private boolean muted = false;
	/**
	 * Size of the four parallel buffer vectors; writeTo emits all slots, and unused ones stay zero
	 * after startStream clears them.
	 */
	private static final int MAX_BUFFER_SAMPLES = 180;
	private SpeedTestConfig settings;
	private List<Long> samples;
	private int maxBuffer;
	private int bufferSamples;
	private Integer[] bufferPercents;
	private Integer[] positions;
	private Integer[] playTimes;
	private Integer[] bufferTimes;
	
	private final VideoEventTrace eventLog;
	private long startTime;
	private long preparedTime;
	private long endEventTime;
	private boolean abnormalEnd;
	private int endReason = 709;
	private String errorMessage;

	private MediaPlayer player;

	private int preparedDuration = -1;

	private final Handler tickHandler;

	/**
	 * Polls traffic every 500 counter units once onDataActivity has scheduled it; finishTest and
	 * stopWithReason remove it.
	 */
	private final Runnable trafficTicker = new Runnable() {
		@Override
		public void run() {
			onDataActivity();
			tickHandler.postDelayed(this, 500L);
		}
	};

	/**
	 * Posts the player position as message 717 and reschedules itself on the next whole-second
	 * position while playing; for example a position of 2300 gives a delay of 1000 - 300 = 700.
	 */
	private final Runnable positionTicker = new Runnable() {
		@Override
		public void run() {
			if (player != null) {
				final int time = player.getCurrentPosition();
				uiHandler.obtainMessage(717, time).sendToTarget();
				if (player.isPlaying()) {
					tickHandler
							.postDelayed(this, 1000 - (time % 1000));
				}
			}
		}
	};


	/**
	 * Adds stall time every 1000 units while buffering, so the UI gets running stall totals during
	 * a long stall and not only when it ends.
	 */
	private final Runnable bufferTicker = new Runnable() {
		@Override
		public void run() {
			accumulateStallTime();
			if (buffering) {
				tickHandler.postDelayed(this, 1000L);
			}
		}
	};
	/**
	 * Ensures trafficTicker is posted once; it is never cleared, so later onDataActivity calls do
	 * not post a second copy.
	 */
	private boolean updateScheduled = false;

	public VideoTestTask(SpeedTestConfig settings, Handler handler,
			MediaPlayer player) {
		// startTime, preparedTime and endEventTime all start equal, so getPrepareDelay and the
		// "PT"/"ST" values stay zero until the matching events occur.
		final long now = SystemInfo.getQuaternaryCounter();
		eventLog = new VideoEventTrace(SystemInfo.getPrimaryCounter(),
				SystemInfo.getQuaternaryCounter());
		this.startTime = now;
		this.preparedTime = startTime;
		this.endEventTime = startTime;
		this.ended = false;
		this.abnormalEnd = false;
		this.errorMessage = null;

		this.uiHandler = handler;

		this.duration = 0;
		started = false;

		this.bufferPercents = new Integer[MAX_BUFFER_SAMPLES];
		this.positions = new Integer[MAX_BUFFER_SAMPLES];
		this.playTimes = new Integer[MAX_BUFFER_SAMPLES];
		this.bufferTimes = new Integer[MAX_BUFFER_SAMPLES];
		this.bufferSamples = 0;
		this.maxBuffer = 0;

		this.player = player;
		this.settings = settings;
		if (this.settings.getVideoDuration() > 0) {
			this.playTimeoutMs = this.settings.getVideoDuration();
		}
		tickHandler = new Handler();
		// Chosen once here: on Wi-Fi the device-wide TrafficStats totals are used, otherwise
		// per-uid counts from TrafficStatsReader.
		useTotalStats = NetworkUtil.isWifiConnected();
		muted = settings instanceof AutomaticBatteryConfig;
	}

	@Override
	public void onSeekComplete(MediaPlayer player) {
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
		if (width == 0 && height == 0) {
			return;
		}
		eventLog.recordEventWithDetails(VideoEventTrace.VideoEvent.OnVideoSizeChanged,
		        new int[] { width, height });
	}

	/**
	 * Adds the time since stallStart and then moves stallStart to now, so repeated calls from
	 * bufferTicker and BUFFERING_END never count the same interval twice.
	 */
	private void accumulateStallTime() {
		if (buffering) {
			final long now = SystemInfo.getPrimaryCounter();
			stallTimeMs += Math.abs(now - stallStart);
			uiHandler.obtainMessage(720, stallTimeMs)
					.sendToTarget();
			stallStart = now;
		}
	}

	/**
	 * Stops traffic polling, unregisters from data-activity events and posts the average of the
	 * collected bitrate samples as message 724.
	 */
	private void finishTest() {
		tickHandler.removeCallbacks(trafficTicker);
		CoreMediator.instance.getSensorRegistry().unregister(this);
		uiHandler.obtainMessage(724,
				getAverageBitrate()).sendToTarget();
	}

	private long rxBytes() {
		if (useTotalStats) {
			return TrafficStats.getTotalRxBytes();
		} else {
			return TrafficStatsReader.getRxBytes(uid);
		}
	}

	private long txBytes() {
		if (useTotalStats) {
			return TrafficStats.getTotalTxBytes();
		} else {
			return TrafficStatsReader.getTxBytes(uid);
		}
	}

	/**
	 * The "core.st.video.yt" flag picks the source: a StreamMapFetcher on a new thread, or a
	 * StreamSource built from the configured URL and title and posted as message 706.
	 */
	public void launch() {
		initTime = SystemInfo.getPrimaryCounter();
		eventLog.recordEvent(VideoEventTrace.VideoEvent.OnInit);
		if (settings.getBoolean(
				"core.st.video.yt", false)) {
			final String url = settings.getVideoUrl();
			new Thread(new StreamMapFetcher(this.uiHandler, url, settings))
					.start();
		} else {
			StreamSource mnsv = new StreamSource();
			mnsv.url = settings.getVideoUrl();
			mnsv.title = settings.getVideoTitle();
			uiHandler.obtainMessage(706, mnsv)
					.sendToTarget();
		}
	}

	@Override
	public void writeTo(JsonObject2 out) {
		JsonObject2 obj = new JsonObject2();
		
		obj.put("v", 7L);
		obj.put("burl", settings.getVideoUrl());
		if (this.currentTask != null) {
			this.currentTask.writeTo(obj);
		}
		obj.putFormatted("dt", this.initTime)
		.putFormatted("dtE", this.endTime)
		.put("cfgres", settings.getVideoRes())
		.put("can", endReason == 722 || endReason == 723 || endReason == 725 || endReason == 726)
		.put("LE", duration).put("LT", getPrepareDelay())
		.put("PT", endEventTime > preparedTime && ended ? (int) (endEventTime - preparedTime) : 0)
				.put("POT", lastPosition).put("ST", endEventTime > preparedTime ? ((int) (endEventTime - preparedTime)) - lastPosition : 0)
				.put("STBuff", stallTimeMs).put("STCnt", stallCount)
				.put("er", this.errorMessage);

		// Each vector is joined with "|" in sample order, all MAX_BUFFER_SAMPLES entries included.
		if (bufferPercents != null && positions != null && playTimes != null
				&& bufferTimes != null) {
			obj.put("BUF_VEC", "|", Arrays.asList(bufferPercents));
			obj.put("POT_VEC", "|", Arrays.asList(positions));
			obj.put("PT_VEC", "|", Arrays.asList(playTimes));
			obj.put("T_VEC", "|", Arrays.asList(bufferTimes));
		}

		obj.put("envPre", this.envPre);
		obj.put("envPost", this.envPost);
		
		if (this.eventLog != null) {
		    StringBuilder logSb = new StringBuilder(512);
		    this.eventLog.serialize(logSb);
            obj.put("VideoTs", logSb.toString());
		}
		
		out.put("Video", obj);
	}

	/**
	 * Returns false and sets errorMessage when the source or its URI is null, or when
	 * setDataSource throws; on success the result arrives later through onPrepared or onError.
	 */
	public boolean startStream(StreamSource stream, Context context) {
		if (stream != null && stream.getUri() != null) {
			currentTask = stream;
			startBytes = 0;
			lastRxBytes = 0;
			lastSampleTime = SystemInfo.getPrimaryCounter();
			samples = new ArrayList<Long>();
			// Per-uid byte counts are only read when the app uid is positive; otherwise startBytes
			// stays 0 and onDataActivity does nothing.
			CoreMediator.instance.getSensorRegistry().register(this);
			uid = SystemInfo.getAppUid();
			if (uid > 0) {
				lastRxBytes = rxBytes();
				// Baseline of received plus sent bytes; onDataActivity subtracts it so "bytes"
				// counts only traffic since this stream started.
				startBytes = lastRxBytes + txBytes();
			}
			if (NetworkUtil.isWifiConnected()) {
				onDataActivity();
			}
			uiHandler.sendEmptyMessageDelayed(
					722, playTimeoutMs);
			startTime = SystemInfo.getQuaternaryCounter();
			preparedTime = startTime;
			endEventTime = startTime;
			ended = false;
			abnormalEnd = false;
			errorMessage = null;
			duration = 0;
			// Clears the vectors left over from a previous stream, since the same task can run
			// startStream more than once.
			for (int i = 0; i < MAX_BUFFER_SAMPLES; i++) {
				bufferPercents[i] = 0;
				positions[i] = 0;
				playTimes[i] = 0;
				bufferTimes[i] = 0;
			}
			started = false;
			bufferSamples = 0;
			maxBuffer = 0;
			if (player == null) {
				try {
					uri = stream.getUri();
					player = new MediaPlayer();
					player.setDataSource(context, uri);
					if (player == null) {
						errorMessage = "MediaPlayer creation failed for url:"
								+ stream.getUri();
						return false;
					}
				} catch (Exception e) {
					CoreMediator.reportException(e);
					errorMessage = e.getMessage();
					return false;
				}
			} else {
				// A reused player is reset first because MediaPlayer only accepts setDataSource in
				// its idle state.
				player.reset();
				try {
					uri = stream.getUri();
					player.setDataSource(context, uri);
				} catch (Exception e) {
					CoreMediator.reportException(e);
					errorMessage = e.getMessage();
					return false;
				}
			}
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
			player.setOnInfoListener(this);
			player.setOnPreparedListener(this);
			player.setOnSeekCompleteListener(this);
			player.setOnVideoSizeChangedListener(this);
			// Preparation is asynchronous; playback starts in onPrepared and failures arrive
			// through onError.
			player.prepareAsync();
			return true;
		}
		errorMessage = "VideoTestTask start failed - stream invalid";
		return false;
	}

	@Override
	public void onDataActivity() {
		if (uid > 0) {
			final long rx = rxBytes();
			bytes = rx + txBytes() - startBytes;
			uiHandler.obtainMessage(719, bytes)
					.sendToTarget();
			final long now = SystemInfo.getPrimaryCounter();
			// elapsed seconds since the last accepted sample
			final float timeDiff = Math.abs(now - lastSampleTime) / 1000.0f;
			// Received bytes are turned into bits and divided by the scaled counter difference;
			// 250000 bytes over a difference of 500 gives timeDiff 0.5 and burst 4000000. A zero
			// difference gives Infinity, which casts to Long.MAX_VALUE, and 0/0 gives NaN, which
			// casts to 0, so the check below drops both.
			final long burst = (long) (Math.abs(rx - lastRxBytes) * 8L / timeDiff);
			if (burst > 0 && burst < Long.MAX_VALUE) {
				if (samples != null) {
					samples.add(burst);
				}
				uiHandler.obtainMessage(718,
						burst).sendToTarget();
				// The baseline only moves when a sample is accepted, so an interval with no new
				// bytes is folded into the next sample's longer span.
				lastSampleTime = now;
				lastRxBytes = rx;
			}
			if (!updateScheduled) {
				updateScheduled = true;
				tickHandler.postDelayed(trafficTicker, 100L);
			}
		}
	}

	/**
	 * endReason is overwritten on every call, but the teardown below runs only once because of the
	 * stopped flag.
	 */
	public void stopWithReason(int reason) {
		endReason = reason;
		if (!stopped) {
			uiHandler.removeMessages(709);
			uiHandler.removeMessages(704);
			started = true;
			stopped = true;
			// If no completion or error was seen yet, the end is recorded through onCompletion,
			// which also sets lastPosition to the duration and decides abnormalEnd.
			if (!ended) {
				endEventTime = SystemInfo.getQuaternaryCounter();
				ended = true;
				if (player != null) {
					duration = player.getDuration();
					lastPosition = player.getCurrentPosition();
					onCompletion(player);
				}
			}
			if (player != null) {
				// Stops, resets, releases and then clears the listeners; an IllegalStateException
				// from the player is reported and teardown continues.
				try {
					player.stop();
					player.reset();
					player.release();
					player.setOnCompletionListener(null);
					player.setOnErrorListener(null);
					player.setOnInfoListener(null);
					player.setOnPreparedListener(null);
					player.setOnSeekCompleteListener(null);
					player.setOnVideoSizeChangedListener(null);
					player.setOnBufferingUpdateListener(null);
				} catch (IllegalStateException e) {
					CoreMediator.reportException(e);
				}
			}
			finishTest();
			if (tickHandler != null) {
				tickHandler.removeCallbacks(positionTicker);
				tickHandler.removeCallbacks(trafficTicker);
				tickHandler.removeCallbacks(bufferTicker);
				tickHandler.removeCallbacksAndMessages(null);
			}
			endTime = SystemInfo.getPrimaryCounter();
			
	        // Only reasons 722 and 726 add an event to the trace, as OnTimeOut and OnCanceled.
	        if (endReason == 722) {
	            eventLog.recordEvent(VideoEventTrace.VideoEvent.OnTimeOut);
	        } else if (endReason == 726) {
	            eventLog.recordEvent(VideoEventTrace.VideoEvent.OnCanceled);
	        }
	        
	        eventLog.endTime = endTime;
		}

	}

	public long getPrepareDelay() {
		return preparedTime > startTime ? (preparedTime - startTime) : 0;
	}

	/**
	 * Plain mean of the accepted burst samples, truncated to long; for example 3000000 and 5000000
	 * give 4000000. It is 0 before startStream or when no sample was accepted.
	 */
	public long getAverageBitrate() {
		long res = 0;
		double av = 0.0d;
		if (samples != null && !samples.isEmpty()) {
			long sum = 0;
			for (final long l : samples) {
				sum += l;
			}
			av = 1.0d * sum / (double) samples.size();
			res = (long) av;
		}
		return res;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Only a percentage at least as high as the current maximum is recorded, so drops are
		// ignored while repeats of the same value each take a slot.
		if (percent >= maxBuffer) {
			maxBuffer = percent;
			if (uiHandler != null) {
				uiHandler.obtainMessage(716,
						maxBuffer).sendToTarget();
				// Reaching 100 percent ends traffic measurement early through finishTest, although
				// playback continues.
				if (maxBuffer == 100) {
					uiHandler.sendEmptyMessage(713);
					finishTest();
				}
			}
			if (bufferSamples < MAX_BUFFER_SAMPLES) {
				bufferPercents[bufferSamples] = maxBuffer;
				if (player != null) {
					positions[bufferSamples] = player.getCurrentPosition();
				} else {
					positions[bufferSamples] = 0;
				}
				bufferTimes[bufferSamples] = (int) (SystemInfo
				        .getQuaternaryCounter() - startTime);
				if (started) {
					playTimes[bufferSamples] = (int) (SystemInfo
					        .getQuaternaryCounter() - preparedTime);
				} else {
					playTimes[bufferSamples] = 0;
				}
			}
			// Keeps counting past MAX_BUFFER_SAMPLES, so samples beyond the array size are counted
			// but not stored.
			bufferSamples++;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	    eventLog.recordEvent(VideoEventTrace.VideoEvent.OnCompletion);
		uiHandler.removeMessages(704);
		uiHandler.removeMessages(722);
		uiHandler.removeMessages(723);
		uiHandler.removeMessages(709);
		uiHandler.sendEmptyMessage(715);
		// The delayed 709 message is only queued on the first end, so a completion after an error
		// or an earlier stop does not queue it again.
		if (!ended) {
			uiHandler
					.sendEmptyMessageDelayed(
							709, 1000);
		}
		ended = true;
		endEventTime = SystemInfo.getQuaternaryCounter();
		duration = mp.getDuration();
		lastPosition = duration;
		// The end is normal when wall time since preparation matches the media duration within
		// 1000 either way; prepared at 5000, ended at 65500 with duration 60000 gives diff 500, so
		// abnormalEnd is false.
		final long diff = (endEventTime - preparedTime) - mp.getDuration();
		if (diff < 1000 && diff > -1000) {
			abnormalEnd = false;
		} else {
			abnormalEnd = true;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		eventLog.recordEventWithDetails(VideoEventTrace.VideoEvent.OnError, new int[] { what, extra });
		uiHandler.removeMessages(704);
		if (!ended) {
			uiHandler.sendEmptyMessageDelayed(
					723, 1000);
		}
		errorMessage = String.valueOf(what) + "|" + String.valueOf(extra);
		endEventTime = SystemInfo.getQuaternaryCounter();
		if (mp != null) {
			duration = mp.getDuration();
			lastPosition = mp.getCurrentPosition();
		}
		final long diff = (endEventTime - preparedTime) - duration;
		ended = true;
		if (diff < 1000 && diff > -1000) {
			abnormalEnd = false;
		} else {
			abnormalEnd = true;
		}
		// Returning true tells MediaPlayer the error was handled, so it does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		eventLog.recordEventWithDetails(VideoEventTrace.VideoEvent.OnInfo, new int[] { what, extra });
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			buffering = true;
			// Starts a stall, counts it and posts the count; bufferTicker then accumulates the
			// stall until BUFFERING_END.
			stallStart = SystemInfo.getPrimaryCounter();
			stallCount++;
			uiHandler.obtainMessage(721, stallCount)
					.sendToTarget();
			tickHandler.postDelayed(bufferTicker, 100L);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			accumulateStallTime();
			tickHandler.removeCallbacks(bufferTicker);
			buffering = false;
			break;
		case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
			uiHandler.sendEmptyMessage(714);
			tickHandler.postDelayed(positionTicker, 100L);
			break;
		}
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	    eventLog.recordEvent(VideoEventTrace.VideoEvent.OnPrepared);
		preparedTime = SystemInfo.getQuaternaryCounter();
		final long mPrepareDelay = preparedTime - startTime;
		uiHandler.obtainMessage(700,
				mPrepareDelay).sendToTarget();
		uiHandler.sendEmptyMessage(712);
		uiHandler.removeMessages(709);
		uiHandler.removeMessages(722);
		// The timeout is restarted from preparation only the first time, since started stays true
		// afterwards.
		if (!started) {
			uiHandler.sendEmptyMessageDelayed(
					722, playTimeoutMs);
		}
		started = true;
		if (muted) {
			player.setVolume(0, 0);
		}
		preparedDuration = player.getDuration();
		
		final MediaPlayer ix = player;
		final boolean ytb = settings.getBoolean(
				"core.st.video.yt", false);
		// The frame size is copied into the source's resolution only for non-YouTube runs and
		// sources that are not StreamEntry instances.
		if (!ytb
				&& !(currentTask instanceof StreamEntry)) {
			currentTask.resolution.width = ix.getVideoWidth();
			currentTask.resolution.height = ix.getVideoHeight();
		}

		player.setOnBufferingUpdateListener(this);
		mp = player;
		eventLog.recordEvent(VideoEventTrace.VideoEvent.OnVideoStarted);
		mp.start();
	}
}
