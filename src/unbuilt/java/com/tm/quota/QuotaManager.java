/*
 * Evaluates the data, SMS and call quotas held in three public lists against usage from the last
 * 40 days, and saves a list when any of its quotas changes state. Each check loads history through
 * its own loader and, in the callback, skips null or disabled entries, rolls expired periods
 * forward, picks the used amount by direction and scope, and updates flags through the shared
 * static helpers. Data and call checks are throttled to one run per 30 seconds with separate
 * timestamps; the SMS check has no throttle.
 */
package com.tm.quota;

import com.tm.config.ListenerRegistry;
import com.tm.k.usage.UsageCounters;
import com.tm.k.usage.UsageHistory;
import com.tm.k.b.usage.CellHistoryLoader;
import com.tm.k.b.usage.CounterSet;
import com.tm.db.DateUtil;
import com.tm.device.SystemInfo;
import com.tm.prefs.AppPrefs;
import com.tm.trace.model.HistoryLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Manager for evaluating of used quotas
 *
 */
public final class QuotaManager {

    /**
     * List of data quotas
     */
    public List<DataQuota> dataQuotas = new ArrayList<DataQuota>();

    /**
     * List of SMS quotas
     */
    public List<SmsQuota> smsQuotas = new ArrayList<SmsQuota>();

    /**
     * List of call quotas
     */
    public List<CallQuota> callQuotas = new ArrayList<CallQuota>();

    public long lastUpdate = 0;

    /**
     * Both start at 0, so the first throttled call runs unless the counter is within 30 seconds of
     * zero.
     */
    private long lastCallCheck = 0;
    private long lastDataCheck = 0;

    /**
     * Loader for quota configuration
     */
    public QuotaLoader loader = new QuotaLoader();

    /**
     * Starts a new period once the current one has ended
     *
     * @return true if a new period was started
     */
    static boolean resetPeriod(final Quota quota) {

        // now is compared directly with the millisecond period end, so this counter must share the
        // time base of getPeriodEnd().
        long now = SystemInfo.getPrimaryCounter();
        long after = quota.getPeriodEnd();
        // A period is over once now reaches its last millisecond, 23:59:59.999 on the end day.
        if (now >= quota.getPeriodEnd()) {
            // next period starts on the day after the end of the current one
            quota.startTime = DateUtil.startOfDay(after + 86400000L);
            quota.limitReached = false;
            quota.warnReached = false;
            // Flags and the usage offset are cleared together so the new period starts with no
            // warning or limit recorded.
            quota.resetUsage();
            return true;
        }

        return false;
    }

    /**
     * Returns true if limit state changed
     */
    static boolean updateLimitState(Quota q, long quotaUsed, long remaining) {

        // detect if limit was newly reached (or exceeded)
        if (!q.limitReached && !q.isLimitReached() && quotaUsed >= remaining) {
            // Fires only on the transition. limitReached stays true until usage falls back under
            // remaining, so the flush runs once per crossing, and a quota whose limit is exactly 0
            // never triggers it.
            ListenerRegistry.flushCacheItems();
            q.limitReached = true;
            return true;
        }

        // detect if limit was no longer reached (overwriting)
        if (q.limitReached && remaining > 0 && quotaUsed > 0 && quotaUsed < remaining) {
            // Clears the flag once usage drops back under remaining, for example after the limit
            // is raised; zero usage or zero remaining leave it set.
            q.limitReached = false;
            return true;
        }

        return false;
    }

    /**
     * Returns true if warning state changed
     */
    static boolean updateWarningState(Quota q, long quotaUsed, long remaining) {

        // warning
        if (!q.warnReached && !q.isLimitReached() && q.warnPercent > 0 && quotaUsed >= (remaining * (long) q.warnPercent / 100L)) {
            // The threshold is remaining times warnPercent over 100 in long arithmetic: remaining
            // 1000 and warnPercent 80 give 800, so usage of 800 or more sets the flag. A
            // warnPercent of 0 or below disables warnings.
            ListenerRegistry.flushCacheItemsAlt();
            q.warnReached = true;
            return true;
        }

        // detect if warning was no longer reached (overwriting)
        if (q.warnReached && q.warnPercent > 0 && remaining > 0 && quotaUsed > 0 && quotaUsed < (remaining * (long) q.warnPercent / 100L)) {
            q.warnReached = false;
            return true;
        }

        return false;
    }

