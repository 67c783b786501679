/*
 * Supplies a fixed connection-info identity for debug tracing: version name "DbgT", device id
 * "v{1}" and no details, reachable through one lazily created shared instance.
 */
package com.tm.trace;

import com.tm.config.ConnectionInfo;

import java.util.HashMap;

public final class DebugTraceConfig implements ConnectionInfo {
  private final String traceKey;
  private final int limit;
  private boolean enabled;
  private HashMap<String, Integer> counters;

  private static DebugTraceConfig instance;

  public DebugTraceConfig() {
    enabled = false;
    traceKey = "RO.DEBUG.TRACE";
    counters = new HashMap<String, Integer>();
    limit = 10;
  }

  /**
   * Creates the instance on the first call and returns that same object on later calls; the public
   * constructor still allows separate instances.
   */
  public static DebugTraceConfig getInstance() {
    if (instance == null) {
      instance = new DebugTraceConfig();
    }
    return instance;
  }

  @Override
  public final String getVersionName() {
    return "DbgT";
  }

  @Override
  public final String getDeviceId() {
    return "v{1}";
  }

  @Override
  public final Details getDetails() {
    return null;
  }
}
