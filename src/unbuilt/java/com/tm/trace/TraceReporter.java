/*
 * Builds short tagged text records and posts them under tag "J" through CoreMediator.putTag. The
 * constructor registers for cell, network-type and device-idle events. Cell changes are reported
 * at most once per 15 minutes, and the doze, power-save and roaming callbacks each post one
 * record. When the cellular-mobility flag is on at construction, each cell change is also stored
 * as a time-to-cell-hash sample. Every 2 hours, or on flush(), a copy of those samples goes to
 * mobility detection, and samples older than 30 minutes before that dispatch are trimmed. Handler
 * messages with code 2 are posted with a timestamp prefix.
 */
package com.tm.trace;

import android.os.Handler;
import android.os.Message;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.config.ConnectionInfo;
import com.tm.config.CoreMediator;
import com.tm.k.battery.BatteryEnums;
import com.tm.db.CellInfoSnapshot;
import com.tm.db.DateUtil;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.flags.FeatureFlags;
import com.tm.listeners.CellChangeListener;
import com.tm.listeners.DeviceIdleListener;
import com.tm.listeners.NetworkTypeListener;
import com.tm.location.MobilityDetector;
import com.tm.location.MobilityDetectorTask;
import com.tm.location.SensorTracker;
import com.tm.network.NetworkTypes;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.TelephonyProxy;
import com.tm.roaming.RoamingDetector;
import com.tm.signal.SignalStrength2;

import java.util.SortedMap;
import java.util.TreeMap;

/** Reports cell, device idle and roaming events under the tag "J". */
public class TraceReporter implements Handler.Callback, ConnectionInfo, NetworkTypeListener, CellChangeListener, DeviceIdleListener {

  /**
   * Pairs a timestamp with an int value; appendDelta writes the difference between two samples.
   */
  public final class Sample {
    public Sample(long timestamp, int id) {
      this.timestamp = timestamp;
      this.value = id;
    }

    long timestamp;

    public int value;
  };

  public SensorTracker store;

  private final int kind = 2;
  /**
   * Created with the constructing thread's looper; messages are handled by handleMessage.
   */
  public final Handler handler = new Handler(this);
  public long lastSeen = 0;

  private long sessionStart = 0;
  private long lastDispatch = 0;
  private final long shortIntervalMs = 1 * 60 * 1000; // 60 s
  private final long mediumIntervalMs = 15 * 60 * 1000; // 15 m
  private final long longIntervalMs = 2 * 60 * 60 * 1000; // 2h
  /**
   * At each dispatch, live samples older than dispatch time minus this value are removed.
   */
  private final long retentionMs = 30 * 60 * 1000; // 30 m

  private long lastSampleTime = 0;

  private final TelephonyProxy collector = PlatformRegistry.roaming();


  public final CoreMediator monitor = CoreMediator.instance;

  /**
   * Stays null unless the mobility flag was set at construction; callers of trimSamples check this
   * first.
   */
  private TreeMap<Long, Integer> samples = null;
  /**
   * Inserts happen only while the size is at most this value, so the map can reach 1001 entries.
   */
  private final int maxSamples = 1000;
  private final Object lock = new Object();

  public Sample lastSample = null;

  /** Registers for cell, network type and device idle events. */
  public TraceReporter(SensorTracker store) {
    this.store = store;

    lastDispatch = SystemInfo.getPrimaryCounter();

    if (FeatureFlags.isJourneyCellularMobility()) {
      samples = new TreeMap<Long, Integer>();
    }

    // The casts select the addListener overload for each listener interface.
    CoreMediator.instance.getSensorRegistry().addListener((CellChangeListener) this);
    CoreMediator.instance.getSensorRegistry().addListener((NetworkTypeListener) this);
    CoreMediator.instance.getSensorRegistry().addListener((DeviceIdleListener) this);
  }

