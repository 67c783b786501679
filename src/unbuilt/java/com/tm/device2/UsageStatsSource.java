/*
 * Reads app usage through the usage stats system service, which is looked up lazily and only from
 * SDK level 21 on. Raw usage events are converted into AppEvent objects, and without the service
 * both queries return empty lists.
 */
package com.tm.device2;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.tm.platform.services.UsageStatsProxy;
import com.tm.facetime.AppEvent;

import java.util.ArrayList;
import java.util.List;

import static com.tm.device2.PlatformRegistry.getSdkVersion;

/**
 * Provides access to app usage.
 *
 */
public final class UsageStatsSource implements UsageStatsProxy {

	private UsageStatsManager usageStatsManager;
	private Context context;

	
	/**
	 * Constructor.
	 *
	 * @param context
	 */
	UsageStatsSource(Context context) {
		this.context = context;
	}
	
	private UsageStatsManager getUsageStatsManager() {
		// Below level 21 the field stays null, so both queries take their empty-list path.
		if (usageStatsManager == null && getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
			usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		}
		return usageStatsManager;
	}
	
	@Override
	public final List<UsageStats> queryUsageStats(int intervalType, long beginTime, long endTime) {
		if (getUsageStatsManager() != null) {
			return usageStatsManager.queryUsageStats(intervalType, beginTime, endTime);
		}
		return new ArrayList<>();
	}

	@Override
	public final List<AppEvent> queryUsageEvents(long startTime, long endTime) {
		List<AppEvent> events = new ArrayList<>();
		if (getUsageStatsManager() != null) {
			UsageEvents raw = usageStatsManager.queryEvents(startTime, endTime);
			if (raw != null) {
				while (raw.hasNextEvent()) {
					// getNextEvent fills the Event passed to it, and a false result skips the
					// entry. Each event's time stamp, package, class and type code (mapped through
					// AppEvent.EventType.fromCode) go into one AppEvent, in the order the service
					// delivers them.
					UsageEvents.Event temp = new UsageEvents.Event();
					if (raw.getNextEvent(temp)) {
						events.add(new AppEvent(temp.getTimeStamp(), temp.getPackageName(), temp.getClassName(),
								AppEvent.EventType.fromCode(temp.getEventType())));
					}
				}
			}
		}
		return events;
	}
}
