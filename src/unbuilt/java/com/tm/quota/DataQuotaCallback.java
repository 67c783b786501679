/*
 * Receives summed traffic buckets from a HistoryLoader and re-evaluates every data quota held by
 * the QuotaManager against them. For each enabled quota it rolls an expired period forward, sums
 * the buckets inside the quota's period, picks the usage for its scope, reduces it to one counter
 * by direction and connection, and updates the warning and limit flags. If any quota changed, the
 * whole list is serialised and stored in app preferences in one write.
 */
package com.tm.quota;

import com.tm.prefs.AppPrefs;
import com.tm.trace.TrafficSnapshot;
import com.tm.trace.model.HistoryLoader;

import java.util.List;

import org.json.JSONArray;

final class DataQuotaCallback implements HistoryLoader.SummaryCallback {

	final QuotaManager	m;
	final HistoryLoader	h;

	DataQuotaCallback(QuotaManager mgr, HistoryLoader hist) {
		this.m = mgr;
		this.h = hist;
	}

	@Override
	public final void onSummary(final List<HistoryLoader.UsageBucket> buckets) {

		boolean changed = false;

		for (DataQuota q : this.m.dataQuotas) {

			if (q == null || q.period == Quota.Period.DISABLED) {
				continue;
			}

			changed |= QuotaManager.resetPeriod(q);

			DataQuota.DataDirection dir = q.direction;
			DataQuota.Connection con = q.connection;
			Quota.Scope scope = q.scope;

			HistoryLoader.UsageBucket bucket = HistoryLoader.sumInRange(buckets, q.startTime, q.getPeriodEnd());
			TrafficSnapshot quotaData = new TrafficSnapshot();

			switch (scope) {
			case TOTAL:
				quotaData = bucket.totalUsage;
				break;
			case NON_ROAMING:
				quotaData = bucket.deltaUsage;
				break;
			case ROAMING:
				quotaData = bucket.roamingUsage;
				break;
			case HOME:
				quotaData = bucket.homeUsage;
				break;
			case WORK:
				quotaData = bucket.workUsage;
				break;
			default:
				quotaData = bucket.totalUsage;
				break;
			}

			long quotaUsed;

			if (dir == DataQuota.DataDirection.RX) {
				// MOBILE reads byte counters and any other connection reads packet counters; SUMOF
				// adds the receive and transmit values.
				quotaUsed = con == DataQuota.Connection.MOBILE ? quotaData.rxBytes : quotaData.rxPackets;
			} else if (dir == DataQuota.DataDirection.TX) {
				quotaUsed = con == DataQuota.Connection.MOBILE ? quotaData.txBytes : quotaData.txPackets;
			} else {
				quotaUsed = con == DataQuota.Connection.MOBILE ? quotaData.rxBytes + quotaData.txBytes : quotaData.rxPackets + quotaData.txPackets;
			}
			changed |= QuotaManager.updateWarningState(q, quotaUsed, q.getRemaining());
			changed |= QuotaManager.updateLimitState(q, quotaUsed, q.getRemaining());
		}

		// something has changed -> save
		if (changed) {

			List<DataQuota> quotas = this.m.dataQuotas;
			if (quotas != null && !quotas.isEmpty()) {

				JSONArray array = new JSONArray();

				// Every quota is written, not just the changed ones, because the stored array
				// replaces the previous one.
				for (DataQuota q : quotas) {
					q.toJson();
					array.put(q.json);
				}

				AppPrefs.setLimitsData(array.toString());
			}
		}
	}
}