  /**
   * Appends c{| followed by the snapshot text and a closing brace; a null cell leaves out
   * unchanged.
   */
  private static StringBuilder appendCellInfo(CellBase cell, StringBuilder out) {
	if(cell==null){
		return out;
	}
	out.append("c{|");
	CellInfoSnapshot json = new CellInfoSnapshot();
	json.update(cell, NetworkUtil.isCurrentCellIgnored());
    out.append(json.toString());
    out.append("}");
    return out;
  }

  /**
   * Writes t{TIME|prepend}. Cell reports use 6 and handler messages use 5. Returns null for null
   * input.
   */
  public static StringBuilder appendTimestamp(StringBuilder inOut, int prepend, long timestamp) {
    if (inOut == null) {
      return null;
    }
    inOut.append("t{");
    inOut.append(DateUtil.formatTimestamp(timestamp));
    inOut.append("|");
    inOut.append(prepend);
    inOut.append("}");
    return inOut;
  }

  private TreeMap<Long, Integer> trimSamples(long ts) {
    TreeMap<Long, Integer> out = null;
    synchronized (this.lock) {
      // The copy is taken under the lock, then keys older than ts minus 30 minutes are removed
      // from the live map only. The returned copy still holds them. For example, with ts at 10:00,
      // keys before 9:30 leave the live map.
      out = (TreeMap<Long, Integer>) samples.clone();
      if (out == null) {
        return null;
      }
      SortedMap<Long, Integer> head = out.headMap(ts - retentionMs);
      if (head != null) {
        for (Long key : head.keySet()) {
          if (samples.containsKey(key)) {
            samples.remove(key);
          }
        }
      }
    }
    return out;
  }

  private static void appendDeviceState(StringBuilder b) {
    b.append("t{");
    b.append(DateUtil.formatTimestamp(SystemInfo.getPrimaryCounter()));
    b.append("}");
    b.append("bi{");
    b.append(TraceReporter.getBatteryIndex());
    b.append("}");
    b.append("nwt{");
    b.append(NetworkTypes.getNetworkType());
    b.append("}");
  }

  /**
   * Writes elapsed seconds, rounded and in hex, then both values. For example, 90500 ms becomes
   * 90.5 s, rounds to 91 and is written as bi2{5b|start|next}. Nothing is written if either sample
   * is null.
   */
  public static void appendDelta(StringBuilder b, Sample start, Sample next) {
    if (start != null && next != null) {
      double ts = (next.timestamp - start.timestamp);
      ts /= 1000.0;
      long tsLong = Math.round((double) (ts));
      b.append("bi2{" + Long.toHexString(tsLong) + "|");
      b.append(start.value);
      b.append("|");
      b.append(next.value);
      b.append("}");
    }
  }

  public static void report(StringBuilder b) {
    CoreMediator instance = CoreMediator.instance;
    // Drops the record silently when no mediator instance is set.
    if (instance != null) {
      instance.putTag("J", b.toString());
    }
  }

  @Override
  public final void onCellInfo(CellRecord cellRecord) {
  }

  @Override
  public final void onCellLocation(CellBase cell) {
    try {
      if (monitor == null || cell == null) {
        return;
      }
      long ts = SystemInfo.getPrimaryCounter();
      // Reports the cell only when more than 15 minutes have passed since the last report;
      // lastSampleTime advances only when a report is made.
      long diffCell = (ts - lastSampleTime);
      if (diffCell > mediumIntervalMs) {
        lastSampleTime = ts;
        StringBuilder b = appendTimestamp(new StringBuilder(), 6, SystemInfo.getPrimaryCounter());
        b = appendCellInfo(cell, b);
        if (b != null) {
          report(b);
        }
      }

      if (samples != null) {
        if (samples.size() <= maxSamples) {
          synchronized (lock) {
            // The key is the current counter and the value is the cell's hashCode, so two samples
            // with the same counter value overwrite each other.
            samples.put(SystemInfo.getPrimaryCounter(), cell.hashCode());
          }
        }
        flushIfDue();
      }
    } catch (Exception e) {
      CoreMediator.reportException(e);
    }
  }

