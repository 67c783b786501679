/*
 * Holds the time spent on one radio type and flag for one day; equality and hashing use only
 * timestamp, rat and flag, so matching entries can have their durations summed.
 */
package com.tm.trace;

import com.tm.network.NetworkTypes;

/** Rat duration object */
public final class RatEntry {
  public long timestamp = 0;
  public int rat = NetworkTypes.NetworkType2.UNKNOWN.code;
  public boolean flag = false;
  public long durationMs = 0;

  /** Adds the duration of the given entry to this one. */
  final void accumulate(RatEntry dur) {
    // Only durationMs changes; the keys of the added entry are not compared.
    durationMs += dur.durationMs;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof RatEntry) {
      RatEntry dur = (RatEntry) obj;
      return dur.timestamp == timestamp && dur.rat == rat && dur.flag == flag;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Folds the 64-bit timestamp into 32 bits by XOR of its halves.
    int result = (int) (timestamp ^ (timestamp >>> 32));
    result = (31 * result) + rat;
    result = (31 * result) + (flag ? 1 : 0);
    return result;
  }
}
