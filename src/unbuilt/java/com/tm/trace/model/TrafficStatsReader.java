/*
 * Reads network statistics through the NetworkStatsProxy from PlatformRegistry and turns them into
 * TrafficBucket lists or summed totals. Four private fetch methods choose a summary or detail
 * query and the mobile or wifi type; the public query methods wrap them, turning null results and
 * exceptions into empty lists or zero totals. A static accessDenied flag is shared by all fetches:
 * after the first SecurityException each later fetch returns null without querying. mergeByUid
 * collapses an already fetched list into one bucket per uid.
 */
package com.tm.trace.model;

import android.app.usage.NetworkStats;
import android.net.ConnectivityManager;
import android.os.Build;

import com.tm.json.JsonObject2;
import com.tm.json.JsonWritable;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.NetworkStatsProxy;
import com.ixvoza.netperform.NetPerformContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Reads traffic buckets from the platform network statistics.
 */
public final class TrafficStatsReader {

	/**
	 * Das ist das Hauptobjekt:
	 * Das Bucket enthaelt: rx,tx,uid,startTime,endTime,roaming,state.
	 */
	public static class TrafficBucket implements JsonWritable {
		public long rxBytes = 0L;
		public long txBytes = 0L;
		/**
		 * The -1 defaults mark uid and times as not filled in.
		 */
		public int uid = -1;
		public long startTime = -1;
		public long endTime = -1;
		/**
		 * Roaming and state stay 0 unless read on Android N or later; mergeByUid sets both to -1.
		 */
		public int roaming = 0;
		public int state = 0;

		public TrafficBucket() {
		}

		public TrafficBucket(final int uidData, final long startTimeData,
		        final long endTimeData, final long rxData, final long txData) {
			this.rxBytes = rxData;
			this.txBytes = txData;
			this.uid = uidData;
			this.startTime = startTimeData;
			this.endTime = endTimeData;
		}

		public TrafficBucket(final int uidData, final long startTimeData,
		        final long endTimeData, final long rxData, final long txData,
		        final int roamingData, final int stateTx) {
			this(uidData, startTimeData, endTimeData, rxData, txData);
			this.roaming = roamingData;
			this.state = stateTx;
		}

		/**
		 * Copies the values out, so callers can refill one platform Bucket across getNextBucket
		 * calls.
		 */
		public static TrafficBucket fromBucket(final NetworkStats.Bucket bucket) {
			TrafficBucket obj = new TrafficBucket();
			obj.rxBytes = bucket.getRxBytes();
			obj.txBytes = bucket.getTxBytes();
			obj.uid = bucket.getUid();
			obj.startTime = bucket.getStartTimeStamp();
			obj.endTime = bucket.getEndTimeStamp();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				obj.roaming = bucket.getRoaming();
				obj.state = bucket.getState();
			}
			return obj;
		}

		/**
		 * Nests the fields under the key bucket; uid is not written.
		 */
		@Override
		public void writeTo(JsonObject2 json) {
			JsonObject2 bucket = new JsonObject2();
			bucket.put("rx", rxBytes);
			bucket.put("tx", txBytes);
			bucket.putFormatted("startTs", startTime);
			bucket.putFormatted("endTs", endTime);
			bucket.put("roaming", roaming);
			bucket.put("state", state);
			json.add("bucket", bucket);
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			// getClass rather than instanceof, so a BucketWithDisplay never equals a plain
			// TrafficBucket.
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			TrafficBucket other = (TrafficBucket) obj;
			return rxBytes == other.rxBytes && txBytes == other.txBytes
			        && uid == other.uid && startTime == other.startTime
			        && endTime == other.endTime && roaming == other.roaming
			        && state == other.state;
		}

