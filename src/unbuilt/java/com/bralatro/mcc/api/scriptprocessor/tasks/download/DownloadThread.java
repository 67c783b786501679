/*
 * Measures HTTP download throughput on one worker thread for a DownloadTestTask. run() connects to
 * the test URL, making up to five attempts, and takes the connect time as ping. It then starts a
 * main-looper timer for the test duration and reads the body, grouping bytes into TimedDataChunk
 * samples of at least 100 ms that are kept both in arrival order and sorted by speed.
 * computeStatistics() turns the sorted samples into min, average and max speeds and a
 * DownloadTestResult, alongside the highest network type seen. The test ends through cancel(),
 * reached from the timer via durationExpired(), from the end of run(), or from the caller, and is
 * reported to the task through downloadThreadComplete or downloadThreadError.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bralatro.datacollectorlib.SimIdentifier;
import com.bralatro.datacollectorlib.telephony.SimCard;
import com.bralatro.mcc.api.DataCollectorStrings;
import com.bralatro.mcc.api.MccServiceSettings;
import com.bralatro.mcc.api.scriptprocessor.parser.DownloadTest;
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
import java.util.Iterator;

/**
 * The public fields are shared between run() on this thread and durationExpired(), which runs on
 * the main looper.
 */
public class DownloadThread extends Thread {
	
	/**
	 * Samples in ascending getSpeed() order, kept so by the insertion steps in run();
	 * computeStatistics() takes its quarter-based windows from this order.
	 */
	public ArrayList<TimedDataChunk> sortedChunks = null;
	/**
	 * The same samples in arrival order, passed with sampleInterval to setSpeedSamples and printed
	 * by the debug log in cancel().
	 */
	public ArrayList<TimedDataChunk> chunks = null;
	/**
	 * Connection and stream of the current attempt, held in fields so cancel() can close them from
	 * another thread.
	 */
	public HttpURLConnection connection = null;
	public BufferedInputStream inputStream = null;
	
	/**
	 * Milliseconds from just before getInputStream() until it returned, both taken with
	 * SystemClock.elapsedRealtime().
	 */
	public long pingTime = 0;
	/**
	 * Filled by computeStatistics(); minSpeed stays 0 while fewer than eight samples exist.
	 */
	public long avgSpeed = 0;
	public long maxSpeed = 0;
	public long minSpeed = 0;
	
	/**
	 * Both are reset per connected attempt; duration counts milliseconds since the response
	 * arrived and is updated after every read.
	 */
	public long totalDataTransferred = 0;
	public long duration = 0;
	
	/**
	 * Highest non-zero network type seen by checkTestTechnology(), with its display string; the
	 * string stays null until a non-zero type is seen.
	 */
	public int technologyType = 0;
	public String technologyTypeString = null;
	
	public boolean cancelled = false;
	public int threadNumber = 0;
	public DownloadTestResult result = null;

	/**
	 * Sample interval handed to setSpeedSamples; the constructor always overwrites this default.
	 */
	public long sampleInterval = 250;

    public SimIdentifier simIdentifier = null;
	
	public DownloadTestTask testTask;

	public DownloadThread(DownloadTestTask testTask, int threadNumber, long sampleInterval, SimIdentifier simIdentifier)
	{
		super();
		this.testTask = testTask;
		this.threadNumber = threadNumber;
		this.sampleInterval = sampleInterval;
        this.simIdentifier = simIdentifier;
	}

