/*
 * Tracks how long the phone spends in each ServiceState and turns the totals into per-day records,
 * preference snapshots and report strings. handleServiceState closes the previous state's
 * interval, splits it at midnight through accumulateDuration, adds it to millisecond totals and
 * saves them to preferences at most about once a minute. updateDailyRecord mirrors the totals in
 * seconds under the day of the last database store. As a PersistTask, isReady fixes the day,
 * serialize writes the record, shifts report baselines and clears the totals, and flush drops the
 * record.
 */
package com.tm.qos;

import android.os.Environment;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.tm.config.CoreMediator;
import com.tm.config.TraceManager;
import com.tm.k.qos.IncidentReporter;
import com.tm.db.ByteCodec;
import com.tm.db.DateUtil;
import com.tm.db.PersistTask;
import com.tm.db.TrafficDatabase;
import com.tm.device.SystemInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.TelephonyProxy;
import com.tm.prefs.AppPrefs;
import com.tm.prefs.PreferencesWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

public final class QosTracker implements PersistTask {
    private final Calendar dayStartCalendar = new GregorianCalendar();
    private final Calendar lastStoreCalendar = new GregorianCalendar();
    private final Calendar nowCalendar = new GregorianCalendar();
    /**
     * Keyed by Calendar DAY_OF_YEAR (1 to 366); serialize prunes entries outside a 60-day window.
     */
    public final TreeMap<Integer, ServiceStats> dailyRecords = new TreeMap();
    /**
     * Running totals in milliseconds since the last successful database store, restored from
     * preferences in the constructor.
     */
    public long inServiceMillis;
    public long emergencyOnlyMillis;
    public long outOfServiceMillis;
    /**
     * Rebuilt by updateDailyRecord; the same object sits in dailyRecords, so that entry keeps
     * changing until serialize or flush nulls this field.
     */
    private ServiceStats currentRecord = null;
    /**
     * Day of year fixed by isReady and passed to replaceQos by serialize.
     */
    private int pendingDay = -1;
    /**
     * Primary-counter time of the last preferences save, used to throttle storeDurationsIfDue.
     */
    private long lastCheckTime = 0L;
    private final TelephonyProxy telephony;
    /**
     * ServiceState code of the open interval, or -1 while uninitialized or while the SIM is not
     * ready.
     */
    private int currentState;
    private long powerOffMillis;
    /**
     * Start of the open interval on the quaternary counter, the clock durations are measured in;
     * the calendars use the primary counter instead.
     */
    private long stateStartTime;

    public QosTracker() {
        telephony = PlatformRegistry.roaming();
        stateStartTime = 0L;
        inServiceMillis = AppPrefs.getLong2("qos.inservice", 0L);
        emergencyOnlyMillis = AppPrefs.getLong2("qos.emergencyonly", 0L);
        outOfServiceMillis = AppPrefs.getLong2("qos.outofservice", 0L);
        powerOffMillis = AppPrefs.getLong2("qos.poweroff", 0L);
        // If no store time was saved, the current primary counter is used, so daily records start
        // out keyed by today.
        lastStoreCalendar.setTimeInMillis(AppPrefs.getLong2("qos.last_db_store", SystemInfo.getPrimaryCounter()));
        // Becomes -1 when no ServiceState is available, which makes the first handleServiceState
        // call only open an interval.
        this.currentState = this.telephony.getServiceStateHolder().getStateOrDefault(-1);
        this.lastCheckTime = SystemInfo.getPrimaryCounter();
    }