		@Override
		public int hashCode() {
			return Objects.hash(rxBytes, txBytes, uid, startTime, endTime,
			        roaming, state);
		}
	}

	public static final class BucketWithDisplay extends TrafficBucket {
		private final boolean displayOn;

		public BucketWithDisplay(int uid, long startTime, long endTime,
		        long rx, long tx, boolean display) {
			super(uid, startTime, endTime, rx, tx);
			displayOn = display;
		}

		/**
		 * Writes the display flag in place of roaming and state; uid is again left out.
		 */
		@Override
		public final void writeTo(JsonObject2 json) {
			JsonObject2 bucket = new JsonObject2();
			bucket.put("rx", super.rxBytes);
			bucket.put("tx", txBytes);
			bucket.putFormatted("startTs", startTime);
			bucket.putFormatted("endTs", endTime);
			bucket.put("displayOn", displayOn);
			json.add("bucket", bucket);
		}
	}

	/**
	 * Each uid group becomes one bucket with summed bytes, uid and time span from its first
	 * bucket, roaming and state -1. Buckets rx 10, tx 2 and rx 5, tx 1 for one uid give rx 15, tx
	 * 3.
	 */
	static List<TrafficBucket> mergeByUid(
	        final List<TrafficBucket> allBuckets) {
		List<TrafficBucket> result = new ArrayList<>();
		for (final List<TrafficBucket> buckets : UsageSnapshot
		        .groupByUid(allBuckets).values()) {
			// Skipping empty groups keeps get(0) from failing.
			if (!buckets.isEmpty()) {
				int uid = buckets.get(0).uid;
				long first = buckets.get(0).startTime;
				long last = buckets.get(0).endTime;
				long rx = 0;
				long tx = 0;
				for (final TrafficBucket bucket : buckets) {
					rx += bucket.rxBytes;
					tx += bucket.txBytes;
				}
				result.add(new TrafficBucket(uid, first, last, rx, tx, -1, -1));
			}
		}
		return result;
	}

	private static boolean accessDenied = false;

	/**
	 * Mobile summary query; a null fetch gives an empty list.
	 */
	public static List<TrafficBucket> queryBuckets(long startTime,
			long endTime, String subscriberId) {
		return toBuckets(fetchPackageSummary(startTime, endTime, subscriberId));
	}

	public static List<TrafficBucket> queryUidBuckets(long startTime, long endTime) {
		return toBuckets(fetchSummary(startTime, endTime));
	}

	public static List<TrafficBucket> queryBucketList(
            final long startTime, final long endTime, final String subscriberId) {

		List<TrafficBucket> list = new ArrayList<>();
		// try-with-resources closes the stats; list is reassigned only after toBuckets returns, so
		// a failure part way still yields the empty list.
		try (NetworkStats network = fetchPackageStats(startTime, endTime, subscriberId)) {
			if (network != null) {
				list = toBuckets(network);
			}
		} catch (Exception exception) {
			// swallow
		}
		return list;
	}

	private static List<TrafficBucket> toBuckets(NetworkStats stats) {
		final List<TrafficBucket> list;
		// The empty list here is immutable, so callers must not add to it.
		if (stats == null) {
			list = Collections.emptyList();
		} else {
			list = new ArrayList<>(64);
			// One Bucket is refilled for each entry; fromBucket copies it first.
			NetworkStats.Bucket bucket = new NetworkStats.Bucket();
			while (stats.hasNextBucket()) {
				// normal just taking the next bucket
				stats.getNextBucket(bucket);
				list.add(TrafficBucket.fromBucket(bucket));
			}
		}
		return list;
	}

	public static TrafficBucket queryTotals(
            final long startTime, final long endTime) {
		TrafficBucket totals = new TrafficBucket();
		// On null stats or any exception the result has zero bytes and -1 uid and times; totals is
		// replaced only after the loop, so a failure mid-loop discards partial sums.
		try (NetworkStats stats = fetchMobileStats(startTime, endTime)) {
			if (stats == null) {
				return totals;
			}

			long rxBytes = 0;
			long txBytes = 0;
			NetworkStats.Bucket bucket = new NetworkStats.Bucket();
			while (stats.hasNextBucket()) {
				stats.getNextBucket(bucket);
				rxBytes += bucket.getRxBytes();
				txBytes += bucket.getTxBytes();
			}
			totals = new TrafficBucket();
			totals.rxBytes = rxBytes;
			totals.txBytes = txBytes;
		} catch (Exception e) {
			// no op
		}
		return totals;
	}

	public static List<TrafficBucket> queryMobileBuckets(
            final long startTime, final long endTime) {

		List<TrafficBucket> list = new ArrayList<>();
		try (NetworkStats bucketList = fetchMobileStats(startTime, endTime)) {
			if (bucketList != null) {
				list = toBuckets(bucketList);
			}
		} catch (Exception e) {
			// no op
		}
		return list;
	}

	private static NetworkStats fetchPackageSummary(
			final long startTime, final long endTime, final String subscriberId) {
		// Nothing in this class clears accessDenied once set.
		if (accessDenied) {
			return null;
		}
		NetworkStatsProxy proxy = PlatformRegistry.networkStats();
		try {
			return proxy.querySummary(ConnectivityManager.TYPE_MOBILE, subscriberId, startTime, endTime);
		} catch (SecurityException e) {
			// A permission failure here disables all four fetch methods.
			accessDenied = true;
		} catch (Exception e) {
			// swallow
		}
		return null;
	}

	private static NetworkStats fetchSummary(
			final long startTime, final long endTime) {
		if (accessDenied) {
			return null;
		}
		NetworkStatsProxy proxy = PlatformRegistry.networkStats();
		try {
			return proxy.querySummary(ConnectivityManager.TYPE_WIFI, "", startTime, endTime);
		} catch (SecurityException e) {
			accessDenied = true;
		} catch (Exception e) {
			// swallow
		}
		return null;
	}

	private static NetworkStats fetchPackageStats(
            final long startTime, final long endTime, final String subscriberId) {
		if (accessDenied) {
			return null;
		}
		NetworkStatsProxy proxy = PlatformRegistry.networkStats();
		try {
			return proxy.queryDetails(ConnectivityManager.TYPE_MOBILE, subscriberId, startTime, endTime);
		} catch (SecurityException e) {
			accessDenied = true;
		} catch (Exception exception) {
			// Unlike the summary fetches, other failures of the detail fetches are reported to
			// NetPerformContext.
			NetPerformContext.onException(exception);
		}
		return null;
	}

	private static NetworkStats fetchMobileStats(
            final long startTime, final long endTime) {
		if (accessDenied) {
			return null;
		}
		NetworkStatsProxy proxy = PlatformRegistry.networkStats();
		try {
			// Queries details for the wifi type.
			return proxy.queryDetails(ConnectivityManager.TYPE_WIFI, "", startTime, endTime);
		} catch (SecurityException e) {
			accessDenied = true;
		} catch (Exception exception) {
			NetPerformContext.onException(exception);
		}
		return null;
	}
}
