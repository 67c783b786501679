package com.tm.calllog;

import com.tm.autotest.CallTicket;
import com.tm.cell.info.CellInfo2;
import com.tm.config.CoreMediator;
import com.tm.config.calllog.signal.SignalInfo;
import com.tm.config.calllog.signal.VfuUtil;
import com.tm.config.calllog.signal.history.SignalHistory;
import com.tm.db.DateUtil;
import com.tm.telemetry.grouping.CellIdentityEntry;
import com.tm.telemetry.grouping.EntryKind;
import com.tm.telemetry.grouping.GroupingIndex;
import com.tm.telemetry.grouping.LoggableEntry;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.json.JsonObject2;
import com.tm.location.LocationTraffic;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.TelephonyProxy;
import com.tm.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Collects info on a single cell during call setup, in-call and release phases.
 */
public final class CellSession {

    /**
     * State of the cell session.
     */
    public LocationTraffic.PlaceType state = LocationTraffic.PlaceType.SPENT_OUT;

    /**
     * The temporal origin of the session, expressed as a unix epoch timestamp.
     */
    long baseTime;

    /**
     * The temporal origin of the session, expressed as elapsed time.
     * Absolute times are computed as: baseTime + timestamp - baseElapsed
     */
    long baseElapsed;

    /**
     * Session segment prior to and around call setup.
     */
    public PreCallSegment preCall;

    /**
     * Read once in the constructor and written to the report only in the POSTCALL phase.
     */
    private String vfuState = null;

    /**
     * Built only when all three ticket prefs are set, and written to the report only when present.
     */
    private CallTicket callTicket = null;

    /**
     * Session segment following call detection (may be missing).
     */
    public InCallSegment inCall;

    /**
     * Session segment following call release.
     */
    public PostCallSegment postCall;

    /**
     * Call summary (may be null).
     */
    public CallLogEntry summary;

    /**
     * Current signal summary.
     */
    SignalInfo signalInfo;

    int lastCellIndex = -1;

    /**
     * current call phase
     */
    public CallStateMachine.CallPhase phase = CallStateMachine.CallPhase.UNKNOWN;

    String lastTag = null;

    int sequence;

    /**
     * Cell records collected during the session
     */
    private final List<CellInfo2> cellRecords = new ArrayList<>(100);

    /* Fixed details on phone status, taken when the session is created. */
    private Boolean roaming;
    /**
     * These stay null when no TelephonyProxy is available, and null fields are left out of the Roa
     * block.
     */
    private String  networkOperator;
    private String  networkCountry;
    private String  simOperator;
    private String  simCountry;

    CallCounter stats;

    /**
     * Event log; events that occurred during the session, keyed by timestamp.
     */
    TreeMap<Long,String> eventLog = new TreeMap<Long,String>();

    /**
     * Set of call summaries registered against a single cell, keyed by timestamp.
     */
    public TreeMap<Long,CallLogEntry> summaries;

    /**
     * Cell session constructor
     * @param initialState initial session state
     */
    public CellSession(final LocationTraffic.PlaceType initialState)
    {
        state = initialState;

        // Both counters are read together so that toAbsoluteTime can map elapsed stamps onto
        // wall-clock time.
        baseTime = SystemInfo.getPrimaryCounter();
        baseElapsed = SystemInfo.getQuaternaryCounter();

        preCall = null;
        inCall = null;
        postCall = null;

        stats = new CallCounter();

        summary = null;

        signalInfo = null;
        lastCellIndex = -1;
        sequence = 0;
        phase = CallStateMachine.CallPhase.UNKNOWN;
        lastTag = null;

        // Fixed status information (network state)
        TelephonyProxy tm = PlatformRegistry.voiceRoaming();
        if (tm != null) {
            roaming         = NetworkUtil.isCellIgnored(tm);
            networkOperator = tm.getNetworkOperator();
            networkCountry  = tm.getNetworkCountry();
            simOperator     = tm.getSimOperator();
            simCountry      = tm.getSimCountry();
        }

        if (vfuState == null) {
            vfuState = VfuUtil.getVfuState(CoreMediator.instance.appContext);
        }

        // A ticket is built only when all three prefs hold a value other than -1. The stored type
        // must be a valid TicketType ordinal, or values()[] throws.
        final int cTktType = AppPrefs.getInt2("CALL_TICKET_TYPE", -1);
        final long cTktTsk = AppPrefs.getLong2("CALL_TICKET_TASK_ID", -1L);
        final long cTktIni = AppPrefs.getLong2("CALL_TICKET_TASK_INIT", -1L);
        if (cTktType != -1 && cTktTsk != -1L && cTktIni != -1L) {
            callTicket = new CallTicket();
            callTicket.type = CallTicket.TicketType.values()[cTktType];
            callTicket.taskId = cTktTsk;
            callTicket.taskStartTs = cTktIni;
        }
        CallTicket.saveTicket(null);

        summaries = null;

    }