  @Override
  public final void onDozeModeChanged(BatteryEnums.DozeMode mode) {
    // Produces doz{st{ordinal}t{TIME}bi{INDEX}nwt{TYPE}}; using the ordinal means reordering the
    // enum changes the reported codes.
    StringBuilder b = new StringBuilder();
    b.append("doz{");
    b.append("st{");
    b.append(mode.ordinal());
    b.append("}");

    appendDeviceState(b);

    b.append("}");

    report(b);
  }

  @Override
  public final void onPowerSaveChanged(BatteryEnums.PowerSaveMode mode) {
    StringBuilder b = new StringBuilder();
    b.append("psm{");
    b.append("st{");
    b.append(mode.ordinal());
    b.append("}");

    appendDeviceState(b);

    b.append("}");

    report(b);

  }

  @Override
  public final void onNetworkTypeChanged(RoamingDetector.RoamingState roamingState) {
    // A network-type change is reported as a roaming resource record.
    appendResourceUsage(roamingState);
  }

  @Override
  public final void onSignalStrengthChanged(SignalStrength2 paramInt) {
  }

  /** reports a roaming state change with the network type and the current cell */
  public final void appendResourceUsage(RoamingDetector.RoamingState reason) {
    StringBuilder b = new StringBuilder(1024);
    b.append("rsc{");
    b.append("t{");
    b.append(DateUtil.formatTimestamp(SystemInfo.getPrimaryCounter()));
    b.append("}");
    b.append("roa{");
    b.append(reason.code);
    b.append("}");
    b.append("nwt{");
    b.append(NetworkTypes.getNetworkType());
    b.append("}");
    if (collector != null) {
      // The current cell is derived from the telephony proxy and is left out when the proxy is
      // null.
      b = appendCellInfo(CoreMediator.fromNetworkInfo(collector), b);
    }
    b.append("}");

    report(b);
  }

  public final void flush() {
    if (samples != null) {
      lastDispatch = SystemInfo.getPrimaryCounter();
      // Runs detection synchronously on the calling thread, unlike flushIfDue, which starts a
      // task.
      TreeMap<Long, Integer> out = trimSamples(lastDispatch);
      MobilityDetector d = new MobilityDetector("J");
      d.detect(out);
    }
  }

  public final void flushIfDue() {
    if (samples == null) {
      return;
    }
    long ts = SystemInfo.getPrimaryCounter();
    // The constructor sets lastDispatch, so the first automatic dispatch comes more than 2 hours
    // after construction.
    if (ts - lastDispatch > longIntervalMs) {
      lastDispatch = ts;
      TreeMap<Long, Integer> out = trimSamples(lastDispatch);
      if (out != null) {
        MobilityDetectorTask d = new MobilityDetectorTask("J");
        d.execute(new TreeMap[] {out});
      }
    }
  }

  @Override
  public final String getVersionName() {
    return "J";
  }

  public static int getBatteryIndex() {
    return CoreMediator.instance.getConfigSnapshot().batteryIndex;
  }

  @Override
  public boolean handleMessage(Message msg) {
    try {
      switch (msg.what) {
        // Code 2 appends msg.obj after a t{TIME|5} prefix; other codes are ignored. Returning
        // false lets the Handler's own handleMessage run too.
        case 2:
          StringBuilder b =
              appendTimestamp(new StringBuilder(), 5, SystemInfo.getPrimaryCounter());
          report(b.append(msg.obj));
          break;
        default:
          break;
      }
    } catch (Exception ex) {
      CoreMediator.reportException(ex);
    }
    return false;
  }

  @Override
  public final Details getDetails() {
    return null;
  }

  @Override
  public final String getDeviceId() {
    return "v{1}";
  }
}
