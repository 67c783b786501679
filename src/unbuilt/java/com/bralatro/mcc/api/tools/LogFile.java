/*
 * Buffers formatted lines for one log file and writes them out in batches: append prefixes each
 * line with a level letter, elapsed uptime and a wall-clock timestamp, queues it, and flushes once
 * 50 lines are waiting or more than 30 seconds have passed since the last flush. flush appends the
 * whole buffer to directory/filename under the path from BralatroLogger.getExternalFilesDir and
 * then empties it. The boolean returned by append tells the caller whether a flush happened, which
 * BralatroLogger uses to trigger media scans and rotation checks. append, flush, getFullFilename
 * and getCreationTime are synchronized on the instance.
 */
package com.bralatro.mcc.api.tools;

import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class LogFile
{
	/**
	 * Indexed by level: 0 D, 1 E, 2 I, 3 W, matching the codes BralatroLogger passes; any larger
	 * level throws inside append and that line is dropped.
	 */
	public static final char[] levelChars = { 'D', 'E', 'I', 'W' };
	/**
	 * Taken from the caller rather than the clock, so a reopened file keeps the age encoded in its
	 * name.
	 */
	public long creationTime = 0;
	public String filename;
	public String directory;
	/**
	 * Formatted lines, each ending in a newline, waiting for flush.
	 */
	public ArrayList buffer = null;
	/**
	 * Starts at 0, so the first append flushes at once whenever the clock reads more than 30000.
	 */
	public long lastFlushTime = 0;
	
	
	public LogFile(String destDirectory, String destFilename, long creationTime)
	{
		buffer = new ArrayList();
		
		// Store timestamp
		this.creationTime = creationTime;
		
		// Null arguments fall back to default.log in the base directory; slashes are stripped so
		// flush can join the parts with single separators.
		if (destFilename == null) destFilename = "default.log";
		
		if (destDirectory == null) destDirectory = "";
		
		directory = destDirectory.trim();
		filename = destFilename.trim();
		
		if (filename.startsWith("/")) 
		{
			filename = filename.substring(1);
		}
		
		if (directory.startsWith("/"))
		{
			directory = directory.substring(1);
		}
		
		if (directory.endsWith("/"))
		{
			directory = directory.substring(0, directory.length()-1);
		}
        
	}
	
	/**
	 * Splits milliseconds into hours, minutes, seconds and milliseconds; for example 3,723,004
	 * gives 1 h, 2 min, 3 s and 4 ms and prints "001:02:03.004".
	 */
	public static String formatElapsed(long elapsed)
    {
    	long ms = 0;
    	long hour = 0;
    	long min = 0;
    	long sec = 0;
    	
    	
    	StringBuffer result = new StringBuffer();
    	
    	hour = 		elapsed / (60*60*1000);
    	elapsed = 	elapsed - (hour*60*60*1000);

    	min	  = 	elapsed / (60*1000);
    	elapsed =   elapsed - (min*60*1000);
    	
    	sec	  = 	elapsed / 1000;
    	elapsed	= 	elapsed - (sec*1000);
    	
    	ms	  = 	elapsed; 
    	
    	// Hours pad to three digits and grow wider past 999; minutes and seconds pad to two,
    	// milliseconds to three.
    	if (hour<100) result.append('0');
    	if (hour<10)  result.append('0');
    	result.append(hour);
    	result.append(':');
    	
    	if (min<10)  result.append('0');
    	result.append(min);
    	result.append(':');
    	
    	if (sec<10)  result.append('0');
    	result.append(sec);
    	result.append('.');
    	
    	if (ms<100) result.append('0');
    	if (ms<10)  result.append('0');
    	result.append(ms);
    	
        return result.toString();
    }
	
	/**
	 * Queues one prefixed line and returns true only if this call flushed the buffer; a formatting
	 * failure is logged and returns false with nothing queued.
	 */
	public final synchronized boolean append(String tag, String text, int level)
	{
		try
		{
	        final long now = com.bralatro.timesyncapi.SyncedClock.currentTimeMillis();

			StringBuffer sb = new StringBuffer();
			// A negative level writes the text bare, with no prefix.
			if (level>=0)
			{
				sb.append('[');
				sb.append(levelChars[level]);
				sb.append("] ");
				sb.append(formatElapsed(SystemClock.elapsedRealtime()));
				sb.append(" | ");
				sb.append(BralatroTools.utcToTimestamp(now));
				sb.append(" | ");
				sb.append(text);
				sb.append("\n");
			}
			else
			{
				sb.append(text);
				sb.append("\n");
			}
			
			buffer.add(sb.toString());
			// Example: with 49 lines queued and the last flush 10 s ago, adding the 50th triggers
			// a flush and returns true.
			if (buffer.size()>=50 || (now - lastFlushTime)>30000)
			{
				flush();
				return true;
			}
			
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), e.toString());
		}
		
		return false;
	}
	
	
	
	/**
	 * Same as the single-line append, but queues one entry per list element under a common prefix.
	 */
	public synchronized boolean append(String tag, List<String> lines, int level)
	{
		try
		{
			final long now = com.bralatro.timesyncapi.SyncedClock.currentTimeMillis();

			if (level>=0)
			{
				StringBuffer baseLine = new StringBuffer();
				baseLine.append('[');
				baseLine.append(levelChars[level]);
				baseLine.append("] ");
				baseLine.append(formatElapsed(SystemClock.elapsedRealtime()));
				baseLine.append(" | ");
				baseLine.append(BralatroTools.utcToTimestamp(now));
				
				// The prefix is built once, so all lines of one call share the same elapsed time
				// and timestamp.
				String base = baseLine.toString(); 
				
				int lineCount = lines.size();
				for (int z=0; z<lineCount; z++)
				{
					String line = lines.get(z);
					StringBuffer sb = new StringBuffer();
					sb.append(base);
					sb.append(" | ");
					sb.append(line);
					sb.append("\n");
					
					buffer.add(sb.toString());
				}
			}
			else
			{
				int lineCount = lines.size();
				for (int z=0; z<lineCount; z++)
				{
					StringBuffer sb = new StringBuffer();
					String line = lines.get(z);
					sb.append(line);
					sb.append("\n");
					buffer.add(sb.toString());
				}
			}

			if (buffer.size()>=50 || (now - lastFlushTime)>30000)
			{
				flush();
				
				return true;
			}
			
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), e.toString());
		}
		
		return false;
	}
	
		
	
	/**
	 * Appends every queued line to the file, creating its directory when needed, and logs the
	 * problem when storage is not mounted.
	 */
	public final synchronized void flush()
	{
		Writer out = null;
		
		try
		{
			// Set before writing, so a failed or skipped write still restarts the 30 second timer.
			lastFlushTime = com.bralatro.timesyncapi.SyncedClock.currentTimeMillis();
			
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED))
			{
				if (BralatroLogger.getInstance().getExternalFilesDir() != null)
				{
					File f = new File(BralatroLogger.getInstance().getExternalFilesDir() + "/" + directory);
					if (!f.exists()) f.mkdirs();
					
					try
					{
						out = new FileWriter(new File(f, filename), true);
						
						int lineCount = buffer.size();
						for (int z=0; z<lineCount; z++)
						{
							String str = (String) buffer.get(z);
							
							out.append(str);
						}
						out.flush();
					}
					catch (IOException e)
					{
						Log.e(getClass().getName(), e.toString());
						e.printStackTrace();
					}
					catch (OutOfMemoryError e)
					{
						Log.e(getClass().getName(), e.getMessage());
					}
					finally
					{
						if (out!=null)
						{
							try
							{
								out.close();
							}
							catch (Exception e)
							{
							}
						}
					}
				}
			}
			else
			{
				Log.w(getClass().getName(), "Unable to append to log, no media mounted!");
			}
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "Error", e);
		}
		
		
		// Cleared whatever happened above, so lines are discarded rather than retried when media
		// is missing or the write fails.
		buffer.clear();
		
	}
	
	/**
	 * Empty string when no external directory is known; BralatroLogger.scanFile skips that value.
	 */
	public final synchronized String getFullFilename()
	{
		if (BralatroLogger.getInstance().getExternalFilesDir() != null)
		{
			return BralatroLogger.getInstance().getExternalFilesDir() + "/" + directory + "/" + filename;
		}
		else
		{
			return "";
		}
	}
	
	public final synchronized long getCreationTime()
	{
		return creationTime;
	}
}
