/*
 * Tracks how long the device spends on each radio access type per day, split by a flag that holds
 * the screen state sampled at the previous record call. Each record call closes the interval since
 * the last change, credits it to the previous type and flag, then samples the new state and stores
 * it in AppPrefs so the constructor can resume after a restart. Persistence runs in order: isReady
 * copies entries into snapshot, serialize writes that snapshot and prunes old entries, flush
 * empties the snapshot.
 */
package com.tm.trace;

import com.tm.config.CoreMediator;
import com.tm.db.DateUtil;
import com.tm.db.PersistTask;
import com.tm.db.TrafficDatabase;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.network.NetworkTypes;
import com.tm.device.monitor.ScreenMonitor;
import com.tm.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RatTraceRecorder implements PersistTask {
  /**
   * Static, so every instance shares it; it guards entries in record and during pruning in
   * serialize.
   */
  private static final Object lock = new Object();
  private long lastChangeTime = 0;
  List<RatEntry> entries = new ArrayList<RatEntry>();
  private List<RatEntry> snapshot = new ArrayList<RatEntry>();
  int currentRat = 0;
  boolean lastFlag = false;

  public RatTraceRecorder() {
    super();
    // Restoring the last change time and type lets the first record call credit time that passed
    // before the process restarted.
    lastChangeTime = AppPrefs.getLastRatSsTs();
    currentRat = AppPrefs.getLastRat();
    lastFlag = ScreenMonitor.isScreenOn();
    entries = loadEntries();
  }

  private static List<RatEntry> loadEntries() {
    try {
      TrafficDatabase th = CoreMediator.instance.cellTracker;
      if (th != null) {
        return th.loadRatDurations(1);
      }
    } catch (Exception ex) {
      CoreMediator.reportException(ex);
    }
    return new ArrayList<RatEntry>();
  }

  /**
   * Loads entries from database
   *
   * @param days The number of maximum days for previous values
   * @return List with loaded data
   */
  public static List<RatEntry> getRecentEntries(int days) {
    // Only 1 to 35 days inclusive are accepted, matching the 35 passed to replaceRatDurations.
    if (days <= 0 || days > 35) {
      throw new IllegalArgumentException("The number of days must be less than 35");
    }
    try {
      TrafficDatabase th = CoreMediator.instance.cellTracker;
      if (th != null) {
        return th.loadRatDurations(days);
      }
    } catch (Exception ex) {
      CoreMediator.reportException(ex);
    }
    return new ArrayList<RatEntry>();
  }

  /** @return The current rat type (not only mobile). */
  private static int currentRatType() {
    // Mobile is checked before Wi-Fi, so a mobile network that is reported alongside Wi-Fi counts
    // as mobile.
    if (NetworkUtil.isMobileNetwork(false)) {
      return NetworkTypes.getNetworkType();
    } else if (NetworkUtil.isWifiConnected()) {
      return NetworkTypes.NetworkType2.WIFI.code;
    }
    return NetworkTypes.NetworkType2.UNKNOWN.code;
  }

  @Override
  public final void serialize(TrafficDatabase th) throws Exception {
    // Pruning happens only after the database write succeeds, so a failed write keeps every entry
    // in memory.
    if (th.replaceRatDurations(snapshot, 35)) {
      synchronized (lock) {
        // CleanUp
        if (entries != null && !entries.isEmpty()) {
          // Start of today minus one day, so at 15:00 on day D the limit is midnight of D-1 and
          // only today's and yesterday's entries survive.
          long limit = DateUtil.startOfDay(SystemInfo.getPrimaryCounter()) - 86400000L;
          Iterator<RatEntry> itEntry = entries.iterator();
          while (itEntry.hasNext()) {
            if (itEntry.next().timestamp < limit) {
              itEntry.remove();
            }
          }
        }
      }
    }
  }

  public final void record(boolean screenMonitor) {
    synchronized (lock) {
      long now = SystemInfo.getPrimaryCounter();
      // The whole interval is stamped with the day of now, even if it began on an earlier day.
      long diff = Math.abs(now - lastChangeTime);
      RatEntry entry = new RatEntry();
      entry.flag = lastFlag;
      entry.rat = currentRat;
      entry.timestamp = DateUtil.startOfDay(now);
      entry.durationMs = diff;
      // Entries that match under RatEntry.equals are merged with accumulate, not duplicated.
      if (entries.contains(entry)) {
        entries.get(entries.indexOf(entry)).accumulate(entry);
      } else {
        entries.add(entry);
      }

      // The new state is sampled only after the old interval is stored, so the next call credits
      // this state.
      lastFlag = screenMonitor;
      currentRat = RatTraceRecorder.currentRatType();
      AppPrefs.setLastRat(currentRat);
      lastChangeTime = now;

      AppPrefs.setLastRatSsTs(lastChangeTime);
    }
  }

  public final void clear() {
    if (entries != null) {
      entries.clear();
    }
  }

  @Override
  public final boolean isReady() {
    // Copies the live list, so serialize writes a fixed view while record keeps adding to entries.
    snapshot.clear();
    return snapshot.addAll(entries);
  }

  @Override
  public final void flush() {
    snapshot.clear();
  }

  @Override
  public final String getVersionName() {
    return "RATTrace";
  }

  @Override
  public final String toString() {
    StringBuilder b = new StringBuilder(1024);
    if (entries != null && !entries.isEmpty()) {
      Iterator<RatEntry> itEntry = entries.iterator();
      while (itEntry.hasNext()) {
        b.append(itEntry.next().toString());
        b.append("\r\n");
      }
    }
    return b.toString();
  }
}
