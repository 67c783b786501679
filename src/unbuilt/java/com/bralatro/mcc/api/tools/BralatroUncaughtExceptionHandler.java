/*
 * Crash hook meant to be installed as an uncaught-exception handler: it records the throwable and
 * its stack frames to logcat, appends them to a file under the external files directory reported
 * by BralatroLogger, and then passes the throwable on to the handler it wraps. Writing depends on
 * BralatroLogger having a context, because the target directory comes from its
 * getExternalFilesDir; without one nothing is written and no media scan is sent.
 */
package com.bralatro.mcc.api.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;

public class BralatroUncaughtExceptionHandler implements UncaughtExceptionHandler 
{
	/**
	 * Called after logging so the normal crash behaviour still happens.
	 */
	public UncaughtExceptionHandler defaultHandler;
	public String directory = "aptus";
	public String filename = "MCC_UncaughtExceptions.log";
	public Context context;
	
	/**
	 * @param destDirectory -	Directory filename will be relative to the app's external files directory
	 * @param destFilename -	The file where exceptions will be logged
	 */
	public BralatroUncaughtExceptionHandler(UncaughtExceptionHandler defaultUncaughtExceptionHandler, String destDirectory, String destFilename, Context context) 
	{
		// Assigned before the try so delegation works even when the path arguments are bad; a null
		// destDirectory throws at trim and leaves both directory and filename at their defaults.
		defaultHandler = defaultUncaughtExceptionHandler;
		
		try
		{
			this.context = context;
			directory = destDirectory.trim();
			filename = destFilename.trim();
			
			// Slashes are stripped so the parts join cleanly; for example " /crash/ " becomes
			// "crash".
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
		catch (Exception e)
		{
		}
	}
	
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) 
	{
		try
        {
        	ArrayList lines = new ArrayList();
        	lines.add("--- UncaughtException " + ex.toString() + " -----------------");
        	
        	StackTraceElement[] trace = ex.getStackTrace();
			if (trace != null)
			{
				for (int z=0; z<trace.length; z++)
				{
					lines.add(trace[z].toString());
				}
			}
			
			
			Log.e(getClass().getName(), "Uncaught Exception", ex);
			String filename = writeLinesToFile(lines, directory, this.filename);
			
	        if (filename!=null && context!=null)
	        {
	        	Uri uri = Uri.fromFile(new File(filename));
				Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scanFileIntent.setData(uri);
		        context.sendBroadcast(scanFileIntent);
	        }
			
        }
        catch (Exception e)
        {
        }
		finally
		{
			// In finally so the wrapped handler sees the crash even when recording it fails.
			defaultHandler.uncaughtException(thread, ex);
		}
	}
	
	/**
	 * Appends each line after one shared prefix, raw elapsedRealtime milliseconds then
	 * utcToTimestamp of the synced clock, and returns the file's absolute path; it returns null
	 * when storage is not mounted or the logger has no directory, and still returns the path when
	 * an IOException stopped the write.
	 */
	public final String writeLinesToFile(ArrayList lines, String destDirectory, String destFilename)
    {
    
    	Writer out = null;
		
		try
		{
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED))
			{
				if (BralatroLogger.getInstance().getExternalFilesDir() != null)
				{
					
					File f = new File(BralatroLogger.getInstance().getExternalFilesDir() + "/" + destDirectory);
					
					String stampStr = null;
					{
						final long now = com.bralatro.timesyncapi.SyncedClock.currentTimeMillis(); 
						StringBuffer sb = new StringBuffer();
						sb.append(SystemClock.elapsedRealtime());
						sb.append(" | ");
						sb.append(BralatroTools.utcToTimestamp(now));
						sb.append(" | ");
						stampStr = sb.toString();
					}
					
					if (!f.exists()) f.mkdirs();
					File dest = new File(f, destFilename);
					
					try
					{
						out = new FileWriter(dest, true);
						
						int lineCount = lines.size();
						for (int z=0; z<lineCount; z++)
						{
							String str = (String) lines.get(z);
							
							out.append(stampStr);
							out.append(str);
							out.append("\n");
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
					
					return dest.getAbsolutePath();
				}
			}
		}
		catch (Exception e)
		{
		}
		
		return null;
    }

}
