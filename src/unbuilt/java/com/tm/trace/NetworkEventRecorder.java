package com.tm.trace;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.ServiceState;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.config.CoreMediator;
import com.tm.db.DateUtil;
import com.tm.device.SystemInfo;
import com.tm.listeners.CellChangeListener;
import com.tm.message.ReportBuilder;
import com.tm.device2.PlatformRegistry;
import com.tm.signal.SignalStrength2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Provides methods to capture network events such as switching a network or losing one.
 *
 * <p>This class must be unregistered using {@link #unregister()}.
 */
public final class NetworkEventRecorder extends ConnectivityManager.NetworkCallback implements CellChangeListener {
  /**
   * Codes are written to the report; keep existing values stable.
   */
  public enum NetworkEvent {
    START(0),
    STOP(1),
    ON_AVAILABLE(2),
    ON_LOSING(3),
    ON_LOST(4),
    ON_UNAVAILABLE(5),
    ON_CAPABILITIES_CHANGED(6),
    ON_LINK_PROPS_CHANGED(7),
    LIMIT_REACHED(8);

    int code;

    NetworkEvent(int code) {
      this.code = code;
    }
  }

  private List<String> events = new ArrayList<>();
  private long lastFlush = 0;

  private SignalStrength2 lastState = null;
  private CellBase lastCellInfo = null;

  /**
   * This method buffers an entry that looks like this (without network info if the network is
   * null):
   *
   * <p>e{ev{EVENT_CODE}ts{TIME_MILLIS}nwi{NETWORK_INFO}ex{EXTRA}c{CELL}cOp{OPERATOR}cTs{CELL_TIME}SIGNAL sa{SERVICE}}
   *
   * <ul>
   *   <li>EVENT_CODE is a numeric event code (see {@link NetworkEvent})
   *   <li>TIME_MILLIS is the formatted timestamp of the event
   *   <li>NETWORK_INFO is a verbose representation of the network
   *   <li>EXTRA is the optional extra info
   *   <li>CELL, OPERATOR and CELL_TIME describe the last cell with data service
   *   <li>SIGNAL is the last signal strength with data service
   *   <li>SERVICE is the radio service state
   * </ul>
   *
   * @param reason the reason for recording this event
   * @param network the network that triggered this event, may be null
   */
  private void recordEvent(NetworkEvent reason, Network network, String extraInfo) {
    // Buffers at most 50 events plus one LIMIT_REACHED marker; later events are dropped until the
    // next write. The buffer is written only when an event follows a gap of 10 minutes or more,
    // and it includes that event. Example: events at 0:00, 0:05 and 0:20 are written together at
    // 0:20.
    List<String> elist = null;
    synchronized (this) {
      String log = buildEventString(reason, network, extraInfo);
      if (events.size() < 50) {
        events.add(log);
      } else if (events.size() == 50) {
        events.add(buildEventString(NetworkEvent.LIMIT_REACHED, null, ""));
      }

      // Write out buffer if at least 10 min have passed since the previous event
      elist = events;
      long now = SystemInfo.getPrimaryCounter();
      final long FLUSH_DELAY_MS = 10 * 60 * 1000;
      // abs() also triggers a write when the counter moves backwards.
      if (Math.abs(now - lastFlush) >= FLUSH_DELAY_MS && !(elist.isEmpty())) {
        StringBuilder out = new StringBuilder(1024);
        Iterator<String> it = elist.iterator();
        while (it.hasNext()) {
          out.append(it.next());
        }
        CoreMediator.instance.putTag("NwOb", out.toString());
        elist.clear();
      }
      // Reset on every event, so the gap is measured from the previous event, not from the last
      // write.
      lastFlush = now;
    }
  }

  private String buildEventString(NetworkEvent reason, Network network, String extraInfo) {
    NetworkInfo info = null;
    if (network != null) {
      info = PlatformRegistry.connectivity().getNetworkInfo(network);
    }
    // The finally block closes the entry with "}" even if building stops partway.
    StringBuilder b = new StringBuilder(128).append("e{");
    try {
      b.append("ev{");
      b.append(reason.code);
      b.append("}");
      b.append("ts{");
      b.append(DateUtil.formatTimestamp(SystemInfo.getPrimaryCounter()));
      b.append("}");
      b.append("nwi{");
      b.append(ReportBuilder.buildNetworkInfo(info).toString());
      b.append("}");
      if (extraInfo != null && extraInfo.length() > 0) {
        b.append("ex{");
        b.append(extraInfo);
        b.append("}");
      }
      if (lastCellInfo != null) {
        b.append("c{");
        b.append(lastCellInfo.toString());
        b.append("}");
        b.append("cOp{");
        b.append(lastCellInfo.state.getOperator());
        b.append("}");
        b.append("cTs{");
        b.append(DateUtil.formatTimestamp(lastCellInfo.timestamp));
        b.append("}");
      }

      if (lastState != null) {
        b.append(lastState.toLogString());
      }

      ServiceState state = CoreMediator.instance.getServiceState();
      if (state != null) {
        b.append("sa{");
        b.append(state.getState());
        b.append("}");
      }
    } catch (Exception e) {
      CoreMediator.reportException(e);
    } finally {
      b.append("}");
    }
    return b.toString();
  }


  @Override
  public final void onCellInfo(CellRecord cellRecord) {
  }

  @Override
  public final void onCellLocation(CellBase cell) {
    // Only cells with data service replace the stored cell.
    lastCellInfo =
        !cell.services.contains(CellRecord.ServiceType.DATA) ? lastCellInfo : cell;
  }
  
  @Override
  public final void onSignalStrengthChanged(SignalStrength2 newState) {
    // Only signal states with data service replace the stored state.
    lastState =
        !newState.radioTypes.contains(CellRecord.ServiceType.DATA)
            ? lastState
            : newState;
  }

  public final void recordEvent(NetworkEvent reason, Network network) {
    recordEvent(reason, network, "");
  }

  /** Do not forget to unregister this callback when this instance is no longer used */
  public final void unregister() {
    // Below Android N nothing is removed and STOP is not recorded.
    if (PlatformRegistry.getSdkVersion() >= Build.VERSION_CODES.N) {
      CoreMediator.instance.getSensorRegistry().removeListener(this);
      PlatformRegistry.connectivity().unregisterNetworkCallback(this);
      recordEvent(NetworkEvent.STOP, null);
    }
  }

  @Override
  public final void onAvailable(final Network network) {
    super.onAvailable(network);
    recordEvent(NetworkEvent.ON_AVAILABLE, network);
  }

  @Override
  public final void onCapabilitiesChanged(
      final Network network, final NetworkCapabilities networkCapabilities) {
    super.onCapabilitiesChanged(network, networkCapabilities);
  }

  @Override
  public final void onLinkPropertiesChanged(final Network network, final LinkProperties linkProps) {
    super.onLinkPropertiesChanged(network, linkProps);
  }

  @Override
  public final void onLosing(final Network network, final int maxMsToLive) {
    super.onLosing(network, maxMsToLive);
    // Passed as extra "max{<ms>}".
    StringBuilder b = new StringBuilder(128).append("max{").append(maxMsToLive).append("}");
    recordEvent(NetworkEvent.ON_LOSING, network, b.toString());
  }

  @Override
  public final void onLost(final Network network) {
    super.onLost(network);
    recordEvent(NetworkEvent.ON_LOST, network);
  }

  @Override
  public final void onUnavailable() {
    super.onUnavailable();
    recordEvent(NetworkEvent.ON_UNAVAILABLE, null);
  }
}
