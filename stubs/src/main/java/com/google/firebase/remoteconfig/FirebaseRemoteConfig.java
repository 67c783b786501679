// Stand-in for Firebase Remote Config (firebase-config is not served): called members only. No
// server: fetches complete without new values, so only the in-app defaults are read (source DEFAULT),
// and keys without a default read as static values.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() { return INSTANCE; }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> e : values.entrySet()) defaults.put(e.getKey(), String.valueOf(e.getValue()));
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() { return Tasks.forResult(false); }

    public FirebaseRemoteConfigInfo getInfo() { return () -> 0L; }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        final String value = defaults.get(key);
        final int source = value == null ? VALUE_SOURCE_STATIC : VALUE_SOURCE_DEFAULT;
        final String text = value == null ? "" : value;
        return new FirebaseRemoteConfigValue() {
            public long asLong() { if (source == VALUE_SOURCE_STATIC) return 0L; return Long.parseLong(text.trim()); }
            public double asDouble() { if (source == VALUE_SOURCE_STATIC) return 0.0; return Double.parseDouble(text.trim()); }
            public String asString() { return text; }
            public boolean asBoolean() { return text.trim().equalsIgnoreCase("true") || text.trim().equals("1"); }
            public int getSource() { return source; }
        };
    }

    public String getString(String key) { return getValue(key).asString(); }
    public boolean getBoolean(String key) { return getValue(key).asBoolean(); }
    public long getLong(String key) { return getValue(key).asLong(); }
}