	/**
	 * Refreshes the network type, then derives speeds from the sorted samples and stores a fresh
	 * result without speed samples. Any exception is swallowed, leaving whatever fields were
	 * already set.
	 */
	public final void computeStatistics()
	{
	    try
	    {
        	checkTestTechnology();
        	
        	avgSpeed = maxSpeed = minSpeed = 0;
        	
        	int sortedChunksSize = sortedChunks.size();
        	// With no samples the speeds stay 0 and result is left unchanged.
        	if (sortedChunksSize != 0)
        	{
        		if (sortedChunksSize >= 8)
        		{
	        		/*======================
	        		 * Statistical analysis
	        		 ======================*/
	        		long min = 0;
	        		long average = 0;
	        		long max = 0;
	        		// Example with 8 samples: quarter is 2, so each sum covers 4 samples; min
	        		// averages indices 0-3, average indices 2-5 and max indices 3-6, all taken
	        		// from the ascending list.
	        		int quarter = sortedChunksSize/4;
	        		for (int chunkItr=0; chunkItr<quarter*2; chunkItr++)
	        		{
	        			min += sortedChunks.get(chunkItr).getSpeed();
	        			average += sortedChunks.get(quarter + chunkItr).getSpeed();
	        			// The highest index read is 3*quarter + quarter/2 - 1, which stays below
	        			// the size because the size is at least 4*quarter.
	        			max += sortedChunks.get(quarter + chunkItr + quarter/2).getSpeed();
	        		}
	        		minSpeed = (long)(min/(double)(quarter*2));
	        		avgSpeed = (long)(average/(double)(quarter*2));
	        		maxSpeed = (long)(max/(double)(quarter*2));
        		}
        		else
        		{
        			/*======================
	        		 * Statistical analysis
	        		 ======================*/
	        		long total = 0;
	        		long max = 0;
	        		// Under eight samples, the average is taken over all of them and max is the
	        		// single fastest sample.
	        		for (int chunkItr=0; chunkItr<sortedChunksSize; chunkItr++)
	        		{
	        			TimedDataChunk timedDataChunk = sortedChunks.get(chunkItr);
	        			total += timedDataChunk.getSpeed();
	        			if (timedDataChunk.getSpeed() > max)
	        			{
	        				max = timedDataChunk.getSpeed();
	        			}
	        		}
	        		avgSpeed = (long)(total/(double)(sortedChunksSize));
	        		maxSpeed = (long)(max);
        		}
        		
        		DownloadTest test = (DownloadTest)testTask.getTest();
        		String url = test.getUrl();
        		
        		result = new DownloadTestResult();
        		result.setDuration(duration);
                result.setSize(totalDataTransferred);
                result.setAvgSpeed(avgSpeed);
                result.setMaxSpeed(maxSpeed);
                result.setMinSpeed(minSpeed);
                result.setPingTime(pingTime);
                result.setUrl(url);
                result.setTechnologyType(technologyType);
                result.setTechnology(technologyTypeString);
        	}
	    }
	    catch (Exception ex)
	    {
	    }
		
	}
	
	/**
	 * Only the first call does any work, because cancelled is set before anything else. After
	 * stopping the timer, it computes statistics, logs the raw samples in debug mode and builds a
	 * result with speed samples.
	 */
	public void cancel()
	{
		if (!isCancelled())
		{
			cancelled = true;
			
			killDurationHandler();		
			computeStatistics();
			
			if (MccServiceSettings.DEBUG_MODE_ENABLED)
			{
			try
			{
				ArrayList<String> list = new ArrayList<String>();
				list.add("---- Raw Downloaded Chunks (total=" + totalDataTransferred + " bytes duration=" + duration + "ms avg=" + avgSpeed + " bytes/sec max=" + maxSpeed + " bytes/sec ----");
				
				list.add(TimedDataChunk.csvHeaderString());
				Iterator<TimedDataChunk> i = chunks.iterator();
				int i2 = 0;
				while (i.hasNext())
				{
					TimedDataChunk chunk = i.next();
					list.add(i2 + "," + chunk.toCsvString());
					i2++;
				}
				list.add("---- Downloaded Chunks (total=" + totalDataTransferred + " bytes duration=" + duration + "ms avg=" + avgSpeed + " bytes/sec max=" + maxSpeed + " bytes/sec ----");
				
				i = sortedChunks.iterator();
				i2 = 0;
				while (i.hasNext())
				{
					TimedDataChunk chunk = i.next();
					list.add("Chunk #" + i2 + " - " + chunk.toString());
					i2++;
				}
				BralatroTools.log(this.getClass().getName(), list);
			}
			catch (Exception ex) {}
			}
			
			DownloadTest test = (DownloadTest)testTask.getTest();
			String url = test.getUrl();
			
			result = new DownloadTestResult();
			result.setDuration(duration);
            result.setSize(totalDataTransferred);
            result.setAvgSpeed(avgSpeed);
            result.setMaxSpeed(maxSpeed);
            result.setMinSpeed(minSpeed);
            result.setPingTime(pingTime);
            result.setUrl(url);
            result.setTechnologyType(technologyType);
            result.setTechnology(technologyTypeString);
            result.setSpeedSamples(chunks, sampleInterval);
			
			// Closing runs on its own thread, so the caller's thread never blocks on it; that
			// caller is the main looper when the timer fires. A read still blocked in run() may
			// then fail, and run() treats that as no error because cancelled is already set.
			Thread t = new Thread()
			{
				@Override
				public void run() {
					try
					{
						if (inputStream != null) inputStream.close();
					}
					catch (Throwable t) {}
					try
					{
						if (connection != null) connection.disconnect();
					}
					catch (Exception ex) {}
				};
			};
			t.start();
		}
	}
	
