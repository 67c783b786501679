/*
 * Downloads one URL over HTTP on its own thread to measure throughput, and feeds the byte stream
 * to attached VirtualVideoDownload objects whose play-start, buffer and rebuffer figures go into
 * the result. run() connects with up to five attempts and reads in 1 KB blocks. For each read it
 * logs cumulative progress, and it cuts a speed sample about every 100 ms. A main-looper Handler
 * calls durationExpired after durationMillis to stop the download. Stopping always goes through
 * cancel(), which sets the flag the read loop checks, derives min/avg/max speeds from the
 * speed-sorted chunks and builds a VideoDownloadTestResult. The owning task hears the outcome
 * through downloadThreadComplete or downloadThreadError.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.videodownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bralatro.datacollectorlib.SimIdentifier;
import com.bralatro.datacollectorlib.telephony.SimCard;
import com.bralatro.mcc.api.DataCollectorStrings;
import com.bralatro.mcc.api.scriptprocessor.parser.VideoDownloadTest;
import com.bralatro.mcc.api.scriptprocessor.tasks.TimedDataChunk;
import com.bralatro.mcc.api.tools.BralatroNetworkTools;
import com.bralatro.mcc.api.tools.BralatroTools;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

/**
 * State is written by run() on this thread and read by cancel() and durationExpired(), which can
 * run on the main looper, so these public fields are shared across threads.
 */
public class VideoDownloadThread extends Thread
{
    public VideoDownloadTestTask testTask;

    public long durationMillis = 0;
    public long timeoutMillis = 0;
    public String url = null;
    /**
     * Speed samples kept in ascending order of speed by run()'s insertion; computeSpeeds relies on
     * that order to take low, middle and high slices.
     */
    public ArrayList chunks = null;
    /**
     * The same samples as chunks, but in arrival order; passed with sampleInterval to the result.
     */
    public ArrayList speedSamples = null;
    /**
     * One DownloadProgress per read, appended in time order, which lets downloadProgressAtTime
     * stop at the first later entry.
     */
    public ArrayList progressLog = null;

    public ArrayList<VirtualVideoDownload> virtualDownloads = null;

    public HttpURLConnection connection = null;
    public BufferedInputStream inputStream = null;

    /**
     * Milliseconds from opening the connection until getInputStream returned, set in run().
     */
    public long pingTime = 0;
    public long avgSpeed = 0;
    public long minSpeed = 0;
    public long maxSpeed = 0;

    public long totalDataTransferred = 0;
    public long elapsedDuration = 0;

    /**
     * Highest TelephonyManager network type seen by checkTestTechnology; technology holds its
     * string and stays null until a known type is read.
     */
    public int technologyType = 0;
    public String technology = null;

    /**
     * Set by cancel(); the read loop, the retry loop and the end of run() all check it, and it
     * turns a second cancel or durationExpired call into a no-op.
     */
    public boolean cancelled = false;

    public int threadNumber = 0;

    public VideoDownloadTestResult results = null;
    public Context context;

    /**
     * Only forwarded to setSpeedSamples; run() cuts samples on a 100 ms window regardless of this
     * value.
     */
    public long sampleInterval = 250;
    public SimIdentifier simIdentifier = null;

