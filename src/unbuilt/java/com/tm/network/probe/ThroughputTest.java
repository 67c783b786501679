/*
 * Measures download or upload throughput over several threads, each given its own ThreadStats of
 * timed transfer intervals, while one collector thread cuts those intervals into Sample records
 * and reports speeds through the Handler. Progress percentages and a stop token travel through a
 * bounded queue: a rising percentage makes the collector cut a new sample, and a one-second poll
 * timeout makes it check the byte, time and 20-second limits. Speeds are bits per millisecond,
 * taken over a recent window or over a sorted, trimmed set of 200 ms aggregates. start or
 * startFromBaseUrl must run before the speed getters or writeStatistics, since reset creates the
 * ThreadStats they read.
 */
package com.tm.network.probe;

import android.net.TrafficStats;
import android.os.Handler;
import android.util.Base64;

import com.tm.config.CoreMediator;
import com.tm.db.ByteCodec;
import com.tm.db.DateUtil;
import com.tm.db.ReportTable;
import com.tm.device.SystemInfo;
import com.ixvoza.netperform.speedtest.ThroughputCalculationMethod;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ThroughputTest
{
	/* URL path relative to $baseURL */
	private static final String[] testPathsUpload = new String[]
	{
			"/testfolder/ds3jhgs7_01.php",
			"/testfolder/ds3jhgs7_02.php",
			"/testfolder/ds3jhgs7_03.php",
			"/testfolder/ds3jhgs7_04.php"
	};

	/**
	 * Only stored in url for upload runs; the tasks themselves get the numbered paths.
	 */
	private static final String testPathUpload = "/testfolder/ds3jhgs7.php";

	/* maximum TestTime */
	private static final int testTime = 20000;

	/* Token for stopping the collector */
	private static final Integer stopToken = -999;
	private final Handler handler;

	private boolean download;

	/* Number of threads */
	private int threadCount = 2;

	/* Tasks executed in each thread */
	private final NetworkTask[] workers;

	/* Threads running the tasks */
	private final Thread[] threads;

	/* Statistics, per thread */
	private final ThreadStats[] threadStats;

	/* Error codes for each thread */
	private int[] threadErrors;

	/* Error messages for each thread */
	private String[] threadErrorMessages;

	/* Recorded samples */
	private Sample[] samples;

	/* Aggregated samples */
	private Sample[] aggregates;

	/* Counter / pointer for regular samples */
	private int recordCount;

	/* Counter / pointer for aggregate samples */
	private int aggregateCount;

	/* Queue for progress values and the stop token */
	private final ArrayBlockingQueue<Integer> messages;

	/* Highest progress percentage reported so far */
	private int maxSpeed;

	/* Current speed */
	private int currentSpeed;

	/* Counter of remaining threads */
	private int pendingThreads;

	/**
	 * Set before the collector starts and cleared when its loop ends; startCollector does nothing
	 * while it is true.
	 */
	private boolean running;

	/**
	 * Upload only: byte total of the previous cut, so each upload sample carries the bytes of the
	 * interval before it.
	 */
	private int lastTotal;

	private ThroughputCalculationMethod method;

	public ArrayList<String> hostNames;

	public Set<InetAddress> addresses;

	/**
	 * Next free slot in sampleTimes and trafficBytes; addSample, recordTimedSample and the
	 * collector all advance it.
	 */
	private int sampleIndex;

	public String url;

	/**
	 * Parallel arrays of counter readings and total received or transmitted bytes, 150 slots each;
	 * writeStatistics turns neighbouring entries into deltas.
	 */
	private long[] trafficBytes;
	private long[] sampleTimes;

	/**
	 * Printed as the report's dt timestamp.
	 */
	private long startData;

	private long startTime;


	private String tag;

	/**
	 * Synchronized because the tasks and the collector thread may both add to it.
	 */
	public final List<ErrorEvent> results;

	public ThroughputTest(final Handler handler,
						  final int numThreads,
						  final ThroughputCalculationMethod method,
						  final boolean download)
	{
		this.handler = handler;
		this.method = method;
		this.threadCount = numThreads;
		this.download = download;

		tag = this.download ? "RO.STCollectorDL" : "RO.STCollectorUL";

		threadStats = new ThreadStats[this.threadCount];
		workers = new NetworkTask[this.threadCount];
		threads = new Thread[this.threadCount];
		threadErrors = new int[this.threadCount];
		threadErrorMessages = new String[this.threadCount];

		trafficBytes = new long[150];
		sampleTimes = new long[150];

		samples = new Sample[150];

		// Same length as samples so every sample could form its own aggregate.
		aggregates = new Sample[samples.length];

		// Aggregates are created once and updated in place, unlike samples, which stay null until
		// recorded.
		for (int i = 0; i < aggregates.length; ++i)
		{
			aggregates[i] = new Sample();
		}

		messages = new ArrayBlockingQueue<>(100);

		hostNames = new ArrayList<>(this.threadCount);
		addresses = new HashSet<>(this.threadCount);

		results = Collections.synchronizedList(new ArrayList<ErrorEvent>(this.threadCount));
	}


	/**
	 * Starts one background thread that runs until stopped, interrupted or a limit is hit; running
	 * is set before start so a second call starts nothing.
	 */
	private void startCollector()
	{
		if (!running)
		{
			final Thread collector = new Thread(new Runnable()
			{
				public final void run()
				{
					Integer result;
					final Thread thread = Thread.currentThread();

					while (running && !thread.isInterrupted())
					{
						try
						{
							// The timeout makes this loop also act as a periodic limit check when
							// no progress arrives.
							result = messages.poll(1000, TimeUnit.MILLISECONDS);
							if (result == null)
							{
								final int duration = (int) (SystemInfo.getQuaternaryCounter() - startTime);
								// Refreshes the limits and may queue a new progress value for a
								// later pass.
								recordSpeed();

								// The first two branches only name which limit was hit; the last
								// covers the 20-second cap, whose extras hold the measured
								// duration and testTime.
								if (limits.isAnyLimitReached() || duration > testTime)
								{
									ErrorEvent error = null;
									if (limits.isDataLimitReached())
									{
										error = new ErrorEvent(ErrorEvent.Reason.DATA_LIMIT_REACHED);
										error.extras = new Object[] {limits.bytes, limits.byteLimit};
									}
									else if (limits.isTimeLimitReached())
									{
										error = new ErrorEvent(ErrorEvent.Reason.DURATION_LIMIT_REACHED);
										error.extras = new Object[] {limits.time, limits.timeLimit};
									}
									else
									{
										error = new ErrorEvent(ErrorEvent.Reason.DURATION_LIMIT_REACHED);
										error.extras = new Object[] {duration, testTime};
									}

									results.add(error);

									ThroughputTest.this.stopTests();
									break;
								}
							}
							if (stopToken.equals(result))
							{
								ThroughputTest.this.stopTests();
								break;
							}
							if (result != null)
							{
								// The progress percentage is forwarded unchanged as the first
								// message value.
								int speed = result.intValue();
								long agrTime = 0;

								// baseTime stays 0 until the first progress value, then starts at
								// the earliest thread start time.
								if (baseTime == 0)
								{
									baseTime = getStartTime();
								}

								// Per thread, finds the first unread end time at least 100 ms past
								// baseTime and keeps the latest of these as the cut; a thread with
								// none yields 0 and cannot raise it. Example: ends at base+120 and
								// base+150 give a cut at base+150.
								for (int i = 0; i < threadCount; ++i)
								{
									final ThreadStats preStats = threadStats[i];
									final long baseTime = ThroughputTest.this.baseTime;
									final int count = preStats.count;

									long max = 0;
									for (int k = preStats.readIndex; k < count; k++)
									{
										final int diff = (int) (preStats.endTimes[k] - baseTime);
										if (diff >= groupingDelayMs)
										{
											max = preStats.endTimes[k];
											break;
										}
									}

									if (agrTime == 0)
									{
										agrTime = max;
									}

									if (max > agrTime)
									{
										agrTime = max;
									}
								}

								final Sample sample;
								// No thread has 100 ms of new data yet, so no sample is cut on
								// this pass.
								if (agrTime <= 0)
								{
									sample = null;
								}
								else
								{
									// Consumes, per thread, every unread interval ending at or
									// before the cut, advancing readIndex so each interval counts
									// once.
									int totalBytes = 0;
									for (int i = 0; i < threadCount; ++i)
									{
										final ThreadStats preStats2 = threadStats[i];
										final int nextCount = preStats2.count;

										int k2 = preStats2.readIndex;
										while (k2 < nextCount && preStats2.endTimes[k2] <= agrTime)
										{
											totalBytes += preStats2.byteCounts[k2];
											++preStats2.readIndex;
											++k2;
										}
									}

									final int durationMs = (int) (agrTime - baseTime);
									sample = new Sample();

									if (download)
									{
										sample.update(durationMs, totalBytes);
									}
									else
									{
										sample.update(durationMs, lastTotal);
										lastTotal = totalBytes;
									}

									// A zero-length cut keeps baseTime, so the next pass measures
									// from the same point.
									if (durationMs > 0)
									{
										baseTime = agrTime;
									}
								}

								if (sample != null)
								{
									// Each sample also snapshots the system-wide traffic counter
									// for the API column of writeStatistics.
									if (sampleIndex >= 0 && sampleIndex < sampleTimes.length)
									{
										sampleTimes[sampleIndex] = SystemInfo.getQuaternaryCounter();

										if (download)
										{
											trafficBytes[sampleIndex] = TrafficStats.getTotalRxBytes();
										}
										else
										{
											trafficBytes[sampleIndex] = TrafficStats.getTotalTxBytes();
										}

										sampleIndex += 1;
									}

									if (recordCount >= 0 && recordCount < samples.length)
									{
										samples[recordCount] = sample;
										recordCount += 1;
									}

									final int delayFix =
										download ? 0 : 750; // minimum duration of the speed window

									// Speed over the last 15 recorded samples, with null slots
									// skipped; for upload the window counts as at least 750 ms, so
									// 30000 bytes over 300 ms gives 320 rather than 800.
									currentSpeed = windowSpeed(samples, recordCount - 15, recordCount, delayFix);
									final int methodSpeed = getSpeedForMethod(delayFix);

									final int[] values = {speed, currentSpeed, methodSpeed};
									// Codes 101 and 201 carry progress, window speed and method
									// speed; stopTests sends the closing codes.
									final int msgCode = download ? 101 : 201;
									handler.obtainMessage(msgCode, values).sendToTarget();
								}
							}
						}
						catch (final Exception ignored)
						{
						}
					}

					running = false;
				}
			});
			running = true;
			collector.start();
		}
	}


	/**
	 * Rebuilds aggregates, then uses a plain speed over all samples when fewer than 10 exist;
	 * otherwise it sorts a copy fastest first, leaving aggregates in time order, and trims it by
	 * shares of the total duration.
	 */
	private int calculateSpeed(final double headTime, final double tailTime, final int delay)
	{
		final int total = aggregateSamples();

		if (aggregateCount < 10)
		{
			return windowSpeed(samples, 0, recordCount, delay);
		}

		final Sample[] sortedSamples = new Sample[aggregateCount];
		System.arraycopy(aggregates, 0, sortedSamples, 0, sortedSamples.length);
		Arrays.sort(sortedSamples, sampleOrder);

		return trimmedSpeed(sortedSamples, total, headTime, tailTime);
	}


	/**
	 * Progress is the larger of time used out of 10000 and bytes used out of limit, capped at 100.
	 * Example: 4000 ms and a quarter of limit give max(40, 25) = 40.
	 */
	private int calculatePercentage(final int timeMs, final int bytes)
	{
		final int perTime = (int) ((double) timeMs * 100 / 10000.0);
		final int perBytes = (int) ((double) bytes * 100 / (double) limit);

		return Math.min(100, Math.min(100, Math.max(perTime, perBytes)));
	}


	/**
	 * Samples arrive fastest first. Skips samples until their durations reach headTime of total,
	 * then sums until the kept durations reach the share left after head and tail. Example: total
	 * 10000 with 0.1 and 0.4 skips about 1000 ms of the fastest and averages the next 5000 ms; the
	 * sample crossing the head mark is skipped too.
	 */
	private static int trimmedSpeed(final Sample[] samples, final int total, final double headTime,
									final double tailTime)
	{
		final int headMs = (int) ((float) total * headTime);
		final int tailMs = (int) ((float) total * (1.0D - headTime - tailTime));
		boolean trimHead = headMs > 0;
		int duration = 0;
		int bytes = 0;
		int fullDuration = 0;

		for (final Sample sample : samples)
		{
			if (trimHead)
			{
				fullDuration += sample.duration;
				if (fullDuration >= headMs)
				{
					trimHead = false;
				}
			}
			else
			{
				duration += sample.duration;
				bytes += sample.bytes;
				if (duration >= tailMs)
				{
					break;
				}
			}
		}

		return duration > 0 ? (int) ((double) bytes * 8 / (double) duration) : 0;
	}


	/**
	 * Sums samples from start to end inclusive, clamped to the array and skipping nulls;
	 * minDuration raises short windows, and -1 leaves them as they are. Example: 250000 bytes over
	 * 2000 ms gives 1000.
	 */
	private static int windowSpeed(final Sample[] samples, final int start, final int end, final int minDuration)
	{
		int bytes = 0;
		int duration = 0;

		final int from = Math.max(0, start);
		final int to = Math.min(samples.length - 1, end);
		for (int i = from; i <= to; i++)
		{
			final Sample sample = samples[i];
			if (sample != null)
			{
				duration += sample.duration;
				bytes += sample.bytes;
			}
		}

		duration = Math.max(duration, minDuration);
		return duration > 0 ? (int) ((double) bytes * 8 / (double) duration) : 0;
	}


	public static int getDefaultThreadCount()
	{
		int ret = 10;

		return ret;
	}


	/**
	 * Called by the collector on a poll timeout and through isLimitReached. A progress value is
	 * queued only when it rises above maxSpeed, so each percentage goes out at most once per run
	 * and each one prompts the collector to cut a sample.
	 */
	private void recordSpeed()
	{
		limits.byteLimit = limit;
		limits.timeLimit = 10000;

		final int ms = getDuration();
		final int bytes = getTotalBytes();
		final int percentage = calculatePercentage(ms, bytes);

		if (percentage > maxSpeed)
		{
			maxSpeed = percentage;
			try
			{
				messages.offer(percentage);
			}
			catch (final Exception ignored)
			{
			}
		}

		// Written after the progress check; isAnyLimitReached reads these values.
		limits.bytes = bytes;
		limits.time = ms;
	}


	/**
	 * Must run before the collector and tasks start: they read the fresh ThreadStats, and
	 * pendingThreads counts down from the thread count as tasks finish.
	 */
	private void reset()
	{
		for (int i = 0; i < this.threadCount; ++i)
		{
			this.threadStats[i] = new ThreadStats(2048);
		}

		Arrays.fill(sampleTimes, 0L);
		Arrays.fill(trafficBytes, 0L);
		Arrays.fill(samples, null);
		Arrays.fill(threadErrors, 0);
		Arrays.fill(threadErrorMessages, null);

		sampleIndex = 0;

		recordCount = 0;
		lastTotal = 0;

		pendingThreads = this.threadCount;

		maxSpeed = 0;
		baseTime = 0;

		// Cleared so getStartTime searches the new ThreadStats again.
		cachedStartTime = 0;

		// Drops values left from an earlier run, including a stop token.
		messages.clear();
	}


	/**
	 * Span from the earliest thread start to the latest interval end; 0 before any data.
	 */
	private int getDuration()
	{
		return (int) (getEndTime() - getStartTime());
	}

	private long cachedStartTime;

	/**
	 * Cached only once positive, so it keeps searching until some thread has recorded an interval.
	 */
	private long getStartTime()
	{
		if (cachedStartTime > 0)
		{
			return cachedStartTime;
		}
		else
		{
			long startts = 0;

			for (int i = 0; i < this.threadCount; ++i)
			{
				final long threadstart = threadStats[i].firstTime;

				if (threadstart > 0 && (startts == 0 || threadstart < startts))
				{
					startts = threadstart;
				}
			}

			cachedStartTime = startts;

			return startts;
		}
	}


	private long getEndTime()
	{
		long endTime = 0;

		for (int i = 0; i < this.threadCount; ++i)
		{
			final long time = threadStats[i].lastTime;

			if (time > 0 && (endTime == 0 || time > endTime))
			{
				endTime = time;
			}

		}

		return endTime;
	}


	/**
	 * Merges consecutive samples into groups of at least 200 ms with some bytes; the last group is
	 * kept even if shorter. Example: durations 120, 90, 250 give groups of 210 and 250. Returns
	 * the summed duration of all samples.
	 */
	private int aggregateSamples()
	{
		int duration = 0;
		int nextDuration = 0;
		int nextBytes = 0;

		aggregateCount = 0;
		for (int i = 0; i < recordCount; ++i)
		{
			final Sample sample = samples[i];

			duration += sample.duration;
			nextDuration += sample.duration;
			nextBytes += sample.bytes;

			final boolean flush = nextDuration >= aggregationTime && nextBytes > 0;
			if (flush || i == recordCount - 1)
			{
				final Sample aggr = aggregates[aggregateCount];
				aggr.update(nextDuration, nextBytes);

				++aggregateCount;
				nextBytes = nextDuration = 0;
			}
		}

		return duration;
	}


	/**
	 * Sends the closing message with the last window speed, then cancels and interrupts each task;
	 * references are nulled so a later call skips them.
	 */
	private void stopTests()
	{
		int eventId;

		if (getMaxError() > 0)
		{
			// 103 or 203 when some thread slot holds a positive error code, otherwise 102 or 202.
			eventId = download ? 103 : 203;
		}
		else
		{
			eventId = download ? 102 : 202;
		}

		handler.obtainMessage(eventId, Integer.valueOf(currentSpeed)).sendToTarget();

		for (int i = 0; i < this.threadCount; ++i)
		{
			if (workers[i] != null)
			{
				workers[i].cancel();
				workers[i] = null;
			}

			if (threads[i] != null)
			{
				try
				{
					threads[i].interrupt();
					threads[i] = null;
				}
				catch (final Exception ignored)
				{
				}
			}
		}
	}


	/**
	 * groupingDelayMs is the least new time per thread before a cut; aggregationTime is the least
	 * length of an aggregate.
	 */
	private static final int groupingDelayMs = 100;
	private static final int aggregationTime = 200;
	/**
	 * End of the last cut sample; 0 means not yet set for this run.
	 */
	private long baseTime = 0;

	private final Limits limits = new Limits();

	/**
	 * Filled by recordSpeed before each check, so its values are those of the latest refresh.
	 */
	final class Limits
	{
		int bytes = 0;
		int byteLimit = 0;
		int time = 0;
		int timeLimit = 0;

		/**
		 * Comparisons use >=, so reaching a limit exactly counts as hitting it.
		 */
		final boolean isTimeLimitReached()
		{
			return time >= timeLimit;
		}

		final boolean isDataLimitReached()
		{
			return bytes >= byteLimit;
		}

		final boolean isAnyLimitReached()
		{
			return isTimeLimitReached() || isDataLimitReached();
		}
	}

	/**
	 * Growable parallel arrays of one thread's transfer intervals; readIndex marks what the
	 * collector has consumed and count what has been written.
	 */
	public final class ThreadStats
	{
		long firstTime;
		long lastTime;
		int totalBytes;
		int totalDuration;
		int readIndex;
		int count;
		int capacity;

		long[] startTimes;
		long[] endTimes;
		int[] byteCounts;


		ThreadStats(final int initialSize)
		{
			capacity = initialSize;
			startTimes = new long[capacity];
			endTimes = new long[capacity];
			byteCounts = new int[capacity];
		}


		public final void addSample(final long timeStart, final long timeEnd, final int byteCount)
		{
			// Doubles all three arrays when full, e.g. 2048 to 4096, keeping earlier entries.
			if (count >= capacity)
			{
				final int newSize = capacity * 2;
				final long[] newStartTimes = new long[newSize];
				System.arraycopy(startTimes, 0, newStartTimes, 0, startTimes.length);
				startTimes = newStartTimes;

				final long[] newEndTimes = new long[newSize];
				System.arraycopy(endTimes, 0, newEndTimes, 0, endTimes.length);
				endTimes = newEndTimes;

				final int[] newByteCounts = new int[newSize];
				System.arraycopy(byteCounts, 0, newByteCounts, 0, byteCounts.length);
				byteCounts = newByteCounts;

				capacity = newSize;
			}

			startTimes[count] = timeStart;
			endTimes[count] = timeEnd;
			byteCounts[count] = byteCount;

			totalBytes += byteCount;
			totalDuration += (int) (timeEnd - timeStart);

			// firstTime comes from the first interval only; lastTime follows the latest one.
			if (firstTime == 0)
			{
				firstTime = timeStart;
			}

			lastTime = timeEnd;
			// count is raised last, after the slot is written, so entries below count are
			// complete.
			++count;
		}
	}

	/**
	 * One interval; speed is bits per millisecond, 0 when duration is not positive.
	 */
	final class Sample
	{
		int duration;
		int bytes;
		int speed;


		private void computeSpeed()
		{
			speed = duration > 0 ? (int) ((double) bytes * 8 / (double) duration) : 0;
		}


		final void update(final int duration, final int bytes)
		{
			this.duration = duration;
			this.bytes = bytes;

			computeSpeed();
		}
	}

	/**
	 * Orders by speed, fastest first, with nulls at the end.
	 */
	private final Comparator<Sample> sampleOrder = new Comparator<Sample>()
	{
		public final int compare(final Sample a, final Sample b)
		{
			if (a != null && b != null)
			{
				if (b.speed == a.speed)
				{
					return 0;
				}
				else if (a.speed <= b.speed)
				{
					return 1;
				}
			}
			else
			{
				if (a == null && b == null)
				{
					return 0;
				}

				if (a == null)
				{
					return 1;
				}
			}

			return -1;
		}
	};


	/**
	 * Download run: every thread gets a DownloadTask on the same baseURL, sharing the host name,
	 * address and result lists; all threads are created before any starts.
	 */
	public final void start(final String baseURL, final int byteLimit)
	{
		startData = SystemInfo.getPrimaryCounter();
		startTime = SystemInfo.getQuaternaryCounter();

		this.url = baseURL;

		reset();
		startCollector();

		// Set after the collector starts; calculatePercentage divides by it.
		limit = byteLimit;

		for (int i = 0; i < this.threadCount; ++i)
		{
			workers[i] = new DownloadTask(this, threadStats[i], baseURL, hostNames, addresses, results);
			threads[i] = new Thread(workers[i]);
		}

		for (int i = 0; i < this.threadCount; ++i)
		{
			threads[i].start();
		}
	}


	/**
	 * Upload run on the numbered paths under baseURL; url records the single upload path.
	 */
	public final void startFromBaseUrl(final String baseURL, final int byteLimit)
	{
		startData = SystemInfo.getPrimaryCounter();
		startTime = SystemInfo.getQuaternaryCounter();

		reset();
		startCollector();

		limit = byteLimit;

		url = baseURL + testPathUpload;

		for (int i = 0; i < this.threadCount; ++i)
		{
			String testURL = baseURL + testPathsUpload[i % testPathsUpload.length];
			workers[i] = new UploadTask(this, threadStats[i], testURL, hostNames, addresses, results);
			threads[i] = new Thread(workers[i]);
		}

		for (int i = 0; i < this.threadCount; ++i)
		{
			threads[i].start();
		}
	}


	/**
	 * Drops the fastest 10 percent of time and the slowest 40, averaging the middle half.
	 */
	public final int getSpeedSkipBest10Worst40(final int delay)
	{
		return calculateSpeed(0.1, 0.4, delay);
	}


	public final int getSpeedSkipBest10Worst30(final int delay)
	{
		return calculateSpeed(0.1, 0.3, delay);
	}


	/**
	 * put waits if the queue is full, so the token is not lost; the collector acts on it on its
	 * next poll.
	 */
	public final void stop()
	{
		try
		{
			messages.put(stopToken);
		}
		catch (final Exception ignored)
		{
		}
	}


	/**
	 * Appends a mul section with totals and per-thread stats, a dt timestamp, and a four-column
	 * table of big-endian values in Base64: 4 leading rows from the first traffic readings, one
	 * row per recorded sample, and two trailing rows for upload.
	 */
	public final void writeStatistics(final StringBuilder out)
	{
		final int trailerSize = download ? 0 : 2;
		// Example: a download with 20 samples has 24 rows, so each i32 column holds 96 bytes and
		// the Delay column 48.
		final int reportSize = 4 + recordCount + trailerSize;

		out.append("mul{").append(this.threadCount).append('#').append(getDuration()).append('#').append(
			getTotalBytes());
		for (int i = 0; i < this.threadCount; ++i)
		{
			out.append('|').append(threadStats[i].firstTime).append('#').append(threadStats[i].lastTime).append('#').append(
				threadStats[i].count).append('#').append(threadStats[i].totalDuration).append('#').append(
				threadStats[i].totalBytes);
		}
		out.append('}');

		final int requestedBytes = download ? 131072 : 1024;
		final int capacity = reportSize * 4;
		final int delayCapacity = reportSize * 2;

		ByteArrayOutputStream byteOut = null, reqByteOut = null, b64ByteOut = null, fourByteOut = null;
		DataOutputStream out16 = null, out32 = null, out32api = null, out32req = null;

		try
		{
			final String tableName = download ? "TableDL" : "TableUL";

			out.append("dt{").append(DateUtil.formatTimestamp(startData)).append('}');

			b64ByteOut = new ByteArrayOutputStream(delayCapacity);
			fourByteOut = new ByteArrayOutputStream(capacity);
			byteOut = new ByteArrayOutputStream(capacity);
			reqByteOut = new ByteArrayOutputStream(capacity);
			out16 = new DataOutputStream(b64ByteOut);
			out32 = new DataOutputStream(fourByteOut);
			out32api = new DataOutputStream(byteOut);
			out32req = new DataOutputStream(reqByteOut);

			// Leading rows: deltas between traffic readings 0 to 4, with BUF set to 0.
			for (int i = 1; i < 5; ++i)
			{
				final long delay = sampleTimes[i] - sampleTimes[i - 1];
				final int diff = (int) (trafficBytes[i] - trafficBytes[i - 1]);

				out16.writeShort((short) delay);
				out32.writeInt(0);
				out32api.writeInt(diff);
				out32req.writeInt(requestedBytes);
			}

			for (int i = 0; i < recordCount; ++i)
			{
				final Sample sample = samples[i];

				out16.writeShort((short) sample.duration);
				out32.writeInt(sample.bytes);

				final int clientDelta;

				// Row i reads readings i+4 and i+5, past the leading rows; a reading not yet taken
				// gives 0.
				if (i + 5 > 0 && i + 5 < sampleIndex)
				{
					final int index = i + 5;
					clientDelta = (int) (trafficBytes[index] - trafficBytes[index - 1]);
				}
				else
				{
					clientDelta = 0;
				}

				out32api.writeInt(clientDelta);
				out32req.writeInt(requestedBytes);
			}

			if (!download)
			{
				final int serverDelay;
				final int serverDelta;
				// The last two readings form the upload trailer rows, marked -1 and -2 in the API
				// column; they are used only when they lie past recordCount.
				final int last = sampleIndex - 2;
				if (last > recordCount && last > 0)
				{
					serverDelay = (int) (sampleTimes[last] - sampleTimes[last - 1]);
					serverDelta = (int) (trafficBytes[last] - trafficBytes[last - 1]);
				}
				else
				{
					serverDelay = 0;
					serverDelta = 0;
				}

				out16.writeShort(serverDelay);
				out32.writeInt(serverDelta);
				out32api.writeInt(-1);
				out32req.writeInt(requestedBytes);

				final int clientDelay;
				final int clientDelta;
				final int lastLast = sampleIndex - 1;

				if (lastLast > recordCount && lastLast > 0)
				{
					clientDelay = (int) (sampleTimes[lastLast] - sampleTimes[lastLast - 1]);
					clientDelta = (int) (trafficBytes[lastLast] - trafficBytes[lastLast - 1]);
				}
				else
				{
					clientDelay = 0;
					clientDelta = 0;
				}

				out16.writeShort(clientDelay);
				out32.writeInt(clientDelta);
				out32api.writeInt(-2);
				out32req.writeInt(requestedBytes);
			}

			out16.flush();
			out32.flush();
			out32api.flush();
			out32req.flush();

			final ReportTable table = new ReportTable(tableName, recordCount, 4, trailerSize);
			table.addColumn("Delay", "ms", "ui16", Base64.encodeToString(b64ByteOut.toByteArray(), Base64.NO_WRAP));
			table.addColumn("BUF", "bytes", "i32", Base64.encodeToString(fourByteOut.toByteArray(), Base64.NO_WRAP));
			table.addColumn("API", "bytes", "i32", Base64.encodeToString(byteOut.toByteArray(), Base64.NO_WRAP));
			table.addColumn("BUF requested", "bytes", "i32",
				Base64.encodeToString(reqByteOut.toByteArray(), Base64.NO_WRAP));
			table.appendTo(out);
		}
		catch (final Exception e)
		{
			// A failure is reported and the text already appended stays in out; streams close in
			// finally either way.
			CoreMediator.reportException(e);
		}
		finally
		{
			ByteCodec.closeQuietly(fourByteOut);
			ByteCodec.closeQuietly(byteOut);
			ByteCodec.closeQuietly(reqByteOut);
			ByteCodec.closeQuietly(b64ByteOut);
			ByteCodec.closeQuietly(out32api);
			ByteCodec.closeQuietly(out32);
			ByteCodec.closeQuietly(out32req);
			ByteCodec.closeQuietly(out16);
		}
	}


	/**
	 * Fills slot index only while its traffic value is 0; sampleIndex only moves forward, e.g.
	 * index 3 with sampleIndex 1 makes it 4.
	 */
	final void recordTimedSample(final int index, final long ago, final long nowTick)
	{
		if (index >= 0 && index < trafficBytes.length && trafficBytes[index] == 0L)
		{
			sampleTimes[index] = ago;
			trafficBytes[index] = nowTick;
			sampleIndex = Math.max(sampleIndex, index + 1);
		}
	}


	/**
	 * Records a finished task and its error, if any; stops the collector
	 * once all tasks are done.
	 */
	final void recordError(final int errorCode, final String errorInfo)
	{
		// A positive code is written, with its message, into every thread slot still at 0; every
		// call, error or not, counts one task as done.
		if (errorCode > 0)
		{
			for (int i = 0; i < this.threadCount; ++i)
			{
				if (threadErrors[i] == 0)
				{
					threadErrors[i] = errorCode;
					threadErrorMessages[i] = errorInfo;
				}
			}
		}

		--pendingThreads;
		if (pendingThreads <= 0)
		{
			try
			{
				// put waits for space, so the last task's stop token is not dropped.
				messages.put(stopToken);
			}
			catch (final Exception ignored)
			{
			}
		}
	}


	/**
	 * Byte limit for the run; progress and the data limit are measured against it.
	 */
	public int limit;

	final boolean isLimitReached()
	{
		// Refreshes the limits and progress before answering.
		recordSpeed();
		return limits.isAnyLimitReached();
	}


	final void addSample(final long ago, final long nowTick)
	{
		// Once all 150 slots are used, further readings are ignored.
		if (sampleIndex >= 0 && sampleIndex < sampleTimes.length)
		{
			sampleTimes[sampleIndex] = ago;
			trafficBytes[sampleIndex] = nowTick;
			++sampleIndex;
		}
	}


	/**
	 * Sum of each thread's running byte total.
	 */
	public final int getTotalBytes()
	{
		int total = 0;
		for (int i = 0; i < this.threadCount; ++i)
		{
			total += threadStats[i].totalBytes;
		}

		return total;
	}


	/* Error code of the last thread, 0 if none */
	public final int getMaxError()
	{
		int errorCode = 0;
		for (final int error : threadErrors)
		{
			errorCode = error;
			if (errorCode <= 0)
			{
				errorCode = 0;
			}
		}

		return errorCode;
	}


	/**
	 * Last non-null message in thread order, or an empty string.
	 */
	public final String getLastError()
	{
		String lastError = null;
		for (final String error : threadErrorMessages)
		{
			if (error != null)
			{
				lastError = error;
			}
		}

		return lastError != null ? lastError : "";
	}


	/**
	 * Speed over all recorded samples with no minimum duration.
	 */
	public final int getAggregateSpeed()
	{
		return windowSpeed(samples, 0, recordCount, -1);
	}


	/**
	 * Any method other than the two trimmed ones falls back to the all-samples speed.
	 */
	public final int getSpeedForMethod(final int delay)
	{
		switch (method)
		{
			case SKIP_BEST10_WORST40:
			{
				return getSpeedSkipBest10Worst40(delay);
			}
			case SKIP_BEST10_WORST30:
			{
				return getSpeedSkipBest10Worst30(delay);
			}
			default:
			{
				return getAggregateSpeed();
			}
		}
	}
}
