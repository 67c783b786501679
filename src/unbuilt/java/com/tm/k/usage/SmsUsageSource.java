/*
 * Records SMS usage into the traffic database and into a diagnostics tag, as one ConnectionInfo
 * source. collect walks from the last persisted check time to now, splitting the span at midnights
 * so that each full past day is recorded separately and the partial current day last. For one
 * interval, recordSms gathers sent, received and error counts from SmsLogReader and stores them as
 * CdrData rows with a place-dependent type. It also reports a flat summary string under the "sms"
 * tag.
 */
package com.tm.k.usage;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.config.CdrData;
import com.tm.config.ConnectionInfo;
import com.tm.config.CoreMediator;
import com.tm.config.TraceManager;
import com.tm.db.DateUtil;
import com.tm.db.TrafficDatabase;
import com.tm.device.SystemInfo;
import com.tm.flags.FeatureFlags;
import com.tm.location.LocationTraffic;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.TelephonyProxy;
import com.tm.prefs.AppPrefs;
import com.tm.trace.TrafficSampleStore;

import java.util.ArrayList;
import java.util.List;

public final class SmsUsageSource implements ConnectionInfo
{
    public final TrafficDatabase    context;
    /**
     * Start of the next interval to record. It is loaded from AppPrefs at construction, then
     * advanced and persisted by collect.
     */
    long                                lastCheckTime     = AppPrefs.getLastSmsTs(SystemInfo.getPrimaryCounter());
    private final LocationTraffic   phoneState;
    private final SmsLogReader logReader;

    public SmsUsageSource(final TrafficDatabase context, LocationTraffic phoneState)
    {
       this(context, phoneState, new SmsLogReader());
    }

    private SmsUsageSource(final TrafficDatabase context, LocationTraffic phoneState, SmsLogReader logReader) {
        this.context = context;
        this.phoneState = phoneState;
        this.logReader = logReader;
    }

    @Override
    public final String getVersionName()
    {
        return "sms";
    }

    @Override
    public final String getDeviceId()
    {
        return "v{4}";
    }

    /**
     * Returns sent plus received counts; error rows are stored and reported but not added to the
     * total. Past intervals (current false) are always stored with the SPENT_OUT place.
     */
    private int recordSms(long fromTime, long toTime, boolean current){
        final int smsSent = SmsLogReader.countSent(fromTime, toTime);
        final int smsReceived = SmsLogReader.countReceived(fromTime, toTime);
        final int[] smsStatusCodes = SmsLogReader.querySmsErrors(fromTime, toTime);


        LocationTraffic.PlaceType state = LocationTraffic.PlaceType.SPENT_OUT;
        if (current){
            state = currentState();
        }

        // entries go to the database with place-dependent types. reportEntries keep type 3 for
        // sent and received, so the diagnostics summary does not depend on place.
        final List<CdrData> reportEntries = new ArrayList<>();
        final List<CdrData> entries = new ArrayList<>();

        if(smsSent > 0){
            entries.add(createUsageEntry(state, fromTime, 0, smsSent));
            reportEntries.add(new CdrData(fromTime, 3 /*state constant*/, 0 /*sent*/, smsSent));
        }
        if(smsReceived > 0){
            entries.add(createUsageEntry(state, fromTime, 1, smsReceived));
            reportEntries.add(new CdrData(fromTime, 3 /*state constant*/, 1 /*rcvd*/, smsReceived));
        }
        if(smsStatusCodes.length > 0){
            // pairs of error code and count
            for(int c = 0; c < smsStatusCodes.length; c += 2){
                int code = smsStatusCodes[c];
                int codeCount = smsStatusCodes[c + 1];

                if(codeCount > 0){
                    // Error rows use type 4 with the error code in the direction slot, and the
                    // same object goes into both lists.
                    CdrData fail = new CdrData(fromTime, 4, /*error code*/ code, codeCount);
                    entries.add(fail);
                    reportEntries.add(fail);
                }
            }
        }

        deliverEntries(entries.toArray(new CdrData[0]));

        reportToDiagnostics(reportEntries);

        return smsSent + smsReceived;
    }

    /**
     * SPENT_OUT and any place not listed map to 3, the same type used in the diagnostic rows.
     */
    private static int mapToSmsType(LocationTraffic.PlaceType place) {
        switch (place){
            case SPENT_OUT:
            default:
                return 3 /*state constant for place*/;
            case HOME:
                return 14;
            case WORK:
                return 15;
            case ROAMING:
                return 16;
        }
    }

