/*
 * Clears collected data category by category: reset walks a fixed list of categories, each gated
 * by a config flag defaulting to true, and clears the matching tables in store plus live objects
 * reached through service. The public reset helpers each handle one category and are also called
 * from reset.
 */
package com.tm.config;

import com.tm.k.battery.BatteryTracker;
import com.tm.k.qos.IncidentReporter;
import com.tm.prefs.AppPrefs;
import com.tm.prefs.ClientIds;
import com.tm.db.TrafficDatabase;
import com.tm.v.speedtest.SpeedTestStore;
import com.tm.task.TaskManager;
import com.tm.signal.SignalHistogram2;
import com.tm.signal.SignalStrengthTrace;
import com.tm.facetime.FaceTimeBase;

public final class ResetManager {

    private final TraceManager service;
    public final TrafficDatabase store;

    ResetManager(TraceManager serviceData, TrafficDatabase store) {
        service = serviceData;
        this.store = store;
    }

    /**
     * Flushes the local data of the SDK for the data categories that have been
     * configured.
     */
    public final void reset(boolean isForConsent) {
        // Without a loaded config nothing is cleared.
        final CoreConfig config = CoreMediator.getConfig();
        if (config == null) {
            return;
        }
        // One try covers every step, so an exception in one category skips all later ones,
        // including the config save, and is only reported.
        try {
            // A consent reset clears every category down to the RAT trace regardless of its flag.
            if (isForConsent || config.getBoolean("core.reset.apptraces", true)) {
                resetTotalTraffic();
            }
            if (isForConsent || config.getBoolean("core.reset.smsdata", true)) {
                resetSmsData();
            }
            if (isForConsent || config.getBoolean("core.reset.voicedata", true)) {
                resetVoiceData();
            }
            if (isForConsent || config.getBoolean("core.reset.qostrace", true)) {
                resetQosTrace();
            }
            if (isForConsent || config.getBoolean("core.reset.connectionsetup", true)) {
                store.clearTable("ConnectTest");
            }
            if (isForConsent || config.getBoolean("core.reset.speedtesthistory", true)) {
                SpeedTestStore.clearTable();
            }
            if (isForConsent || config.getBoolean("core.reset.battery", true)) {
                // The in-memory tracker is reset only when present, but the Battery table is
                // cleared either way.
                if (service != null && service.batteryTracker != null) {
                    BatteryTracker b = service.batteryTracker;
                    b.nextTimestamp = 0;
                    AppPrefs.setBatDbStoreTransaction(b.nextTimestamp);
                    BatteryTracker.displayMode = 0;
                    b.history.clear();
                    b.pending.clear();
                }
                store.clearTable("Battery");
            }
            if (isForConsent || config.getBoolean("core.reset.rattrace", true)) {
                resetRatDuration();
            }
            // Scheduled tasks, feedback tickets, signal strength and FT data survive a consent
            // reset.
            if (!isForConsent) {
                if (config.getBoolean("core.reset.scheduledtasks", true)) {
                    // The task definition id is reset only when the task manager exists;
                    // SchedTasks is cleared regardless.
                    TaskManager m = CoreMediator.instance.networkMonitor;
                    if (m != null) {
                        if (m.tasks != null) {
                            m.tasks.clear();
                        }
                        AppPrefs.setTaskDefId(0);
                    }
                    store.clearTable("SchedTasks");
                }
                if (config.getBoolean("core.reset.feedbacktickets", true)) {
                    if (service != null) {
                        IncidentReporter r = service.configLoader;
                        // Pending incidents live in a shared static list; FeedbackTickets is
                        // cleared in the reporter's store as well as in this one.
                        IncidentReporter.pendingIncidents.clear();
                        r.store.clearTable("FeedbackTickets");
                    }
                    store.clearTable("FeedbackTickets");
                }
                if (config.getBoolean("core.reset.signalstrength", true)) {
                    if (service != null && service.messageCounter != null) {
                        if (SignalHistogram2.strengthTrace != null) {
                            SignalStrengthTrace trace = SignalHistogram2.strengthTrace;
                            trace.entities.clear();
                            if (trace.histograms != null) {
                                trace.histograms.clear();
                            }
                        }
                    }
                    store.clearTable("SignalStrength");
                }
                if (config.getBoolean("core.reset.facetime", true)) {
                    if (service != null && service.signalLogger != null) {
                        FaceTimeBase sms = service.signalLogger;
                        sms.entries.clear();
                        sms.pending.clear();
                    }
                    store.clearTable("FT");
                }
            }
            // Saving the config and clearing client ids come last, only after every earlier
            // category succeeded outside the consent path.
            if (!isForConsent) {
                AppPrefs.saveConfig(config);
                // clear client ids
                ClientIds.clearIds();
            }
        } catch (Exception ex) {
            CoreMediator.reportException(ex);
        }
    }

    /**
     * Each part is skipped when its owner is null.
     */
    public final void resetTotalTraffic() {
        if (service != null) {
            service.clearCaches();
        }
        if (store != null) {
            store.clearTraces();
            store.clearTable("TotalTraffic");
        }
    }

    /**
     * Clears calls held by the call monitor, deletes the first set of CDR types, then calls
     * startSampling.
     */
    public final void resetVoiceData() {
        if (service != null && service.callMonitor != null) {
            service.callMonitor.clearCalls();
        }
        store.deleteCdrsTypesA();
        if (service != null) {
            service.startSampling();
        }
    }

    /**
     * Deletes the second set of CDR types, then calls stopSampling.
     */
    public final void resetSmsData() {
        store.deleteCdrsTypesB();
        if (service != null) {
            service.stopSampling();
        }
    }

    /**
     * Pauses the data tracker before clearing RATDuration.
     */
    public final void resetRatDuration() {
        if (service != null) {
            service.pauseDataTracker();
        }
        store.clearTable("RATDuration");
    }

    /**
     * Resets the service's trace counter, then clears the QOS table.
     */
    public final void resetQosTrace() {
        if (service != null) {
            service.traceCounter.reset();
        }
        store.clearTable("QOS");
    }
}
