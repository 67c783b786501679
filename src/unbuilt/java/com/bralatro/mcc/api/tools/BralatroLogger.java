/*
 * Process-wide logger that sends each message to Android logcat, to a buffered LogFile under the
 * app's external files directory, or to both, as the two public flags select. Each logging method
 * follows the same path: open a file through checkLogTimeStamp when none is current, hand the text
 * to LogFile.append, and when append reports a flush, broadcast a media scan for the file and call
 * checkLogTimeStamp again so rotation and purging can run. File output depends on setContext being
 * called first, because directory lookup and media scans go through the weakly held Context. Every
 * logging method swallows any Exception, so logging does not throw into callers.
 */
package com.bralatro.mcc.api.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BralatroLogger 
{	
	/**
	 * Appended to the millisecond stamp to name new files; parseTimestamp strips the literal
	 * ".log" whatever this value holds.
	 */
	public String logExtension = ".log";
	public String logDirectory = "BralatroLogger/";
	/**
	 * Age after which the current file is replaced: 4*60*60*1000 = 14,400,000 ms, measured from
	 * the file's creation stamp.
	 */
	public long rotationIntervalMillis = 4*60*60*1000L;
	/**
	 * Files whose name stamp is older than this are deleted by purgeOldLogs: 5*24*60*60*1000 =
	 * 432,000,000 ms.
	 */
	public long retentionMillis = 5*24*60*60*1000L;
	/**
	 * File that receives buffered output; null until checkLogTimeStamp opens or reopens one.
	 */
	public LogFile currentFile = null;
	/**
	 * Held weakly so the logger does not keep a Context alive; set through setContext.
	 */
	public WeakReference<Context> contextRef;
	public static BralatroLogger instance;
	/**
	 * First non-null result of getExternalFilesDir; once set it is returned even if setContext is
	 * later given another context.
	 */
	public String externalDirCache = null;
	public boolean logToFile = false;
	public boolean logToConsole = false;
	
	/**
	 * Lazily creates the shared instance; synchronized so concurrent first calls get the same
	 * object.
	 */
	public static synchronized BralatroLogger getInstance()
	{
		if (instance == null) instance = new BralatroLogger();
		return instance;
	}
	
	public final void logInfo(String tag, String text)
	{
		try
		{
			if (text==null) text = "null";
			
			if (logToConsole)
			{
				Log.i(tag, text);
			}
			
			if (logToFile)
			{
				if (currentFile==null) checkLogTimeStamp();
				// append returns true only when it flushed to disk, so the media scan and rotation
				// check run once per flush rather than once per line.
				if (currentFile!=null) if (currentFile.append(tag, text, 2)) {
					scanFile(currentFile.getFullFilename());
					checkLogTimeStamp();
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public final void logError(String tag, String text)
	{
		try
		{
			if (text==null) text = "null";
			
			if (logToConsole)
			{
				Log.e(tag, text);
			}
			
			if (logToFile)
			{
				if (contextRef==null || contextRef.get() == null)
				{
					if (currentFile==null) checkLogTimeStamp();
					if (currentFile!=null) if (currentFile.append(tag, text, 1)) {
						scanFile(currentFile.getFullFilename());
						checkLogTimeStamp();
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public final void logWarning(String tag, String text)
	{
		try
		{
			if (text==null) text = "null";
			
			if (logToConsole)
			{
				Log.w(tag, text);
			}
			
			if (logToFile)
			{
				if (currentFile==null) checkLogTimeStamp();
				if (currentFile!=null) if (currentFile.append(tag, text, 3)) {
					scanFile(currentFile.getFullFilename());
					checkLogTimeStamp();
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public final void logException(String tag, Throwable thrown)
	{
		try
		{
			// A null throwable is ignored entirely, whereas null text in the other methods is
			// logged as the word null.
			if (thrown==null) return;
			
			if (logToConsole)
			{
				Log.e(tag, thrown.toString());
			}
			
			// The header line and each stack frame become separate entries; in the file they all
			// share one error prefix with a single timestamp.
			ArrayList<String> list = new ArrayList<String>();
			
			list.add(thrown.toString());
			
			StackTraceElement[] trace = thrown.getStackTrace();
			if (trace!=null)
			{
				for (int i=0; i<trace.length; i++)
				{
					list.add(trace[i].toString());
					if (logToConsole) 
					{
						Log.e(tag, trace[i].toString());
					}
				}
			}
			
			if (logToFile)
			{
				if (contextRef==null || contextRef.get() == null)
				{
					if (currentFile==null) checkLogTimeStamp();
					if (currentFile!=null) if (currentFile.append(tag, list, 1)) {
						scanFile(currentFile.getFullFilename());
						checkLogTimeStamp();
					}
				}
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public final void log(String tag, String text)
	{
		try
		{
			if (text==null) text = "null";
			
			if (logToConsole)
			{
				Log.d(tag, text);
			}
			
			if (logToFile)
			{
				if (currentFile==null) checkLogTimeStamp();
				if (currentFile!=null) if (currentFile.append(tag, text, 0)) {
					scanFile(currentFile.getFullFilename());
					checkLogTimeStamp();
				}
			}
		}
		catch (Exception e)
		{
		}
		
	}
	
	public final void log(String tag, List<String> text)
	{
		if (text==null) return;
		
		try
		{
			if (logToConsole)
			{
				int size = text.size();
				for (int i=0; i<size; i++)
				{
					String line = text.get(i);
					// Null entries are replaced only for logcat; the file path receives the list
					// unchanged.
					if (line==null) line = "null";
					Log.d(tag, line);
				}
			}
			
			if (logToFile)
			{
				if (currentFile==null) checkLogTimeStamp();
				if (currentFile!=null)
				{
					// No flush means nothing new on disk, so the scan and rotation check are
					// skipped; when no file could be opened, the check still runs so it can retry.
					if (!currentFile.append(tag, text, 0)) return;
					scanFile(currentFile.getFullFilename());
				}
				checkLogTimeStamp();
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public final void setLogToFile(boolean logToFile)
	{
		this.logToFile = logToFile;
	}
	
	public final void setLogToConsole(boolean logToConsole)
	{
		this.logToConsole = logToConsole;
	}
	
	/**
	 * True only for MEDIA_MOUNTED; any other state, including read-only, or a failure while
	 * querying counts as absent.
	 */
	public static boolean isSdPresent()
	{
		boolean result = false;
		
		try
		{
			String state = Environment.getExternalStorageState();
			
			if (state.equals(Environment.MEDIA_MOUNTED))
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		catch (Exception e)
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Recovers the creation stamp from a file name by dropping ".log" and parsing the last 13
	 * characters, or the whole name if shorter; for example "x1234567890123.log" gives
	 * 1234567890123 and "42.log" gives 42, while "notes.txt" or a null name gives -1.
	 */
	public final long parseTimestamp(String filename)
	{
		long value = -1;
		
		try
		{
			if (filename.endsWith(".log")) filename = filename.substring(0, filename.length()-4);
			
			String digits = null;
			if (filename.length()>=13)
			{
				digits = filename.substring(filename.length()-13, filename.length());
			}
			else
			{
				digits = filename;
			}
			
			value = Long.parseLong(digits);
		}
		catch (Exception e)
		{
			return -1;
		}
		
		return value;
	}
	
	/**
	 * Opens a log file when none is current, choosing the newest existing file by its name stamp
	 * or a new one named from the clock, and otherwise rotates to a new file once the current one
	 * is older than rotationIntervalMillis.
	 */
	public void checkLogTimeStamp()
	{
		if (!isSdPresent()) return;
		
		// --------------------------------------------------------------
	    // Check if we have a log file
	    // --------------------------------------------------------------
	        
	    LogFile logFile = currentFile;
	        
	    try
	    {
	           if (logFile == null)
	           {
	        	   // Look for log files
	        	   File f = new File(contextRef.get().getExternalFilesDir(null) + "/" + logDirectory);
	        	   if (!f.exists()) f.mkdirs();
		            
		            ArrayList files = new ArrayList();
		            File[] members = f.listFiles();
		            if (members!=null)
		            {
		            	for (File member:members)
		            	{
		            		files.add(member);
		            	}
		            }

		            String filename = null;
		            long lastFile = 0;
		            
		            if (files.isEmpty())
		            {
		            	// If no files, we create one
		            	lastFile = com.bralatro.timesyncapi.SyncedClock.currentTimeMillis();
		            	// The name is the clock stamp plus the extension, so parseTimestamp can
		            	// recover the creation time later.
		            	currentFile = new LogFile(logDirectory, lastFile + logExtension, lastFile);
		            	filename = currentFile.getFullFilename();
		            }
		            else
		            {
		            	// Otherwise we pick the latest file
		            	int size = files.size();
		                for (int i=0; i<size; i++)
		                {
		                   File file = (File) files.get(i);
		                   
		                   try
		                   {
			                   long stamp = parseTimestamp(file.getName());
			                   // Keeps the largest stamp; a file reporting -1 is replaced by any
			                   // later valid stamp.
			                   if (lastFile==0 || stamp>lastFile) lastFile = stamp;
		                   }
		                   catch (Exception e)
		                   {
		                	   // ignore files we can't parse
		                   }
		                }
		                
		                if (lastFile==0)
		                {
		                	lastFile = com.bralatro.timesyncapi.SyncedClock.currentTimeMillis();
		                }
		                
		                if (currentFile!=null) currentFile.flush();

		                // Reopening the newest file appends to it, and its creation time comes
		                // from its name, so a file already past the rotation interval is replaced
		                // at the next check after a flush.
		                currentFile = new LogFile(logDirectory, lastFile + logExtension, lastFile);
		                
		                filename = currentFile.getFullFilename();
		            }
		            
	                scanFile(filename);
	           }
	           else
	           {
	        	   // Do we need a new logfile?
	        	   Long stamp = Long.valueOf(logFile.getCreationTime());
	
	        	   long now = com.bralatro.timesyncapi.SyncedClock.currentTimeMillis();
	        	   // Example: a file created at 1,000 ms checked at 14,401,001 ms has an age of
	        	   // 14,400,000, which is not over the interval; one millisecond later it is, and
	        	   // a fresh file named from now is started.
	        	   if ( (now - stamp.longValue()) > rotationIntervalMillis)
	        	   {
                       // Writes out lines still buffered in the old file before the reference is
                       // replaced.
                       if (currentFile!=null) currentFile.flush();

                       currentFile = new LogFile(logDirectory, now + logExtension, now);
                       
                       scanFile(currentFile.getFullFilename());
                       
                       // In this class purging runs only here, right after a rotation.
                       purgeOldLogs();
	        	   }
	           }
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
       
	}
	
	/**
	 * Resolves the app's external files directory once through the context and caches it; returns
	 * null without a live context or when the lookup throws.
	 */
	public String getExternalFilesDir()
	{
		try
		{
			if (externalDirCache!=null) return externalDirCache;
			if (contextRef == null || contextRef.get() == null) return null;
			externalDirCache = contextRef.get().getExternalFilesDir(null).toString();
			return externalDirCache;
		}
		catch (Exception e)
		{
		}
		return null;
	}
	
	public final String getLogDirectory()
	{ 
		return logDirectory;
	}
	
	/**
	 * A null directory becomes an empty string; only files opened after the change use it, since
	 * the current LogFile keeps its own directory.
	 */
	public final void setLogDirectory(String dir)
	{
		if (dir == null) dir = "";
		logDirectory = dir;
	}
    
	/**
	 * Deletes files in the log directory whose name stamp is older than retentionMillis, then
	 * rescans each deleted path.
	 */
	public void purgeOldLogs()
	{
		try
		{
			if (!isSdPresent()) return;
			
			File f = new File(contextRef.get().getExternalFilesDir(null) + "/" + logDirectory);
			if (!f.exists()) f.mkdirs();
	        
	        ArrayList files = new ArrayList();
	        File[] members = f.listFiles();
	        if (members!=null)
	        {
	        	for (File member:members)
	        	{
	        		files.add(member);
	        	}
	        }
	        
	        int size = files.size();
	        for (int i=0; i<size; i++)
	        {
	           File file = (File) files.get(i);
	           long stamp = parseTimestamp(file.getName());
	           
	           long now = com.bralatro.timesyncapi.SyncedClock.currentTimeMillis();
	           // Files with no parsable stamp (-1) or a stamp of 0 are never deleted.
	           if ( stamp>0 && ((now - stamp) > this.retentionMillis))
	           {
	        	   String absFilename = file.getAbsolutePath();
	        	   file.delete();
	        	   // Scanning the path after deletion lets the media index drop the removed file.
	        	   scanFile(absFilename);
	           }
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Broadcasts a media scanner request for the given path so the file shows up, or disappears,
	 * in media listings; does nothing without a live context.
	 */
	public void scanFile(String filename)
	{
		try
		{
			// An empty name comes from getFullFilename when no external directory is known, and is
			// skipped.
			if (contextRef!=null && !filename.equals(""))
			{
				Context context = contextRef.get();
				if (context!=null)
				{
					Uri uri = Uri.fromFile(new File(filename));
					Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					scanFileIntent.setData(uri);
					context.sendBroadcast(scanFileIntent);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void setContext(Context context)
	{
		this.contextRef = new WeakReference<Context>(context);
	}
	
	/**
	 * Static shortcut for logError on the shared instance.
	 */
	public static void e(String tag, String message)
	{
		getInstance().logError(tag, message);
	}
	
}