	/**
	 * Keeps the first non-zero network type reported for this SIM and afterwards only replaces it
	 * with a numerically higher one, so a test that drops to a lower type keeps the higher value.
	 * Failures are logged and leave the fields unchanged.
	 */
	public void checkTestTechnology()
	{
		try
		{
            SimCard simCard = SimCard.Companion.getInstance(testTask.getContext(), simIdentifier);
			int newTechTypeInt = BralatroNetworkTools.getNetworkType(testTask.getContext(), simCard, simIdentifier);
				
			if (technologyTypeString == null)
			{
				if (newTechTypeInt != 0)
				{
					technologyType = newTechTypeInt;
					technologyTypeString = DataCollectorStrings.getNetworkTypeString(technologyType);
				}
			}
			else
			{					
				if (technologyType < newTechTypeInt)
				{
					technologyType = newTechTypeInt;
					technologyTypeString = DataCollectorStrings.getNetworkTypeString(technologyType);
				}
			}
		}
		catch (Exception ex)
		{
			BralatroTools.logException(getClass().getName(), ex);
		}
		return;
	}
	
	public Handler mDurationHandler;
	/**
	 * Posted on the main looper in run() with the test duration as delay; removed by
	 * killDurationHandler().
	 */
	public Runnable mDurationRunnable = new Runnable() {
		@Override
		public void run() {
			durationExpired();
		}
	};
	
	/**
	 * Reports completion when the timer fires. cancel() sets cancelled, so the read loop stops,
	 * and run() skips its own reporting if this has already run.
	 */
	public void durationExpired()
	{
		if (!isCancelled())
		{
			cancel();
			BralatroTools.log(this.getClass().getName(), "Download Thread " + threadNumber + " duration expired");
			// Statistics and result are rebuilt after cancel(), so the task receives the figures
			// as they stood when the timer fired.
			computeStatistics();
			
			DownloadTest test = (DownloadTest)testTask.getTest();
			String url = test.getUrl();
			
			result = new DownloadTestResult();
			result.setDuration(duration);
            result.setSize(totalDataTransferred);
            result.setAvgSpeed(avgSpeed);
            result.setMaxSpeed(maxSpeed);
            result.setMinSpeed(minSpeed);
            result.setPingTime(pingTime);
            result.setUrl(url);
            result.setTechnologyType(technologyType);
            result.setTechnology(technologyTypeString);
            result.setSpeedSamples(chunks, sampleInterval);
			
			testTask.downloadThreadComplete(this);
		}
	}
	
	public long getPingTime() {
		return pingTime;
	}

	public int getTechnologyType() {
		return technologyType;
	}

	public String getTechnologyTypeString() {
		return technologyTypeString;
	}

	public int getThreadNumber() {
		return threadNumber;
	}

	public long getTotalDataTransferred() {
		return totalDataTransferred;
	}

	public boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 * If run() never connected, mDurationHandler is still null and the resulting exception is
	 * swallowed.
	 */
	public void killDurationHandler()
	{
		try
		{
			mDurationHandler.removeCallbacks(mDurationRunnable);
		}
		catch (Exception ex) {}
	}
	
