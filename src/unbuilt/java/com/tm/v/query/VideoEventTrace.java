/*
 * Records video player events with counter times measured from a reference time, grouped by event
 * code. Each event can carry optional integer details, which are stored as strings. serialize
 * writes a braced text format: a version tag, the start and end dates, then one group for each
 * event that has entries, in enum order.
 */
package com.tm.v.query;

import android.util.SparseArray;

import com.tm.db.DateUtil;
import com.tm.device.SystemInfo;

import java.util.ArrayList;
import java.util.List;

public final class VideoEventTrace
{
	/**
	 * This holds one details list per recorded time in timesByEvent at the same index, because
	 * addEntry always appends to both together.
	 */
	SparseArray<List<List<String>>> stringsByEvent;
	SparseArray<List<Long>> timesByEvent;

	private final long startTime;
	private final long referenceTime;
	/**
	 * This is set by the caller and written as dtE; it stays 0 if never set.
	 */
	public long endTime;

	public VideoEventTrace( long aStartTime, long aReferenceTime )
	{
		startTime = aStartTime;
		referenceTime = aReferenceTime;
		endTime = 0;
		stringsByEvent = new SparseArray<>();
		timesByEvent = new SparseArray<>();
	}

	/**
	 * The result is a distance, not a signed offset: with a reference of 5000, times of 4200 and
	 * 5800 both give 800.
	 */
	private long relativeTime( long aTimeET )
	{
		long delta = referenceTime - aTimeET;
		return Math.abs( delta );
	}

	public final void recordEvent( VideoEvent aEvent )
	{
		// The counter value is compared against referenceTime, so the reference passed to the
		// constructor must come from the same counter.
		addEntry( aEvent, SystemInfo.getQuaternaryCounter(), null );
	}

	public final void recordEventWithDetails( VideoEvent aEvent, int[] aDetails )
	{
		long nowET = SystemInfo.getQuaternaryCounter();
		ArrayList<String> strings = new ArrayList<>();

		// An empty array records an empty details list, and a null array throws
		// NullPointerException here.
		for( int aValue: aDetails )
		{
			strings.add( Integer.toString(aValue) );
		}

		addEntry( aEvent, nowET, strings );
	}

	private void addEntry( VideoEvent aEvent, long timeET, ArrayList<String> aDetailsList )
	{
		if( timesByEvent == null || stringsByEvent == null )
		{
			return;
		}

		List<Long> times = timesByEvent.get( aEvent.code );
		if( null == times )
		{
			times = new ArrayList<>();
		}
		times.add( relativeTime( timeET ) );
		// The put is needed the first time, when the list was just created and is not yet in the
		// array.
		timesByEvent.put( aEvent.code, times );

		List<List<String>> strings = stringsByEvent.get( aEvent.code );
		if( null == strings )
		{
			strings = new ArrayList<>();
		}

		if( null == aDetailsList )
		{
			// An empty placeholder keeps this list the same length as the times list.
			strings.add( new ArrayList<String>() );
		}
		else
		{
			strings.add( aDetailsList );
		}

		stringsByEvent.put( aEvent.code, strings );
	}

	public final void serialize( StringBuilder sb )
	{
		sb.append( "v{1}" );
		sb.append( "dtS{" ).append( DateUtil.formatTimestamp( startTime ) ).append( "}" );
		sb.append( "dtE{" ).append( DateUtil.formatTimestamp( endTime ) ).append( "}" );

		// Output order follows the enum declaration, not the order in which events were recorded.
		for( VideoEvent aEvent: VideoEvent.values() )
		{
			List<Long> times = timesByEvent.get( aEvent.code );
			List<List<String>> strings = stringsByEvent.get( aEvent.code );

			if( times != null && !times.isEmpty() )
			{
				sb.append( aEvent.label ).append( "{" );

				String eventStr = "";
				if( strings != null && !strings.isEmpty() )
				{
					StringBuilder s = new StringBuilder();

					int size = strings.size();
					for( int i = 0; i < size; i++ )
					{
						// This relies on the times and details lists being the same length.
						final Long aTimeS = times.get( i );

						final List<String> aDetails = strings.get( i );
						s.append( "x{" );
						// Example: OnError recorded with details {3, 7} at a distance of 800 gives
						// "err{x{d{800}v{3|7}}}".
						s.append( "d{" ).append( aTimeS ).append( "}" );

						if( aDetails != null && !aDetails.isEmpty() )
						{
							s.append( "v{" );
							appendJoined( s, aDetails, "|" );
							s.append( "}" );
						}
						s.append( "}" );
					}

					eventStr = s.toString();
				}
				sb.append( eventStr );
				sb.append( "}" );
			}
		}
	}

	/**
	 * Joins with the delimiter between items and none at the end, so ["a","b","c"] gives "a|b|c";
	 * a null or empty list appends nothing.
	 */
	private static void appendJoined( StringBuilder aStrBuilder, List<String> aStrings, final String delimiter )
	{
		if ( aStrings == null || aStrings.isEmpty() )
		{
			return;
		}

		int size = aStrings.size();
		for ( int i = 0; i < size ; i++ )
		{
			aStrBuilder.append(aStrings.get(i));
			if (i < size - 1)
			{
				aStrBuilder.append(delimiter);
			}
		}
	}

	public enum VideoEvent
	{
		OnInit ( 0, "ini" ),
		OnPrepared ( 1, "pre" ),
		OnVideoStarted ( 2, "sta" ),
		OnCompletion ( 3, "com" ),
		OnInfo ( 4, "inf" ),
		OnError ( 5, "err" ),
		OnTimeOut ( 6, "tim" ),
		OnVideoSizeChanged ( 7, "siz" ),
		OnCanceled ( 8, "can" );

		/**
		 * The code is the SparseArray key, and the label is the prefix written by serialize.
		 */
		final int code;
		private final String label;

		VideoEvent( int eventCode, String dbLabel )
		{
			code = eventCode;
			label = dbLabel;
		}
	}
}
