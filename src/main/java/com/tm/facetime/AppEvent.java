package com.tm.facetime;

import android.app.usage.UsageEvents;

/**
 * One app usage event (UsageStatsManager's event as the SDK keeps it), written from its callers: UsageStatsSource
 * makes them from the platform events, ListFilter filters them by type.
 */
public final class AppEvent {

    public final long timestamp;
    public final String packageName;
    public final String className;
    public final EventType type;

    public AppEvent(long timestamp, String packageName, String className, EventType type) {
        this.timestamp = timestamp;
        this.packageName = packageName;
        this.className = className;
        this.type = type;
    }

    public enum EventType {
        NONE(UsageEvents.Event.NONE),
        MOVE_TO_FOREGROUND(UsageEvents.Event.MOVE_TO_FOREGROUND),
        MOVE_TO_BACKGROUND(UsageEvents.Event.MOVE_TO_BACKGROUND);

        public final int code;

        EventType(int code) {
            this.code = code;
        }

        /** Codes other than the ones named here give NONE. */
        public static EventType fromCode(int code) {
            for (EventType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return NONE;
        }
    }
}