    /**
     * Initiate a SMS Quota check, save state of changed quotas
     */
    public final void checkSmsQuotas() {

        // No history is loaded when there are no SMS quotas; the list is read again inside the
        // callback.
        if (!smsQuotas.isEmpty()) {

            UsageHistory loader = new UsageHistory();
            // The window ends at the end of today and starts 3456000000 ms (40 days) earlier,
            // which covers a full month period.
            long end = DateUtil.endOfDay(SystemInfo.getPrimaryCounter());
            loader.loadHistory(new UsageHistory.HistoryCallback() {
                @Override
                public void onHistoryLoaded(
                        List<UsageHistory.UsageEntry> history) {

                    boolean changed = false;

                    for (SmsQuota q : smsQuotas) {

                        if (q == null || q.period == Quota.Period.DISABLED) {
                            continue;
                        }

                        changed |= resetPeriod(q);

                        SmsQuota.SmsDirection dir = q.direction;
                        Quota.Scope loc = q.scope;

                        // Aggregates only the entries inside this quota's own period, so each
                        // quota can have its own start.
                        UsageHistory.UsageEntry e = UsageHistory.aggregate(history, q.startTime, q.getPeriodEnd());
                        UsageCounters quotaData = e.dataCounters;
                        UsageCounters quotaCall = e.callCounters;

                        // not RECEIVED -> use the other counters
                        if (dir != SmsQuota.SmsDirection.RECEIVED) {

                            // SUMOF -> sum up both values
                            if (dir != SmsQuota.SmsDirection.SENT) {
                                quotaData.add(quotaCall);
                            }

                            // From here quotaCall holds the counters to measure: callCounters for
                            // RECEIVED, dataCounters for SENT, and dataCounters plus callCounters
                            // for SUMOF.
                            quotaCall = quotaData;
                        }

                        long quotaUsed;

                        switch (loc) {
                            // Unknown scopes fall through to TOTAL; NON_ROAMING is the total minus
                            // roaming, e.g. 50 total with 12 roaming gives 38.
                            default:
                            case TOTAL:
                                quotaUsed = quotaCall.total;
                                break;
                            case NON_ROAMING:
                                quotaUsed = quotaCall.total - quotaCall.roaming;
                                break;
                            case ROAMING:
                                quotaUsed = quotaCall.roaming;
                                break;
                            case HOME:
                                quotaUsed = quotaCall.home;
                                break;
                            case WORK:
                                quotaUsed = quotaCall.work;
                                break;
                        }

                        changed |= updateWarningState(q, quotaUsed, q.getRemaining());
                        changed |= updateLimitState(q, quotaUsed, q.getRemaining());
                    }

                    // something has changed -> save
                    if (changed) {

                        List<SmsQuota> quotas = smsQuotas;
                        if (quotas != null && !quotas.isEmpty()) {

                            JSONArray array = new JSONArray();

                            for (SmsQuota q : quotas) {
                                q.toJson();
                                array.put(q.json);
                            }

                            AppPrefs.setLimitsSms(array.toString());
                        }
                    }
                }
            }, end - 3456000000L, end); // last 40 days
        }
    }

    /**
     * Only check the quota every 30 seconds
     */
    public final void throttledCheckCalls() {

        long t = SystemInfo.getPrimaryCounter();

        // abs() also triggers when the counter moves backwards by more than 30 s; values exactly
        // 30000 ms apart do not trigger.
        if (Math.abs(t - lastCallCheck) > 30000L) {
            checkCallQuotas();
            lastCallCheck = t;
        }
    }

    /**
     * Initiate a Call Quota check, save state of changed quotas
     */
    public final void checkCallQuotas() {

        if (!callQuotas.isEmpty()) {

            CellHistoryLoader loader = new CellHistoryLoader();
            long end = DateUtil.endOfDay(SystemInfo.getPrimaryCounter());
            // The history is loaded with the first quota's bucket config; get(0) is reached only
            // when the list is non-empty.
            loader.loadHistory(new CellHistoryLoader.HistoryListener() {
                @Override
                public void onHistoryLoaded(
                        List<CellHistoryLoader.HistoryBucket> history) {

                    boolean changed = false;

                    for (CallQuota q : callQuotas) {

                        if (q == null || q.period == Quota.Period.DISABLED) {
                            continue;
                        }

                        changed |= resetPeriod(q);

                        Quota.Scope loc = q.scope;
                        CallQuota.CallDirection dir = q.direction;

                        CellHistoryLoader.HistoryBucket e = CellHistoryLoader.filterRange(history, q.startTime, q.getPeriodEnd());

                        CounterSet data = e.netCounts;
                        CounterSet call = e.cellCounts;

                        if (dir != CallQuota.CallDirection.MT) {

                            // MO -> use the other counters, SUMOF -> sum up both values
                            if (dir == CallQuota.CallDirection.MO) {
                                // MT keeps cellCounts, MO switches to netCounts, and SUMOF adds
                                // netCounts into cellCounts.
                                call = data;
                            } else {
                                call.add(data);
                            }
                        }

                        long quotaUsed;

                        switch (loc) {
                            default:
                            case TOTAL:
                                quotaUsed = call.total;
                                break;
                            case NON_ROAMING:
                                quotaUsed = call.total - call.roaming;
                                break;
                            case ROAMING:
                                quotaUsed = call.roaming;
                                break;
                            case HOME:
                                quotaUsed = call.home;
                                break;
                            case WORK:
                                quotaUsed = call.work;
                                break;
                        }

                        // Integer division truncates: 150 becomes 2 and anything under 60 becomes
                        // 0, so the limit is compared in these larger units.
                        quotaUsed /= 60L;

                        changed |= updateWarningState(q, quotaUsed, q.getRemaining());
                        changed |= updateLimitState(q, quotaUsed, q.getRemaining());
                    }

                    // something has changed -> save
                    if (changed) {

                        List<CallQuota> quotas = callQuotas;
                        if (quotas != null && !quotas.isEmpty()) {

                            JSONArray array = new JSONArray();

                            for (CallQuota q : quotas) {
                                q.toJson();
                                array.put(q.json);
                            }

                            AppPrefs.setLimitsVoice(array.toString());
                        }
                    }
                }
            }, end - 3456000000L, end, callQuotas.get(0).counts); // last 40 days
        }
    }

    /**
     * Only check the quota every 30 seconds
     */
    public final void throttledCheckData() {

        long t = SystemInfo.getPrimaryCounter();

        if (Math.abs(t - lastDataCheck) > 30000L) {

            // The data check hands evaluation and saving to DataQuotaCallback rather than an
            // inline listener.
            if (!dataQuotas.isEmpty()) {

                HistoryLoader h = HistoryLoader.getInstance();
                DataQuotaCallback callback = new DataQuotaCallback(this, h);
                long end = DateUtil.endOfDay(SystemInfo.getPrimaryCounter());
                h.requestSummary(callback, end - 3456000000L, end); // last 40 days
            }

            // The timestamp advances even with no data quotas, so a newly added quota may wait up
            // to 30 s for its first check.
            lastDataCheck = t;
        }
    }
}