    public Handler mDurationHandler;
    /**
     * Posted on the main looper only once a connection has opened, so durationMillis counts from
     * the response, not from the first connect attempt.
     */
    public Runnable mDurationRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            durationExpired();
        }
    };


    /**
     * Entry of progressLog: time is milliseconds since startTime and bytes is the running total at
     * that read, both narrowed to int.
     */
    public class DownloadProgress
    {
        public int time = 0;
        public int bytes = 0;

        public DownloadProgress(int time, int bytes)
        {
            this.time = time;
            this.bytes = bytes;
        }

        @Override
        public String toString()
        {
            return time + " : " + bytes;
        }
    }

    /**
     * Copies duration, timeout and URL from the task's test, which must be a VideoDownloadTest or
     * the cast throws.
     */
    public VideoDownloadThread(VideoDownloadTestTask creator, int id, long sampleInterval, SimIdentifier simIdentifier)
    {
        testTask = creator;
        threadNumber = id;
        this.sampleInterval = sampleInterval;

        virtualDownloads = new ArrayList();

        durationMillis = testTask.getTest().getDuration();
        timeoutMillis = testTask.getTest().getTimeout();
        url = ((VideoDownloadTest) testTask.getTest()).getUrl();
        context = testTask.getContext();
        this.simIdentifier = simIdentifier;
    }

    public void addVirtualVideoDownload(VirtualVideoDownload download)
    {
        virtualDownloads.add(download);
    }

    /**
     * Compute the resulting download speeds - minimum, maximum and average
     */
    public final void computeSpeeds()
    {
        // Any exception leaves whatever speeds were set so far and is swallowed.
        try
        {
            // Refreshes the network reading, so technology reflects the moment speeds are
            // computed.
            checkTestTechnology();

            minSpeed = 0;
            maxSpeed = 0;
            avgSpeed = 0;

            int noSamples = chunks.size();

            // With no samples all three speeds stay 0.
            if (noSamples == 0) return;

            long minTotal = 0;
            long avgTotal = 0;
            long maxTotal = 0;

            // With eight or more samples, three overlapping windows of 2*incr sorted samples are
            // averaged. For 10 samples incr is 2: min averages indices 0-3, avg 2-5 and max 3-6,
            // each divided by 4. The top index stays under 3.5*incr, inside the list.
            if (noSamples >= 8)
            {
                int incr = (int) (noSamples / 4);

                for (int i = 0; i < (incr * 2); i++)
                {
                    minTotal += ((TimedDataChunk) chunks.get(i)).getSpeed();
                    avgTotal += ((TimedDataChunk) chunks.get(i + incr)).getSpeed();
                    maxTotal += ((TimedDataChunk) chunks.get(i + incr + (int) (incr / 2))).getSpeed();
                }

                minSpeed = (long) (minTotal / (double) (incr * 2));
                avgSpeed = (long) (avgTotal / (double) (incr * 2));
                maxSpeed = (long) (maxTotal / (double) (incr * 2));
            } else
            {
                // Under eight samples, average over all of them and keep the largest; minSpeed is
                // left at 0.
                for (int i = 0; i < noSamples; i++)
                {
                    TimedDataChunk chunk = (TimedDataChunk) chunks.get(i);
                    avgTotal += chunk.getSpeed();
                    if (chunk.getSpeed() > maxSpeed) maxSpeed = chunk.getSpeed();
                }

                avgSpeed = (long) ((double) avgTotal / noSamples);
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Freezes the test by stopping the duration timer, computing speeds, finishing running virtual
     * downloads and building results. It does not notify testTask; durationExpired and run() do
     * that after calling it.
     */
    public void cancel()
    {
        try
        {
            if (!isCancelled())
            {
                cancelled = true;
                killDurationHandler();
                computeSpeeds();

                for (VirtualVideoDownload download : virtualDownloads)
                {
                    if (!download.hasFinished())
                    {
                        download.finish(SystemClock.elapsedRealtime());
                    }
                }

                results = new VideoDownloadTestResult();

                results.setDuration(elapsedDuration);
                results.setSize(totalDataTransferred);
                results.setAvgSpeed(avgSpeed);
                results.setMaxSpeed(maxSpeed);
                results.setMinSpeed(minSpeed);
                results.setPingTime(pingTime);
                results.setUrl(url);
                results.setTechnologyType(technologyType);
                results.setTechnology(technology);
                results.setSpeedSamples(speedSamples, sampleInterval);

                for (VirtualVideoDownload download : virtualDownloads)
                {
                    // Bytes received by each virtual download's minimum buffer time come from the
                    // progress log, or 0 if nothing had arrived by then.
                    DownloadProgress progress = downloadProgressAtTime(download.getMinimumBufferTime());
                    long dataByThen = 0;
                    if (progress != null) dataByThen = progress.bytes;

                    results.addTestResult(download.getResolution(), url, download.getPlayStartTime(), download.getMinimumBufferTime(), dataByThen, download.getRebufferCount(), download.getRebufferingDuration());
                }

                // Close and disconnect run on a fresh thread so this call does not wait on network
                // teardown. Closing the stream can end a blocked read in run(), whose exception is
                // then ignored because cancelled is already set.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if (inputStream != null) inputStream.close();
                        }
                        catch (Throwable t)
                        {
                            ;
                        }
                        try
                        {
                            if (connection != null) connection.disconnect();
                        }
                        catch (Exception e)
                        {
                            ;
                        }
                    }
                }.start();
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Reads the current network type for this SIM. The first known type is stored; later readings
     * replace it only when numerically greater, so 13 after 3 is kept and 3 after 13 is ignored.
     * An UNKNOWN first reading leaves technology null.
     */
    public void checkTestTechnology()
    {
        try
        {
            SimCard simCard = SimCard.Companion.getInstance(context, simIdentifier);
            int tech = BralatroNetworkTools.getNetworkType(context, simCard, simIdentifier);

            if (technology == null)
            {
                if (tech == TelephonyManager.NETWORK_TYPE_UNKNOWN) return;
                technologyType = tech;
            } else
            {
                if (technologyType >= tech) return;
                technologyType = tech;
            }

            technology = DataCollectorStrings.getNetworkTypeString(tech);
        } catch (Exception e)
        {
            BralatroTools.logException(this.getClass().getName(), e);
        }
    }

    /**
     * Returns the last progress entry whose time is at or before timeMillis, or null if the log is
     * absent or starts later. With entries at 50, 120 and 300 ms, a query for 200 returns the 120
     * entry and stops on reaching 300.
     */
    public DownloadProgress downloadProgressAtTime(long timeMillis)
    {
        if (progressLog == null) return null;

        DownloadProgress current = null;

        try
        {
            int size = progressLog.size();
            for (int i = 0; i < size; i++)
            {
                DownloadProgress progress = (DownloadProgress) progressLog.get(i);

                if (progress.time <= timeMillis)
                {
                    current = progress;
                } else if (progress.time > timeMillis)
                {
                    return current;
                }
            }
        } catch (Exception e)
        {

        }

        return current;
    }

    /**
     * Runs on the main looper when the duration timer fires. cancel() stops reading and sets the
     * flag; results are then rebuilt from the same state and handed to testTask as a completed
     * download.
     */
    public void durationExpired()
    {
        if (!isCancelled())
        {
            cancel();

            BralatroTools.log(this.getClass().getName(), "Download Thread " + threadNumber + " duration expired");

            computeSpeeds();

            // Downloads that cancel() already finished are skipped by hasFinished, so their end
            // times stay as cancel() set them.
            for (VirtualVideoDownload download : virtualDownloads)
            {
                if (!download.hasFinished())
                {
                    download.finish(SystemClock.elapsedRealtime());
                }
            }

            results = new VideoDownloadTestResult();

            results.setDuration(elapsedDuration);
            results.setSize(totalDataTransferred);
            results.setAvgSpeed(avgSpeed);
            results.setMaxSpeed(maxSpeed);
            results.setMinSpeed(minSpeed);
            results.setPingTime(pingTime);
            results.setUrl(url);
            results.setTechnologyType(technologyType);
            results.setTechnology(technology);
            results.setSpeedSamples(speedSamples, sampleInterval);

            for (VirtualVideoDownload download : virtualDownloads)
            {
                DownloadProgress progress = downloadProgressAtTime(download.getMinimumBufferTime());
                long dataByThen = 0;
                if (progress != null) dataByThen = progress.bytes;

                results.addTestResult(download.getResolution(), url, download.getPlayStartTime(), download.getMinimumBufferTime(), dataByThen, download.getRebufferCount(), download.getRebufferingDuration());
            }

            if (testTask != null)
            {
                testTask.downloadThreadComplete(this, results);
            }
        }
    }

    public VideoDownloadTestResult getResults()
    {
        return results;
    }

    public int getThreadNumber()
    {
        return threadNumber;
    }

    public long getTotalDataTransferred()
    {
        return totalDataTransferred;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Removes a pending duration callback; any exception, such as mDurationHandler still being
     * null before a connection opened, is swallowed.
     */
    public void killDurationHandler()
    {
        try
        {
            mDurationHandler.removeCallbacks(mDurationRunnable);
        } catch (Exception e)
        {

        }
    }

    @Override
    public void run()
    {
        // downloadError and errorCode carry the last attempt's outcome out of the loop; if all
        // five attempts fail, the final attempt's code is reported.
        boolean downloadError = false;
        boolean connected = false;
        int errorCode = 0;
        int attempt = 0;

        // Retry only while the stream could not be opened
        while (!isCancelled() && !connected && attempt < 5)
        {
            attempt++;

            // Reset on each attempt so an earlier failure does not outlive a later success.
            downloadError = false;

            long firstByteTime, lastGoodTime;
            long dataReceivedBuffer = 0;
            long startTime = 0;
            long lastUpdate;
            long timeLapsSinceLastSample;

            try
            {
                // Sample lists are recreated per attempt so a failed attempt leaves no data
                // behind.
                chunks = new ArrayList();
                speedSamples = new ArrayList();
                progressLog = new ArrayList();

                // Disables HTTP keep-alive for the whole process, so each attempt opens a fresh
                // connection instead of reusing a pooled one.
                System.setProperty("http.keepAlive", "false");

                BralatroTools.log(this.getClass().getName(), "Starting video download thread " + threadNumber + " (attempt " + attempt + ") ...");

                long connectStartTime = SystemClock.elapsedRealtime();

                for (VirtualVideoDownload download : virtualDownloads)
                {
                    // Virtual downloads are re-initialized with this attempt's connect start time
                    // on every attempt.
                    download.init(connectStartTime);
                }

                URL requestUrl = new URL(url);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());

                // Allow Inputs & Outputs
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(false);

                connection.setRequestMethod("GET");

                // A read stalled past 5 s surfaces as SocketTimeoutException and is reported as
                // code 4.
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(5000);

                inputStream = new BufferedInputStream(connection.getInputStream(), 1024);
                // Set only after the response stream opens; from here on no retry happens, even if
                // reading fails.
                connected = true;

                startTime = SystemClock.elapsedRealtime();
                lastGoodTime = startTime;
                firstByteTime = startTime;

                lastUpdate = lastGoodTime;

                // The duration timer starts only now, so connect time is excluded from
                // durationMillis.
                mDurationHandler = new Handler(Looper.getMainLooper());
                mDurationHandler.postDelayed(mDurationRunnable, durationMillis);

                byte byteArray[] = new byte[1024];

                totalDataTransferred = 0;
                elapsedDuration = 0;

                // firstByteTime equals startTime, so pingTime runs from connect start to
                // getInputStream returning.
                pingTime = firstByteTime - connectStartTime;

                for (VirtualVideoDownload download : virtualDownloads)
                {
                    if (!download.hasStarted())
                    {
                        // Downloads not started yet start at the moment the stream opened.
                        download.start(firstByteTime);
                    }
                }

                int readLength = 0;
                long lastReadTime = startTime;

                // Ends at end of stream or when cancel() sets the flag; a read blocked while
                // cancel closes the stream throws instead.
                while ((!isCancelled()) && ((readLength = inputStream.read(byteArray)) != -1))
                {
                    long timeNow = SystemClock.elapsedRealtime();
                    lastReadTime = timeNow;

                    totalDataTransferred += readLength;
                    dataReceivedBuffer += readLength;

                    progressLog.add(new DownloadProgress((int) (timeNow - startTime), (int) totalDataTransferred));

                    for (VirtualVideoDownload download : virtualDownloads)
                    {
                        download.update(readLength, timeNow);
                    }

                    // A sample is cut once at least 100 ms have passed since the previous one. Its
                    // speed is the byte count of that window, not scaled per second, with the
                    // window length stored beside it.
                    long timeLaps = timeNow - lastUpdate;
                    if (timeLaps >= 100)
                    {
                        long speed = dataReceivedBuffer;
                        timeLapsSinceLastSample = timeLaps;

                        if (speed > 0)
                        {
                            TimedDataChunk chunk = new TimedDataChunk(timeNow - startTime, timeLapsSinceLastSample, speed, null);
                            speedSamples.add(chunk);

                            // Insert before the first chunk of equal or higher speed to keep
                            // chunks ascending; with speeds 10, 20, 30 a new 20 goes to index 1.
                            if (!chunks.isEmpty())
                            {
                                boolean added = false;

                                for (int i = 0; i < chunks.size(); i++)
                                {
                                    //Slow speeds
                                    if (((TimedDataChunk) chunks.get(i)).getSpeed() >= chunk.getSpeed())
                                    {
                                        chunks.add(i, chunk);
                                        added = true;
                                        break;
                                    }
                                }

                                if (!added)
                                {
                                    chunks.add(chunk);
                                }
                            } else chunks.add(chunk);
                        }

                        // The window restarts here, so bytes from the next read count toward the
                        // next sample.
                        lastGoodTime = SystemClock.elapsedRealtime();
                        dataReceivedBuffer = 0;
                        lastUpdate = lastGoodTime;
                    }

                    // Updated on every read, so cancel() sees the time up to the latest read.
                    elapsedDuration = (SystemClock.elapsedRealtime() - startTime);
                }

                // Bytes left since the last sample form a final, shorter sample ending at the last
                // read; a zero-length window is dropped.
                long timeNow = lastReadTime;
                if (dataReceivedBuffer > 0)
                {
                    timeLapsSinceLastSample = timeNow - lastUpdate;

                    if (timeLapsSinceLastSample > 0)
                    {
                        long speed = dataReceivedBuffer;

                        TimedDataChunk chunk = new TimedDataChunk(timeNow - startTime, timeLapsSinceLastSample, speed, null);
                        speedSamples.add(chunk);

                        if (!chunks.isEmpty())
                        {
                            boolean added = false;

                            for (int i = 0; i < chunks.size(); i++)
                            {
                                if (((TimedDataChunk) chunks.get(i)).getSpeed() >= chunk.getSpeed())
                                {
                                    chunks.add(i, chunk);
                                    added = true;
                                    break;
                                }
                            }

                            if (!added)
                            {
                                chunks.add(chunk);
                            }
                        } else chunks.add(chunk);
                    }
                }
            } catch (SocketTimeoutException timeoutException)
            {
                //Ignore if the test got cancelled
                if (!isCancelled())
                {
                    BralatroTools.logException(this.getClass().getName(), timeoutException);
                    // Codes are 4 for socket timeout, 1 for FileNotFoundException, 2 for other
                    // IOException and 3 for anything else; the two IOException subclasses must be
                    // caught before IOException itself. A cancelled test clears them to 0.
                    errorCode = 4;
                    downloadError = true;
                } else
                {
                    errorCode = 0;
                    downloadError = false;
                }
            } catch (FileNotFoundException resourceNotFoundException)
            {
                if (!isCancelled())
                {
                    BralatroTools.logException(this.getClass().getName(), resourceNotFoundException);
                    errorCode = 1;
                    downloadError = true;
                } else
                {
                    errorCode = 0;
                    downloadError = false;
                }
            } catch (IOException ioException)
            {
                if (!isCancelled())
                {
                    BralatroTools.logException(this.getClass().getName(), ioException);
                    errorCode = 2;
                    downloadError = true;
                } else
                {
                    errorCode = 0;
                    downloadError = false;
                }
            } catch (Exception e)
            {
                if (!isCancelled())
                {
                    BralatroTools.logException(this.getClass().getName(), e);
                    errorCode = 3;
                    downloadError = true;
                } else
                {
                    errorCode = 0;
                    downloadError = false;
                }
            } finally
            {
                try
                {
                    // Stream and connection are released after every attempt, failed ones
                    // included, before any retry.
                    if (inputStream != null) inputStream.close();
                }
                catch (Throwable t)
                {
                    ;
                }

                try
                {
                    if (connection != null) connection.disconnect();
                } catch (Exception e)
                {
                }
            }

        }

        // Skipped when cancel() already ran elsewhere; that path decides on its own whether to
        // report to testTask.
        if (!isCancelled())
        {
            // cancel() stops the timer and sets the flag so durationExpired cannot report a second
            // time; its results are replaced below.
            cancel();

            if (downloadError)
            {
                // An error result carries only the error code and URL.
                results = new VideoDownloadTestResult();
                results.setErrorCode(errorCode);
                results.setUrl(url);

                if (testTask != null)
                {
                    testTask.downloadThreadError(this, null, results);
                }
            } else
            {
                // Normal end of stream: the same result assembly as cancel(), then reported to
                // testTask as complete.
                computeSpeeds();

                for (VirtualVideoDownload download : virtualDownloads)
                {
                    if (!download.hasFinished())
                    {
                        download.finish(SystemClock.elapsedRealtime());
                    }
                }

                results = new VideoDownloadTestResult();

                results.setDuration(elapsedDuration);
                results.setSize(totalDataTransferred);
                results.setAvgSpeed(avgSpeed);
                results.setMaxSpeed(maxSpeed);
                results.setMinSpeed(minSpeed);
                results.setPingTime(pingTime);
                results.setUrl(url);
                results.setTechnologyType(technologyType);
                results.setTechnology(technology);
                results.setSpeedSamples(speedSamples, sampleInterval);

                for (VirtualVideoDownload download : virtualDownloads)
                {
                    DownloadProgress progress = downloadProgressAtTime(download.getMinimumBufferTime());
                    long dataByThen = 0;
                    if (progress != null) dataByThen = progress.bytes;

                    results.addTestResult(download.getResolution(), url, download.getPlayStartTime(), download.getMinimumBufferTime(), dataByThen, download.getRebufferCount(), download.getRebufferingDuration());
                }

                if (testTask != null)
                {
                    testTask.downloadThreadComplete(this, results);
                }
            }
        }
    }
}