    /**
     * Transforms an elapsed time offset to absolute time.
     */
    public long toAbsoluteTime(long timestamp)
    {
        // Example: baseTime 1,000,000, baseElapsed 500 and timestamp 800 give 1,000,300. Stamps
        // earlier than baseElapsed map to times before baseTime.
        return baseTime + (timestamp - baseElapsed);
    }

    /**
     * Adds the specified cell to the session record
     */
    public void addCellRecord(CellInfo2 cell)
    {
        cellRecords.add(cell);
    }

    /**
     * Writes out the cell session to the report.
     */
    public void appendToReport(StringBuilder builder, SignalHistory sigHistory)
    {
        // Output order is time reference, network info, call ticket, events, phase details, then
        // the network type histogram, all inside one T block.
        builder.append("T{");

        // time information (absolute and elapsed reference)
        builder.append("Tabs{");
        builder.append(DateUtil.formatTimestamp(baseTime));
        builder.append("}");
        builder.append("Tref{");
        // Tref is the elapsed counter, but it goes through the same formatter as the absolute
        // time.
        builder.append(DateUtil.formatTimestamp(baseElapsed));
        builder.append("}");

        builder.append("Roa{");
        builder.append(buildNetworkInfo());
        builder.append("}");

        appendCallTicket(builder);
        appendEvents(builder);
        appendPhaseDetails(builder, sigHistory);
        appendCellNetworkTypes(builder);

        builder.append("}");
    }

    /**
     * Assesses the session state from the available segments
     */
    public int getCallState()
    {
        // Without an inCall segment the result is 3, whatever preCall holds. 2 means inCall only,
        // and 1 means both segments exist.
        if (inCall == null) {
            return 3;
        }
        else if (preCall == null) {
            return 2;
        }
        else {
            return 1;
        }
    }

    /**
     * Returns a least-effort call id. Prefers the summary's hash number,
     * falls back to the precall signaling id.
     *
     * @return either NULL (if missing) or a string representing the available call id
     */
    final String getCallId()
    {
        if (summary != null) return summary.hashNumber;
        if (preCall != null) return preCall.signalingId;
        return null;
    }

    /**
     * Returns the timestamp of the first call segment
     * 
     * @return timestamp that marks the first call segment
     */
    public long getFirstTimestamp()
    {
        // inCall is preferred over preCall, so when both exist the preCall start is not used.
        if (inCall != null) {
            return inCall.startTime;
        }

        if (preCall != null) {
            return preCall.startTime;
        }

        // apparently nothing was found, report result as failure
        return (-1L);
    }

    /**
     * Returns the timestamp of the last call segment
     * 
     * @return timestamp that marks the last call segment
     */
    final long getEndTime()
    {
        // Checks the latest segment first and returns -1 when no segment exists.
        if (postCall != null) {
            return postCall.startTime;
        }

        if (inCall != null) {
            return inCall.endTime;
        }

        if (preCall != null) {
            return preCall.endTime;
        }

        // apparently nothing was found, report result as failure
        return (-1L);
    }

    /**
     * Returns the start time of the inCall segment, or -1 if there is none.
     */
    public long getInCallTime()
    {
        return (inCall == null) ? (-1L) : inCall.startTime;
    }

    /**
     * Returns the duration of the session, rounded to seconds.
     */
    public int getDurationSeconds()
    {
        // Example: a first timestamp of 1,000 ms and an end of 3,600 ms give 2.6 s, rounded to 3.
        // With no segments both calls return -1 and the result is 0.
        return Math.round((getEndTime() - getFirstTimestamp()) / 1000F);
    }

    /**
     * Returns 0 if no summary is available, otherwise the summary's duration
     */
    public int getSummaryCount()
    {
        return (summary == null) ? (0) : summary.duration;
    }

    public boolean hasPreCall()
    {
        return preCall != null;
    }

    /**
     * Returns true if there is an inCall segment but no preCall segment.
     */
    public boolean isInCallOnly()
    {
        return preCall == null && inCall != null;
    }

    /*
     * Appends the details of the call segments, depending on the current phase.
     */
    private void appendPhaseDetails(StringBuilder builder, SignalHistory signalInfo)
    {
        // Only POSTCALL writes Pre, In, vfu, ra, tsOFF and du, and only CLOSED writes Post. Any
        // other phase adds nothing.
        if (phase == CallStateMachine.CallPhase.POSTCALL) {
            if (preCall != null) {
                builder.append("Pre{");
                preCall.appendPreCallDetails(builder);
                builder.append("}");
            }
            if (inCall != null) {
                builder.append("In{");
                inCall.appendInCallDetails(builder);
                builder.append("}");
            }

            if (vfuState != null) {
                builder.append("vfu{");
                builder.append(vfuState);
                builder.append("}");
            }

            builder.append("ra{");
            // Here signalInfo is the SignalHistory argument, which shadows the field. It must be
            // non-null in the POSTCALL phase.
            builder.append(signalInfo.cellVersion);
            builder.append("}");
            builder.append("tsOFF{");
            // Formats -1 when there is no inCall segment.
            builder.append(DateUtil.formatTimestamp(getInCallTime()));
            builder.append("}");
            builder.append("du{");
            // du is 0 when there is no inCall segment.
            builder.append((inCall==null)?0:inCall.duration());
            builder.append("}");
        }
        if (phase == CallStateMachine.CallPhase.CLOSED) {
            if (postCall != null) {
                builder.append("Post{");
                postCall.appendPostCallDetails(builder);
                builder.append("}");
            }
        }
    }