	/**
	 * Runs the download and reports the outcome unless the thread was cancelled first, in which
	 * case durationExpired() or the caller has handled it.
	 */
	@Override
	public void run() {
		DownloadTest test = (DownloadTest)testTask.getTest();
		
		String url = test.getUrl();
		
		
		boolean resultGathered = false;
		int reattemptCount = 0;
		boolean error = false;
		int errorType = 0;
		// Only connection failures are retried: resultGathered is set once the input stream opens,
		// so a failure during the read ends the loop.
		while (!isCancelled() && !resultGathered && reattemptCount < 5)
		{
			reattemptCount++;
			try
			{
				// Fresh lists per attempt, so samples from a failed attempt are not mixed in.
				this.sortedChunks = new ArrayList<TimedDataChunk>();
				this.chunks = new ArrayList<TimedDataChunk>();
				
				// The http.keepAlive system property is process-wide; with it false, each attempt
				// opens a new connection rather than reusing a pooled one.
				System.setProperty("http.keepAlive", "false");
				
				long cRequestTime = 0;
				long cResponseTime = 0;
				
				BralatroTools.log(this.getClass().getName(), "Starting download thread " + threadNumber + " (attempt " + reattemptCount + ") ...");
				
				URL urlObject = new URL(url);
				// FirebasePerfUrlConnection.instrument wraps the connection for Firebase
				// Performance Monitoring.
				HttpURLConnection urlConnection = (HttpURLConnection)FirebasePerfUrlConnection.instrument(urlObject.openConnection());
				urlConnection.setUseCaches(false);
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(false);
				urlConnection.setRequestMethod("GET");
				// The read timeout comes from the test; connecting may take at most 5000 ms before
				// a SocketTimeoutException.
				urlConnection.setReadTimeout((int)testTask.getTest().getTimeout());
				urlConnection.setConnectTimeout(5000);
				connection = urlConnection;
				
				cRequestTime = SystemClock.elapsedRealtime();				
				inputStream = new BufferedInputStream(connection.getInputStream(), 1024);
				
				// Once connected, a failure is no longer retried
				resultGathered = true;
				
				cResponseTime = SystemClock.elapsedRealtime();
				pingTime = cResponseTime - cRequestTime;
				
				/*========================
				 * Start the test timer
				========================*/
				mDurationHandler = new Handler(Looper.getMainLooper());
				// The timer starts only after the response arrives, so connect time does not eat
				// into the test duration.
				mDurationHandler.postDelayed(mDurationRunnable, testTask.getTest().getDuration());
				
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				totalDataTransferred = 0;
				
				duration = 0;
                    
                long cTime = 0;
                long cPreviousTime = cResponseTime;
                long cTotalDataChunk = 0;

                // Each read takes up to 1024 bytes; the loop ends on end of stream, on a read
                // error, or once cancelled is seen after a read returns.
                while (!isCancelled() && ((bufferLength = inputStream.read(buffer)) != -1)) 
                {
                	cTime = SystemClock.elapsedRealtime();
                	cTotalDataChunk += bufferLength;
                	totalDataTransferred += bufferLength;
                	long cHeartBeatDifference = cTime - cPreviousTime;
                	// Bytes pile up until at least 100 ms have passed since the last sample.
                	// Example: reads arriving 40, 90 and 130 ms after it form one sample at 130 ms
                	// holding all three reads' bytes.
                	if (cHeartBeatDifference >= 100)
                	{
                		if (cTotalDataChunk > 0)
                		{
	                		long cTimeFromStart = cTime - cResponseTime;
	                		TimedDataChunk timedDataChunk = new TimedDataChunk(cTimeFromStart, cHeartBeatDifference, cTotalDataChunk, null);
	                		timedDataChunk.setTotalBytes(totalDataTransferred);
	                		chunks.add(timedDataChunk);
	        				
	                		/*=====================
	                		 * Insert sorted chunk
	                		=====================*/
	        				boolean inserted = false;
	        				// The new sample goes before the first one whose speed is equal or
	        				// higher, keeping the list ascending; if none is found it is appended.
	        				if (!sortedChunks.isEmpty())
	        				{
	        					for (int sortedChunksIter=0; sortedChunksIter<sortedChunks.size(); sortedChunksIter++)
	    						{
	    							TimedDataChunk existingTimedDataChunk = sortedChunks.get(sortedChunksIter);
	    							if (existingTimedDataChunk.getSpeed() >= timedDataChunk.getSpeed())
	    							{
	    								sortedChunks.add(sortedChunksIter, timedDataChunk);
	    								inserted = true;
	    								break;
	    							}
	    						}
	        				}
	        				
	        				if (!inserted)
	        				{
	        					sortedChunks.add(timedDataChunk);
	        				}
	        				
	        				/*===========================
	        				* Compute download statistics
	        				===========================*/
	        				computeStatistics();
                		}
	                    
                		/*===========================
                		 * Reset timing information
                		===========================*/
                		cPreviousTime = SystemClock.elapsedRealtime();
                		cTotalDataChunk = 0;
                	}
                	// Since duration is rewritten after every read, it ends at the time of the
                	// last read.
                	duration = SystemClock.elapsedRealtime() - cResponseTime;
                }
                
                /*============================
                 * End dealing with chunk
                ============================*/
				if (cTotalDataChunk > 0)
				{
					// Bytes read after the last full sample form a shorter final sample, dropped
					// if its interval is 0 ms.
					long cTimeFromStart = cTime - cResponseTime;
					// This local shadows the sampleInterval field, which keeps the constructor
					// value.
					long sampleInterval = cTime-cPreviousTime;
					if (sampleInterval > 0)
					{
						TimedDataChunk timedDataChunk = new TimedDataChunk(cTimeFromStart, sampleInterval, cTotalDataChunk, null);
				  		timedDataChunk.setTotalBytes(totalDataTransferred);
				  		chunks.add(timedDataChunk);
  				
			    	    /*=====================
			             * Insert sorted chunk
			            =====================*/
			  			boolean inserted = false;
			  			if (!sortedChunks.isEmpty())
			  			{
			  				for (int sortedChunksIter=0; sortedChunksIter<sortedChunks.size(); sortedChunksIter++)
							{
								TimedDataChunk existingTimedDataChunk = sortedChunks.get(sortedChunksIter);
								if (existingTimedDataChunk.getSpeed() >= timedDataChunk.getSpeed())
								{
									sortedChunks.add(sortedChunksIter, timedDataChunk);
									inserted = true;
									break;
								}
							}
			  			}
			  			
			  			if (!inserted)
			  			{
			  				sortedChunks.add(timedDataChunk);
			  			}
					}
				}
				    
				// Statistics also cover the trailing sample, or are computed for the first time
				// when the whole body arrived within 100 ms.
				computeStatistics(); 
				    
				/*=======================
				 * Download Complete
				=======================*/
				resultGathered = true;
				error = false;
				errorType = 0;
			}
			catch (SocketTimeoutException e)
			{
				// SocketTimeoutException and FileNotFoundException are IOException subclasses, so
				// they must be caught first to get codes 4 and 1 instead of 2.
				error = true;
				errorType = 4;
				// Failures once cancelled are expected from closing the stream, so they are
				// neither logged nor kept as errors.
				if (!isCancelled())
				{
					BralatroTools.logException(this.getClass().getName(), e);
				}
				else
				{
					error = false;
					errorType = 0;
				}
			}
			catch (FileNotFoundException e)
			{
				error = true;
				errorType = 1;
				if (!isCancelled())
				{
					BralatroTools.logException(this.getClass().getName(), e);
				}
				else
				{
					error = false;
					errorType = 0;
				}
			}
			catch (IOException e)
			{
				error = true;
				errorType = 2;
				if (!isCancelled())
				{
					BralatroTools.logException(this.getClass().getName(), e);
				}
				else
				{
					error = false;
					errorType = 0;
				}
			}
			catch (Exception e)
			{
				error = true;
				errorType = 3;
				if (!isCancelled())
				{
					BralatroTools.logException(this.getClass().getName(), e);
				}
				else
				{
					error = false;
					errorType = 0;
				}
			}
			finally
			{
				try
				{
					// Runs after every attempt, so a retry starts without an open stream or
					// connection from the previous one.
					if (this.inputStream != null) inputStream.close();
				}
				catch (Throwable t) {}
				try
				{
					if (this.connection != null) connection.disconnect();
				}
				catch (Exception ex) {}
			}
	    }
		
		// When the download ends on its own, this thread cancels itself and reports once.
		if (!isCancelled())
		{
			// cancel() stops the timer and builds a full result; the branches below then replace
			// it.
			cancel();
			
			/*=========================
			 * Generate download error
			==========================*/
			if (error)
			{
				// An error result carries only the code and URL: 1 file not found, 2 other I/O, 3
				// any other exception, 4 timeout.
				result = new DownloadTestResult();
				result.setErrorCode(errorType);
				result.setUrl(url);
				testTask.downloadThreadError(this, null, result);
			}
			else
			{
				// Recomputed here to capture the final network type and samples before the task is
				// told of completion.
				computeStatistics();		    
				
				result = new DownloadTestResult();
	            result.setDuration(duration);
	            result.setSize(totalDataTransferred);
	            result.setAvgSpeed(avgSpeed);
	            result.setMaxSpeed(maxSpeed);
	            result.setMinSpeed(minSpeed);
	            result.setPingTime(pingTime);
	            result.setUrl(url);
	            result.setTechnologyType(technologyType);
	            result.setTechnology(technologyTypeString);
	            result.setSpeedSamples(chunks, sampleInterval);
	  		    testTask.downloadThreadComplete(this);
			}
		}
	}
}
