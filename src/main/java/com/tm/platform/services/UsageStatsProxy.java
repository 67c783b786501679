/*
 * Declares usage queries over a time range, returning usage stats per interval or app events.
 */
package com.tm.platform.services;

import android.app.usage.UsageStats;

import com.tm.facetime.AppEvent;

import java.util.List;

public interface UsageStatsProxy {

    List<UsageStats> queryUsageStats(int interval, long startTime, long endTime);
    List<AppEvent> queryAppEvents(long startTime, long endTime);

}