    /**
     * Appends the entries of the event log
     */
    private void appendEvents(StringBuilder builder)
    {
        if (builder != null && eventLog != null && !eventLog.isEmpty()) {
            // TreeMap iteration writes the events in ascending timestamp order.
            for (Map.Entry<Long, String> entry : eventLog.entrySet()) {
                builder.append("vost{");
                builder.append("t{");
                builder.append(DateUtil.formatTimestamp(entry.getKey()));
                builder.append("}");
                builder.append("i{");
                builder.append(entry.getValue());
                builder.append("}");
                builder.append("}");
            }
        }
    }

    private void appendCellNetworkTypes(StringBuilder builder)
    {

        // Groups the collected cell records by CellIdentityEntry, so each group counts records
        // that share one identity.
        GroupingIndex nwHistogram = new GroupingIndex<>(new GroupingIndex.Indexer() {
            @Override
            public final EntryKind getKind() { return EntryKind.CELL_NETWORK_TYPE; }
            @Override
            public final LoggableEntry keyOf(Object object) {
                return new CellIdentityEntry((CellInfo2)object);
            }
        });
        nwHistogram.addAll(cellRecords);

        JsonObject2 output = new JsonObject2();
        JsonObject2 histogram = new JsonObject2();
        histogram.put("type", nwHistogram.indexer.getKind().code);
        histogram.put("cells", buildCellHistogram(nwHistogram.groups));
        output.put("cellNetworkTypeHistogram", histogram);

        // and finally, the outcome
        builder.append(output.toString());
    }

    /**
     * Constructs the histogram associated with cell network type
     * @param groups the list of grouped entries to convert into json
     * @return a json structure capturing the histogram
     */
    private static JsonObject2 buildCellHistogram(HashMap<LoggableEntry, List<CellInfo2>> groups)
    {
        JsonObject2 result = new JsonObject2();
        for (LoggableEntry key : groups.keySet()) {
            // Empty groups are skipped. The first record of a group stands for it, and cnt holds
            // the group size.
            if (groups.get(key).size() > 0) {
                final CellInfo2 cellInfo2 = groups.get(key).get(0);
                JsonObject2 entry = new JsonObject2().add("cellIdentity", cellInfo2).put("cnt", groups.get(key).size());
                result.put("entry", entry);
            }
        }
        return result;
    }

    /**
     * Copies the start details of the next segment into the end details of the given segment.
     */
    static void closeSegment(CallRecord segment, CallRecord next)
    {
        // A null segment is a no-op; otherwise next must be non-null. Only the end fields of
        // segment change.
        if (segment != null) {
            segment.endTime = next.startTime;
            segment.endSignal = next.startSignal;
            segment.endCell = next.startCell;
            segment.endWifi = next.startWifi;
            segment.endRat = next.startRat;
        }
    }

    private void appendCallTicket(StringBuilder builder)
    {
        if (callTicket != null) {
            builder.append("cTr{");
            builder.append("v{1}");
            builder.append("type{");
            // The type is written as its ordinal, the same values() index the constructor uses
            // when reading the prefs.
            builder.append(callTicket.type.ordinal());
            builder.append("}");
            builder.append("id{");
            builder.append(callTicket.taskId);
            builder.append("}");
            builder.append("ts{");
            builder.append(DateUtil.formatTimestamp(callTicket.taskStartTs));
            builder.append("}");
            builder.append("}");
        }
    }

    private String buildNetworkInfo()
    {
        StringBuilder builder = new StringBuilder();

        if (roaming != null) {
            builder.append("RoS{");
            // RoS is 1 or 0. The block is skipped when roaming stayed null because no
            // TelephonyProxy was available.
            builder.append((roaming==true)?"1":"0");
            builder.append("}");
        }
        if (networkOperator != null) {
            builder.append("NwO{");
            builder.append(networkOperator);
            builder.append("}");
        }
        if (networkCountry != null) {
            builder.append("NwCC{");
            builder.append(networkCountry);
            builder.append("}");
        }
        if (simOperator != null) {
            builder.append("SimO{");
            builder.append(simOperator);
            builder.append("}");
        }
        if (simCountry != null) {
            builder.append("SimCC{");
            builder.append(simCountry);
            builder.append("}");
        }

        return builder.toString();
    }
}
