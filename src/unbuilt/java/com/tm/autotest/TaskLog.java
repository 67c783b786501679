/*
 * Collects per-task state records for reporting and holds a one-line config summary. addEntry
 * stores each record and pushes it through CoreMediator as a Base64 tag keyed by its list index;
 * the first add after construction or a dump also puts a marker tag and clears enabled. dumpTo
 * writes the config line into the caller's builder, empties the entry list and sets enabled again,
 * so indexes restart at zero after each dump. logState mirrors call events to the Android log only
 * when the attached config has logging enabled.
 */
package com.tm.autotest;

import android.util.Base64;
import android.util.Log;

import com.tm.config.CoreMediator;
import com.tm.device.SystemInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class TaskLog {
	/**
	 * Assigned by TaskManager.applyConfig; while it is null, logState writes nothing.
	 */
	AutoTestConfig config = null;
	/**
	 * True until the first entry after construction or after a dump; gates the one-time marker
	 * tag.
	 */
	private boolean enabled = true;
	/**
	 * Set by TaskManager.start from config.describe(); while empty, dumpTo appends nothing.
	 */
	String configLine = "";
	
	//
	// private members
	//
	private List<StateRecord> entries = new ArrayList<StateRecord>();
	
	TaskLog() {

	}
	
	private void disableLogging() {
		if (CoreMediator.instance != null) {
			CoreMediator.instance.putTag("LOGAT", "v{5}");
		}
		enabled = false;
	}
	
	private static String buildHeader() {
		final StringBuilder builder = new StringBuilder();
		builder.append("TaskType").append(";");
		builder.append("TaskID").append(";");
		builder.append("TaskInit TS").append(";");
		builder.append("TaskEnd TS").append(";");
		builder.append("TaskFinished").append(";");
		builder.append("TaskResult").append(";");
		builder.append("BlockingTaskType").append(";");
		builder.append("BlockingTaskID").append(";");
		builder.append("BatteryLevel [%]").append(";");
		builder.append("BatteryState").append(";");
		builder.append("BatteryPluggedState").append(";");
		builder.append("RadioOn").append(";");
		builder.append("AppUpTimeSinceLastProfileTransmission [s]").append(";");
		builder.append("AppRestartsSinceLastProfileTransmission [n]").append(";");
		builder.append("DeviceRestartsSinceLastProfileTransmission [n]").append(";");
		builder.append("AppUptime [s]").append(";");
		builder.append("MemoryTotalPrivateDirty [kB]").append(";");
		builder.append("MemoryTotalSharedDirty [kB]").append(";");
		builder.append("MemoryTotalPss [kB]");
		return builder.toString();
	}

	final void logState(CallEvent state) {
		if (config != null && config.loggingEnabled) {
			Log.i("RO_APCLog", state.toString());
		}
	}
	
	final void addEntry(final StateRecord state) {
		if (entries != null && state != null) {
			if (enabled)
			{
				disableLogging();
			}
			final List<StateRecord> entryList = entries;
			entryList.add(state);
			
			if (CoreMediator.instance != null) {
				// Index of the record just added, e.g. the third entry since the last dump gets
				// the tag value "e2{...}".
				int idx = entryList.size() - 1;
				String encodedString = state.toLogString();
				// NO_WRAP omits line breaks, so the encoded text stays a single token between the
				// braces.
				encodedString = Base64.encodeToString(encodedString.getBytes(), Base64.NO_WRAP);
				CoreMediator.instance.putTag("LOGAT", "e" + idx + "{" + encodedString + "}");
			}
			
			List<String[]> stringEntries = new ArrayList<String[]>();
			stringEntries.add(new String[]{state.toDataString()});
			final String identifier = "AutoTestDump_" + new SimpleDateFormat("yyyy_MM_dd").format(SystemInfo.getCounterDate());
			buildHeader();
		}
			
	}

	public final void dumpTo(StringBuilder builder)
	{
		StringBuilder localBuilder = new StringBuilder();

		// With configLine "abc" the caller's builder receives "ATCFG{abc}".
		if(configLine.length() > 0)
		{
			localBuilder.append("ATCFG{");
			localBuilder.append(configLine);
			localBuilder.append("}");
		}

		String dump = localBuilder.toString();
		if(dump != null && dump.length() > 0)
		{
			builder.append(dump);
		}

		// Entries are dropped even when nothing was appended, and enabled is reset so the next
		// addEntry writes the marker tag again.
		if(entries != null)
		{
			entries.clear();
		}

		enabled = true;
	}
}
