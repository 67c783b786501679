/*
 * Snapshots an automatic task's state together with battery, connectivity, usage counters and
 * memory figures, and renders the snapshot as one delimited line. The task constructor captures
 * everything at creation. captureState can be called again to refresh the snapshot, while
 * creationTime stays fixed. The two-string constructor instead makes a record that prints only
 * those strings, and buildLine picks between the two forms for both output styles.
 */
package com.tm.autotest;

import com.tm.config.CoreMediator;
import com.tm.config.UsageCounter;
import com.tm.k.battery.BatteryEntry;
import com.tm.db.DateUtil;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;

public class StateRecord
{
	private TaskType connState	= TaskType.UNDEFINED;
	private long startTime 		= 0L;
	long creationTime			= 0L;
	private long captureTime 	= 0L;

	// state fields
	public boolean dataEnabled	= false;

	private TaskStatus state	= TaskStatus.INIT;
	TaskType lastState			= TaskType.UNDEFINED;
	long lastEventTime			= 0L;

	// device states
	private int batteryLevel 	= -1;
	private int batteryStatus 	= -1;
	private int chargeState 	= -1;
	
	/**
	 * Holds NetworkUtil.isNetworkConnected(), set here and again in captureState.
	 */
	private boolean roaming		= NetworkUtil.isNetworkConnected();
	private long counterBytes 	= 0L;
	private int counterPackets 	= 0;
	private int counterErrors 	= 0;

	// system states
	private int signalA 		= 0;
	private int signalB 		= 0;
	private int signalC 		= 0;
	private long memoryFree 	= 0L;

	private String fieldOne = "";
	private String fieldTwo = "";
	private boolean prebuilt = false;

	StateRecord(final AutoTask aConfig)
	{
		this.creationTime = SystemInfo.getPrimaryCounter();

		if(aConfig!=null)
		{
			this.connState = aConfig.type;
			this.startTime = aConfig.taskId;
		}

		refreshNetwork();
		captureState(aConfig);
	}

	StateRecord(final String a, final String b)
	{
		prebuilt = true;
		this.fieldOne = a;
		this.fieldTwo = b;
	}

	private static String formatValue(final long value, final boolean formatDate)
	{
		if(!formatDate)
		{
			return String.valueOf(value);
		}
		else
		{
			return DateUtil.formatTimestamp(value);
		}
	}

	/**
	 * The field order is fixed and shared by both styles: type, start id, creation and capture
	 * times, enabled flag, status, last type, last event time, three battery values, connection
	 * flag, three usage counters, then the memory fields. Verbose mode writes enum names and
	 * true/false; compact mode writes codes and 1/0.
	 */
	private StringBuilder buildLine(final String delim, final boolean verbose, final boolean formatDate)
	{
		StringBuilder buf = new StringBuilder();

		if(prebuilt)
		{
			return buf.append(fieldOne).append(delim).append(fieldTwo);
		}
		else
		{
			if(verbose)
			{
				buf.append(connState.toString());
			}
			else
			{
				buf.append(connState.typeCode);
			}

			buf.append(delim);
			buf.append(String.valueOf(startTime));
			buf.append(delim);
			buf.append(formatValue(creationTime,formatDate));
			buf.append(delim);
			buf.append(formatValue(captureTime,formatDate));

			if(verbose)
			{
				buf.append(delim);
				buf.append(String.valueOf(dataEnabled));
				buf.append(delim);
				buf.append(state.toString());
				buf.append(delim);
				buf.append(lastState.toString());
			}
			else
			{
				buf.append(delim);
				buf.append(dataEnabled ? "1" : "0");
				buf.append(delim);
				buf.append(state.statusCode);
				buf.append(delim);
				buf.append(lastState.typeCode);
			}

			buf.append(delim);
			buf.append(lastEventTime);

			buf.append(delim);
			buf.append(batteryLevel);
			buf.append(delim);
			buf.append(batteryStatus);
			buf.append(delim);
			buf.append(chargeState);

			if(verbose)
			{
				buf.append(delim);
				buf.append(String.valueOf(roaming));
			}
			else
			{
				buf.append(delim);
				buf.append(roaming ? "1" : "0");
			}
			buf.append(delim).append(counterBytes);
			buf.append(delim).append(counterPackets);
			buf.append(delim).append(counterErrors);

			buf.append(delim).append(memoryFree);
			buf.append(delim).append(signalA);
			buf.append(delim).append(signalB);
			buf.append(delim).append(signalC);

			return buf;
		}
	}

	/**
	 * Reads only the battery snapshot: plug state, level and status.
	 */
	private void refreshNetwork()
	{
		BatteryEntry batteryEntry = CoreMediator.instance.getConfigSnapshot();

		chargeState 			= batteryEntry.plugged;
		batteryLevel 			= batteryEntry.level;
		batteryStatus 			= batteryEntry.status;
	}

	final StringBuilder toLogLine()
	{
		// Compact codes joined with '|', with formatted timestamps.
		return buildLine("|",false,true);
	}

	void captureState(final AutoTask aConfig)
	{
		if(aConfig!=null)
		{
			this.dataEnabled = aConfig.scheduled;
			this.captureTime = SystemInfo.getPrimaryCounter();
			this.state = aConfig.status;
		}

		refreshNetwork();

		this.roaming = NetworkUtil.isNetworkConnected();

		// When no counter is present, the counters keep their previous values.
		UsageCounter counter = CoreMediator.instance.packetCounter;
		if(counter != null)
		{
			counter.refresh();
			this.counterBytes = counter.activeSeconds;
			this.counterPackets = counter.sessions;
			this.counterErrors = counter.errors;
		}
		
		// signalA to signalC hold used, free and total memory, and memoryFree holds CoreMediator's
		// active-seconds value.
		this.signalA = SystemInfo.getMemoryUsage().used;
		this.signalB = SystemInfo.getMemoryUsage().free;
		this.signalC = SystemInfo.getMemoryUsage().total;
		this.memoryFree = CoreMediator.getActiveSeconds();
	}

	final StringBuilder toDataLine()
	{
		// Verbose names joined with ';', with raw numeric timestamps.
		return buildLine(";",true,false);
	}

	String toLogString()
	{
		return toLogLine().toString();
	}

	String toDataString()
	{
		return toDataLine().toString();
	}
}