    // On a day change the elapsed duration is split at midnight: the share before midnight
    // is booked to the previous day, the rest is returned.
    private long accumulateDuration(long currentTime) {
        nowCalendar.setTimeInMillis(SystemInfo.getPrimaryCounter());
        // Calendar field 6 is DAY_OF_YEAR; on the same day the whole interval is returned and
        // nothing is split.
        if (dayStartCalendar.get(6) == nowCalendar.get(6)) {
            return currentTime - stateStartTime;
        }
        // Fields 11, 12 and 13 are hour of day, minute and second; milliseconds are left out.
        long millisSinceMidnight = nowCalendar.get(11) * 60 * 60 * 1000
                + nowCalendar.get(12) * 60 * 1000
                + nowCalendar.get(13) * 1000;
        long elapsedSinceDayStart = nowCalendar.getTimeInMillis() - dayStartCalendar.getTimeInMillis();
        long previousDayShare = 0L;
        long duration;
        long durationSinceSave;
        // If now lies before dayStartCalendar, nothing is booked to the previous day.
        if (elapsedSinceDayStart < 0L) {
            duration = currentTime - stateStartTime;
            durationSinceSave = duration;
        } else {
            duration = currentTime - stateStartTime;
            // Splits the interval in proportion. E.g. day start 23:00, now 01:00: elapsed 2 h,
            // since midnight 1 h; a 2 h interval books (2 h − 1 h) × 2 h / 2 h = 1 h to the old
            // day and returns 1 h.
            previousDayShare = (elapsedSinceDayStart - millisSinceMidnight) * duration / elapsedSinceDayStart;
            durationSinceSave = duration - previousDayShare;
        }
        String logLine = "New day started;" + duration + ";" + previousDayShare + ";" + durationSinceSave + "\n";
        PrintWriter printStream = null;
        OutputStream printStream2 = null;
        try {
            File qostime = new File(Environment.getExternalStorageDirectory().getPath() + "/rotm/qos.log");
            // The line is appended only if qos.log already exists under external storage; any
            // failure is reported and otherwise ignored.
            if (qostime.exists()) {
                printStream2 = new FileOutputStream(qostime, true);
                printStream = new PrintWriter(printStream2);
                printStream.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS   ;; ").format(Long.valueOf(SystemInfo.getPrimaryCounter())) + logLine);
                printStream.flush();
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            ByteCodec.closeQuietly(printStream2);
            ByteCodec.closeQuietly(printStream);
        }
        // Codes 0 to 3 are ServiceState IN_SERVICE, OUT_OF_SERVICE, EMERGENCY_ONLY and POWER_OFF,
        // matching the switch in handleServiceState.
        switch (currentState) {
            case 0:
                inServiceMillis += previousDayShare;
                break;
            case 1:
                outOfServiceMillis += previousDayShare;
                break;
            case 2:
                emergencyOnlyMillis += previousDayShare;
                break;
            case 3:
                powerOffMillis += previousDayShare;
                break;
            default:
                break;
        }
        // Records the totals, now including the previous day's share, under lastStoreCalendar's
        // day before the caller adds the remainder.
        updateDailyRecord();
        return durationSinceSave;
    }

    /**
     * Only a return to in-service from emergency-only or out-of-service triggers an incident
     * check, and only when the worker and its configLoader both exist.
     */
    private static void onStateTransition(int fromState, int toState) {
        if ((fromState == ServiceState.STATE_EMERGENCY_ONLY || fromState == ServiceState.STATE_OUT_OF_SERVICE)
                && toState == ServiceState.STATE_IN_SERVICE) {
            TraceManager traceManager = CoreMediator.getWorker();
            if (traceManager != null) {
                IncidentReporter triggerManager = traceManager.configLoader;
                if (triggerManager != null) {
                    triggerManager.checkIncidents(0);
                }
            }
        }
    }

    /**
     * Writes the four totals to the qos.* preferences when more than 60 s have passed since the
     * last write, or whenever all four are zero, as serialize passes after clearing; failures are
     * reported, not thrown.
     */
    private void storeDurationsIfDue(long timestamp, long requestedInService, long requestedEmergencyOnly, long requestedOutOfService, long requestedPowerOff) {
        try {
            if (Math.abs(timestamp - lastCheckTime) > 60 * 1000
                    || (requestedInService == 0 && requestedEmergencyOnly == 0 && requestedOutOfService == 0 && requestedPowerOff == 0)) {
                lastCheckTime = timestamp;
                PreferencesWriter cell = new PreferencesWriter();
                cell.putLong("qos.inservice", requestedInService);
                cell.putLong("qos.emergencyonly", requestedEmergencyOnly);
                cell.putLong("qos.outofservice", requestedOutOfService);
                cell.putLong("qos.poweroff", requestedPowerOff);
                cell.apply();
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }

    private void updateDailyRecord() {
        if (currentRecord == null)
            currentRecord = new ServiceStats();
        // Milliseconds are truncated to whole seconds and cast to int.
        currentRecord.fullServiceSeconds = (int) (inServiceMillis / 1000);
        currentRecord.limitedServiceSeconds = (int) (emergencyOnlyMillis / 1000);
        currentRecord.noServiceSeconds = (int) (outOfServiceMillis / 1000);
        currentRecord.powerOffSeconds = (int) (powerOffMillis / 1000);
        // Keyed by the day of the last database store, not by today.
        int day = lastStoreCalendar.get(6);
        if (dailyRecords.containsKey(day)) {
            dailyRecords.remove(day);
            dailyRecords.put(day, currentRecord);
        } else {
            dailyRecords.put(day, currentRecord);
        }
    }

    /**
     * Re-submits the current state so the open interval is booked up to now without a state
     * change; both report builders call this first.
     */
    public final void refreshState() {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(currentState);
        handleServiceState(serviceState);
    }

    public final void handleServiceState(ServiceState serviceState) {
        try {
            // Without a ready SIM nothing is counted and the state drops to -1, so the next call
            // opens a fresh interval instead of booking the time without a SIM.
            if (telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
                currentState = -1;
                return;
            }

            long currentTime;
            // First call after construction or SIM loss only opens an interval; if the last store
            // was on an earlier day, the totals are first recorded under that day.
            if (currentState == -1) {
                currentState = serviceState.getState();
                stateStartTime = SystemInfo.getQuaternaryCounter();
                nowCalendar.setTimeInMillis(SystemInfo.getPrimaryCounter());
                if (lastStoreCalendar.get(6) != nowCalendar.get(6)) {
                    updateDailyRecord();
                    dayStartCalendar.setTimeInMillis(SystemInfo.getPrimaryCounter());
                }
                return;
            }

            currentTime = SystemInfo.getQuaternaryCounter();
            // Must run before the totals are updated, since it may book the pre-midnight share and
            // return only the rest.
            long durationSinceSave = accumulateDuration(currentTime);
            switch (currentState) {
                case ServiceState.STATE_IN_SERVICE:
                    inServiceMillis += durationSinceSave;
                    break;
                case ServiceState.STATE_OUT_OF_SERVICE:
                    outOfServiceMillis += durationSinceSave;
                    break;
                case ServiceState.STATE_EMERGENCY_ONLY:
                    emergencyOnlyMillis += durationSinceSave;
                    break;
                case ServiceState.STATE_POWER_OFF:
                    powerOffMillis += durationSinceSave;
                    break;
                default:
                    break;
            }

            // Order matters: the transition check needs the old currentState, then the new state
            // and start time open the next interval and dayStartCalendar marks now for the next
            // midnight test.
            storeDurationsIfDue(SystemInfo.getPrimaryCounter(), inServiceMillis, emergencyOnlyMillis, outOfServiceMillis, powerOffMillis);
            onStateTransition(currentState, serviceState.getState());
            currentState = serviceState.getState();
            stateStartTime = currentTime;
            dayStartCalendar.setTimeInMillis(SystemInfo.getPrimaryCounter());
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }

    @Override
    public final void serialize(TrafficDatabase db) throws Exception {
        // Runs only when isReady left a record and replaceQos for pendingDay reports success;
        // otherwise the totals are kept for a later attempt.
        if (currentRecord != null && db.replaceQos(currentRecord, pendingDay, 60)) {
            currentRecord = null;
            try {
                long savedInService = AppPrefs.getLong2("qos_connect.inservice", 0L);
                long savedEmergencyOnly = AppPrefs.getLong2("qos_connect.emergencyonly", 0L);
                long savedOutOfService = AppPrefs.getLong2("qos_connect.outofservice", 0L);
                long savedPowerOff = AppPrefs.getLong2("qos_connect.poweroff", 0L);
                // Rebases the report baselines for the reset below to saved − total, so the next
                // buildReport delta is old total + new time − saved. E.g. saved 40 s, total 100 s:
                // baseline −60 s; 10 s later the delta is 10 − (−60) = 70 s.
                long requestedInService = -(inServiceMillis - savedInService);
                long requestedEmergencyOnly = -(emergencyOnlyMillis - savedEmergencyOnly);
                long requestedOutOfService = -(outOfServiceMillis - savedOutOfService);
                long requestedPowerOff = -(powerOffMillis - savedPowerOff);
                PreferencesWriter cell = new PreferencesWriter();
                cell.putLong("qos_connect.inservice", requestedInService);
                cell.putLong("qos_connect.emergencyonly", requestedEmergencyOnly);
                cell.putLong("qos_connect.outofservice", requestedOutOfService);
                cell.putLong("qos_connect.poweroff", requestedPowerOff);
                cell.apply();
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }

            inServiceMillis = 0L;
            outOfServiceMillis = 0L;
            emergencyOnlyMillis = 0L;
            powerOffMillis = 0L;
            long lastDBStore = SystemInfo.getPrimaryCounter();
            try {
                PreferencesWriter preferencesWriter = new PreferencesWriter();
                preferencesWriter.putLong("qos.last_db_store", lastDBStore);
                preferencesWriter.apply();
                lastStoreCalendar.setTimeInMillis(lastDBStore);
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
            // All-zero arguments force the cleared totals into preferences regardless of the 60 s
            // throttle.
            storeDurationsIfDue(lastDBStore, 0, 0, 0, 0);
            nowCalendar.setTimeInMillis(SystemInfo.getPrimaryCounter());
            int day = nowCalendar.get(6);
            Set<Integer> trashcan = new HashSet<>();
            // Keeps only days in [day − 60, day). E.g. day 100 keeps 40 to 99; day 30 removes 30
            // to 334, keeping 1 to 29 and 335 onward from the year before. Today's own key is
            // removed too.
            if (day > 60) {
                trashcan.addAll(dailyRecords.headMap(day - 60).keySet());
                trashcan.addAll(dailyRecords.tailMap(day).keySet());
            } else {
                trashcan.addAll(dailyRecords.subMap(day, 365 - 60 + day).keySet());
            }

            for (Integer theDay : trashcan) {
                dailyRecords.remove(theDay);
            }
        }

    }

    /**
     * Appends yesterday's record as QOS{v{2}e{timestamp#full#limited#none#poweroff}}, stamped
     * 23:00:00.000 of that day; nothing is appended when yesterday has no record.
     */
    public final void appendDailySummary(StringBuilder report) {
        refreshState();
        // 86400000 ms is one day, so the lookup key is yesterday's day of year.
        long yesterdayMillis = SystemInfo.getPrimaryCounter() - 86400000L;
        nowCalendar.setTimeInMillis(yesterdayMillis);
        ServiceStats yesterday = dailyRecords.get(nowCalendar.get(6));
        if (yesterday != null) {
            report.append("QOS{v{2}");
            nowCalendar.set(Calendar.HOUR_OF_DAY, 23);
            nowCalendar.set(Calendar.MINUTE, 0);
            nowCalendar.set(Calendar.SECOND, 0);
            nowCalendar.set(Calendar.MILLISECOND, 0);
            report.append("e{").append(DateUtil.formatTimestamp(nowCalendar.getTimeInMillis())).append("#")
                    .append(yesterday.fullServiceSeconds).append("#")
                    .append(yesterday.limitedServiceSeconds).append("#")
                    .append(yesterday.noServiceSeconds).append("#")
                    .append(yesterday.powerOffSeconds).append("}");
            report.append("}");
        }
    }

    /**
     * Zeros the totals in memory and preferences, clears the daily records and restarts the
     * interval and both day markers at now; the qos_connect report baselines are left as they are.
     */
    public final void reset() {
        inServiceMillis = 0L;
        emergencyOnlyMillis = 0L;
        outOfServiceMillis = 0L;
        powerOffMillis = 0L;
        PreferencesWriter preferencesWriter = new PreferencesWriter();
        preferencesWriter.putLong("qos.inservice", inServiceMillis);
        preferencesWriter.putLong("qos.emergencyonly", emergencyOnlyMillis);
        preferencesWriter.putLong("qos.outofservice", outOfServiceMillis);
        preferencesWriter.putLong("qos.poweroff", powerOffMillis);
        preferencesWriter.apply();
        dailyRecords.clear();
        stateStartTime = SystemInfo.getQuaternaryCounter();
        dayStartCalendar.setTimeInMillis(SystemInfo.getPrimaryCounter());
        lastStoreCalendar.setTimeInMillis(SystemInfo.getPrimaryCounter());
    }

    /**
     * Returns true only when a record is pending, first fixing pendingDay to the day that record
     * is keyed under.
     */
    @Override
    public final boolean isReady() {
        if (currentRecord != null) {
            pendingDay = lastStoreCalendar.get(6);
            return true;
        }
        return false;
    }

    /**
     * Discards the pending record without touching the totals or dailyRecords.
     */
    @Override
    public final void flush() {
        currentRecord = null;
    }

    @Override
    public final String getVersionName() {
        return "RO.QOS";
    }

    /**
     * Writes qos{in#emergency#out#poweroff#state}: seconds per state since the previous report,
     * measured against the qos_connect baselines, which are then replaced by the current totals.
     * The closing brace is added even if reading or writing preferences fails.
     */
    public final StringBuilder buildReport() {
        refreshState();

        StringBuilder buffer = new StringBuilder();
        buffer.append("qos{");
        try {
            long savedInService = AppPrefs.getLong2("qos_connect.inservice", 0L);
            long savedEmergencyOnly = AppPrefs.getLong2("qos_connect.emergencyonly", 0L);
            long savedOutOfService = AppPrefs.getLong2("qos_connect.outofservice", 0L);
            long savedPowerOff = AppPrefs.getLong2("qos_connect.poweroff", 0L);
            // E.g. a total of 130000 ms against a baseline of 70000 ms gives 60 s; the int cast
            // truncates.
            long requestedInService = (int) ((inServiceMillis - savedInService) / 1000L);
            long requestedEmergencyOnly = (int) ((emergencyOnlyMillis - savedEmergencyOnly) / 1000L);
            long requestedOutOfService = (int) ((outOfServiceMillis - savedOutOfService) / 1000L);
            long requestedPowerOff = (int) ((powerOffMillis - savedPowerOff) / 1000L);

            PreferencesWriter preferencesWriter = new PreferencesWriter();
            preferencesWriter.putLong("qos_connect.inservice", inServiceMillis);
            preferencesWriter.putLong("qos_connect.emergencyonly", emergencyOnlyMillis);
            preferencesWriter.putLong("qos_connect.outofservice", outOfServiceMillis);
            preferencesWriter.putLong("qos_connect.poweroff", powerOffMillis);
            preferencesWriter.apply();

            buffer.append(requestedInService).append("#").append(requestedEmergencyOnly)
                    .append("#").append(requestedOutOfService).append("#").append(requestedPowerOff).append('#').append(currentState);
        } catch (Exception e) {
            CoreMediator.reportException(e);
        } finally {
            buffer.append("}");
        }
        return buffer;
    }

}
