/*
 * Records service lifecycle events as short tagged trace strings under the "TMS" tag, but only
 * when the trace feature flag is on. The first onEvent call runs initialize, which reads that flag
 * and registers this object for intents with the sensor registry. onIntent only starts arriving
 * after that registration. On the first intent, onIntent reports the construction-time counter and
 * the stored service-off time. On that and every later intent, it refreshes the stored service-off
 * timestamp whenever it has drifted far from the current counter.
 */
package com.tm.trace;

import android.content.Intent;

import com.tm.config.CoreMediator;
import com.tm.device.SystemInfo;
import com.tm.flags.FeatureFlags;
import com.tm.listeners.IntentListener2;
import com.tm.listeners.ObserverHub;
import com.tm.prefs.AppPrefs;
import com.tm.db.DateUtil;

public final class ServiceLifecycleTracer implements IntentListener2 {

    /**
     * Each event carries a numeric code and a short tag, and only the tag is written into trace
     * strings.
     */
    public enum LifecycleEvent {
        OnStartFromRebootIntent(0, "srb"),
        @Deprecated
        OnStartFromAlarmManager(1, "sam"),
        OnStartFromUserInteraction(2, "sui"),
        OnStartFromConfigUpdate(3, "scu"),
        OnStartFromHeartBeatService(4, "shb"),
        OnStartFromAndroidSystem(5, "sas"),
        OnFinishByROContext(6, "frc"),
        OnFinishByStopSelf(7, "fss"),
        OnFinishByConfigUpdate(8, "fcu"),
        OnFinishByHeartBeatService(9, "fhb"),
        OnCreate(10, "oc"),
        OnStartCommand(11, "osc"),
        OnLowMemory(12, "olm"),
        OnTrimMemory(13, "otm"),
        OnTaskRemoved(14, "otr"),
        OnDestroy(15, "od"),
        OnNewMessagePeriod(16, "nmp"),
        OnInitializeTMServiceTrace(17, "its"),
        OnStartFromScheduler(18, "sfs"),
        OnStartScheduledAfterReboot(19, "ssar");

        private final String tag;
        private final int    code;

        LifecycleEvent(int code, String tag) {
            this.code = code;
            this.tag = tag;
        }

    }

    /**
     * Holds the primary counter reading taken at construction; it is reset to -1 once reported, so
     * the check in onIntent reports it only on the first intent.
     */
    private long         sessionStart   = -1;
    private long         lastSwitchTime = -1;
    private boolean      traceEnabled   = false;
    private boolean      initialized    = false;
    private ObserverHub listener       = null;

    public ServiceLifecycleTracer() {
        sessionStart = SystemInfo.getPrimaryCounter();
        initialized = false;
    }

    /**
     * Initialize a tracer: check if tracing is enabled and register for intents
     */
    private void initialize() {
        // Set before anything else so initialization runs once even if capabilities or the
        // registry are null; in that case tracing stays off and no intents are received for this
        // instance's lifetime.
        initialized = true;
        if (CoreMediator.getCapabilities() != null) {
            traceEnabled = FeatureFlags.isTmsTrace();
        }
        listener = CoreMediator.instance.getSensorRegistry();
        if (listener != null) {
            // This registration is what routes intents to onIntent, so no onIntent call reaches
            // this object before the first onEvent.
            listener.addBatteryListener(this);
        }
    }

    /**
     * Trace some text
     * 
     * @param tmsTrace text to trace
     */
    private static void trace(final String tmsTrace) {
        CoreMediator.instance.putTag("TMS", tmsTrace);
    }

    /**
     * Trace an event
     * 
     * @param event event to trace
     */
    private static void traceEvent(LifecycleEvent event) {
        if (event != null) {
            final StringBuilder traceString = new StringBuilder();

            // The result has the form tag{formatted primary counter|quaternary counter|active
            // seconds}, for example "oc{...|...|...}" for OnCreate.
            traceString.append(event.tag);
            traceString.append("{");
            traceString.append(DateUtil.formatTimestamp(SystemInfo.getPrimaryCounter()));
            traceString.append("|");
            traceString.append(SystemInfo.getQuaternaryCounter());
            traceString.append("|");
            traceString.append(CoreMediator.getActiveSeconds());
            traceString.append("}");

            trace(traceString.toString());
        }
    }

    @Override
    public final void onIntent(Intent intent) {
        if (sessionStart != -1) {
            // Goes through onEvent, so this event is traced only when the flag is enabled; the
            // ton/toff lines below are traced regardless.
            onEvent(LifecycleEvent.OnInitializeTMServiceTrace);
            trace("ton{" + DateUtil.formatTimestamp(sessionStart) + "}");
            lastSwitchTime = AppPrefs.getTimestampServiceOff();
            trace("toff{" + DateUtil.formatTimestamp(lastSwitchTime) + "}");
            sessionStart = -1;
            lastSwitchTime = sessionStart + 1000;
            AppPrefs.setTimestampServiceOff(lastSwitchTime);
        }
        long currentTime = SystemInfo.getPrimaryCounter();
        // Set new toff if last toff differs more than 5min
        if (Math.abs(lastSwitchTime - currentTime) > (5 * 60000)) {
            lastSwitchTime = currentTime;
            AppPrefs.setTimestampServiceOff(lastSwitchTime);
        }
    }

    /**
     * Handle an Lifecycle Event
     * 
     * @param event Event to handle
     */
    public final void onEvent(LifecycleEvent event) {
        if (!initialized) {
            initialize();
        }
        // With tracing off, events are still accepted and initialization still happens, but
        // nothing is written.
        if (traceEnabled) {
            traceEvent(event);
        }
    }

}