    private static CdrData createUsageEntry(final LocationTraffic.PlaceType place, final long timestamp, final int direction, final int count)
    {
        return new CdrData(timestamp, mapToSmsType(place), direction, count);
    }

    /**
     * Each entry becomes e{time#type#direction#value#operator#subId|cell}, with the cell part only
     * when a cell was found. All entries are joined into one tag value, and an empty list sets no
     * tag.
     */
    private static void reportToDiagnostics(List<CdrData> entries) {
        if (entries.size() == 0){
            return;
        }

        TelephonyProxy helper = PlatformRegistry.roaming();

        String network = helper.getOperator();
        int cid = helper.getSubId();

        CellBase curCell = null;

        // A cell is looked up only when the location-cell flag is on. A single cached SMS sample
        // is used; with zero or several samples the cell comes from the current network info.
        if (FeatureFlags.isLocationCell()) {
            TraceManager worker = CoreMediator.getWorker();
            if (worker != null) {
                TrafficSampleStore cacheTracker = worker.cacheTracker;
                if (cacheTracker != null) {
                    List<CellRecord> smsCells = cacheTracker.getSamplesFor(CellRecord.ServiceType.SMS);
                    if (1 == smsCells.size()) {
                        curCell = smsCells.get(0).cell;
                    }
                }
            }

            if (curCell == null) {
                curCell = CoreMediator.fromNetworkInfo(PlatformRegistry.roaming());
            }
        }

        StringBuilder sb = new StringBuilder();
        for (CdrData entry : entries) {
            sb.append("e{").append(DateUtil.formatTimestamp(entry.timestamp));
            sb.append("#").append(entry.type);
            sb.append("#").append(entry.direction);
            sb.append("#").append(entry.value);
            sb.append("#").append(network != null ? network : "");
            sb.append("#").append(cid);
            if (curCell != null) {
                sb.append("|").append(curCell.toString());
            }
            sb.append("}");
        }

        CoreMediator.instance.putTag("sms", sb.toString());
    }

    private void deliverEntries(final CdrData[] rawCounter)
    {
        context.insertCdrs(rawCounter);
    }

    /**
     * Falls back to SPENT_OUT when no phone state was supplied.
     */
    private LocationTraffic.PlaceType currentState(){
        LocationTraffic.PlaceType place = LocationTraffic.PlaceType.SPENT_OUT;

        LocationTraffic pstate = phoneState;
        if (pstate != null) {
            place = pstate.currentPlace;
        }
        return place;
    }

    /**
     * Returns -1 without SMS access, else the number of messages added. Example: with the last
     * check at day 1 10:00 and now at day 3 09:00, it records [day 1 10:00, day 2 00:00) and [day
     * 2 00:00, day 3 00:00) as past days, then [day 3 00:00, day 3 09:00) as current.
     */
    public final int collect() {
        if(!CoreMediator.getLocationHelper().hasSmsAccess()){
            return -1;
        }

        long currentTimestamp = SystemInfo.getPrimaryCounter();

        long lastMidnight = DateUtil.startOfDay(currentTimestamp);

        int smsAdded = 0;
        // full days since the last check are recorded one by one
        if (lastMidnight > lastCheckTime){
            long curFrom = lastCheckTime;
            // startOfDay on the time one day later gives the first midnight after lastCheckTime,
            // so the first interval ends at a day boundary even when lastCheckTime falls mid-day.
            long curTo = DateUtil.startOfDay(lastCheckTime + 86400000L);
            while (curTo <= lastMidnight){
                smsAdded += recordSms(curFrom, curTo,false);
                curFrom = curTo;
                curTo += 86400000L;
            }

            // Set to midnight so the current-day interval starts right where the last full day
            // ended.
            lastCheckTime = lastMidnight;
        }

        smsAdded += recordSms(lastCheckTime, currentTimestamp, true);
        lastCheckTime = currentTimestamp;
        // Persisted only after both recording steps, so the next construction resumes from this
        // point.
        AppPrefs.setLastSmsTs(lastCheckTime);
        return smsAdded;
    }

	@Override
	public final Details getDetails() {
	    return null;
	}
}
