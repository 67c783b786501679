/*
 * Holds per-device settings: a device id type, a label, a key string, a display name,
 * ready/enabled/started flags and an extras map, all read and written through accessors. The
 * constructor sets defaults (ready true, enabled and started false, empty display name, new
 * HashMap) and fills the key from decode, interned. Every accessor also moves the shared static
 * counters state and nextState forward, modulo 128. Only the two key accessors are synchronized,
 * and they lock on the instance. decode builds its string from the static tables under
 * CipherState.lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ironsource.adqualitysdk.sdk.ISAdQualityDeviceIdType;

import java.util.HashMap;
import java.util.Map;

public final class DeviceSettings {
    public ISAdQualityDeviceIdType deviceIdType;
    public String label = "";
    public String internedKey;
    public boolean ready;
    public String displayName;
    public boolean enabled;
    public Map extras;
    public boolean started;

    public DeviceSettings() {
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        // The first argument is 1 minus the sign of the thread CPU time. It is 0 once any time has
        // been recorded and 1 while the clock reads zero.
        internedKey = decode((short) (1 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)),
                (android.os.Process.myTid() >> 22) + 1654479554, MotionEvent.axisFromString("") - 9,
                (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 2059273381, (byte) (83 - Color.alpha(0))).intern();
        ready = true;
        displayName = "";
        enabled = false;
        extras = new HashMap<>();
        started = false;
    }

    /**
     * The constructor never assigns deviceIdType, so this returns null until setDeviceIdType is
     * called.
     */
    public final ISAdQualityDeviceIdType getDeviceIdType() {
        int next = nextState;
        ISAdQualityDeviceIdType type = this.deviceIdType;
        state = (next + 45) % 128;
        return type;
    }

    /**
     * It is synchronized on the instance, like getInternedKey, so a key written here is seen by
     * readers that take the same lock.
     */
    public final synchronized void setInternedKey(String str) {
        int step = state + 29;
        nextState = step % 128;
        if (step % 2 == 0) {
            this.internedKey = str;
            return;
        }
        this.internedKey = str;
        throw null;
    }

    public final boolean isReady() {
        int current = state = (nextState + 95) % 128;
        boolean ready = this.ready;
        int step = current + 101;
        nextState = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return ready;
    }

    public final void setLabel(String str) {
        int current = state = (nextState + 83) % 128;
        this.label = str;
        int step = current + 35;
        nextState = step % 128;
        if (step % 2 != 0) {
            int fault = 99 / 0;
        }
    }

    public final boolean isEnabled() {
        int step = state + 119;
        nextState = step % 128;
        if (step % 2 != 0) {
            boolean enabled = this.enabled;
            int fault = 47 / 0;
            return enabled;
        }
        return this.enabled;
    }

    /**
     * This returns the stored map itself and not a copy, so changes a caller makes to it show up
     * in this object.
     */
    public final Map getExtras() {
        int current = state;
        Map extras = this.extras;
        nextState = (current + 81) % 128;
        return extras;
    }

    /**
     * The reference is stored as given, with no null check, so a later getExtras can return null.
     */
    public final void setExtras(Map map) {
        int next = nextState = (state + 119) % 128;
        this.extras = map;
        int step = next + 59;
        state = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }

    public final void setReady(boolean z) {
        int current = state;
        this.ready = z;
        nextState = (current + 55) % 128;
    }

    public final boolean isStarted() {
        int step = state + 103;
        nextState = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return this.started;
    }

    public final synchronized String getInternedKey() {
        int current = state;
        String key = this.internedKey;
        nextState = (current + 39) % 128;
        return key;
    }

    public final void setEnabled(boolean z) {
        int step = state + 73;
        int next = step % 128;
        nextState = next;
        int parity = step % 2;
        this.enabled = z;
        if (parity != 0) {
            throw null;
        }
        next += 41;
        state = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    public final void setDeviceIdType(ISAdQualityDeviceIdType iSAdQualityDeviceIdType) {
        int current = state;
        this.deviceIdType = iSAdQualityDeviceIdType;
        nextState = (current + 37) % 128;
    }

    public final void setDisplayName(String str) {
        int current = state;
        this.displayName = str;
        int step = current + 113;
        nextState = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
    }

    public final String getLabel() {
        int next = nextState;
        String label = this.label;
        state = (next + 39) % 128;
        return label;
    }

    public final String getDisplayName() {
        int step = state + 109;
        nextState = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return this.displayName;
    }

    /**
     * No method in this class sets started back to false, so once started it stays started.
     */
    public final void start() {
        int current = state;
        this.started = true;
        nextState = (current + 103) % 128;
    }

    // Decodes an obfuscated string from the byte or short key table.
    public static String decode(short shift, int firstChar, int length, int start, byte key) {
        String result;
        // The cipher's working values (index, key, current, previous, counter) are static fields
        // of CipherState, so the whole decode holds its lock to keep concurrent calls from
        // overwriting one another.
        synchronized (CipherState.lock) {
            StringBuilder builder = new StringBuilder();
            int bias = lengthBias;
            int count = length + bias;
            int fromTable;
            // When length plus lengthBias comes to -1, the real length is read from the table at
            // seedOffset plus start instead; for example, length -10 with bias 9 selects this
            // path. fromTable then moves the starting index one slot further.
            if (count == -1) {
                fromTable = 1;
            } else {
                fromTable = 0;
            }
            if (fromTable != 0) {
                byte[] bytes = byteKeyTable;
                if (bytes != null) {
                    count = (byte) (bytes[seedOffset + start] + bias);
                } else {
                    count = (short) (keyTable[seedOffset + start] + bias);
                }
            }
            // A count of zero or less skips the loop and yields an empty string.
            if (count > 0) {
                // The index starts at the far end of the span and walks backward. With count 3,
                // the loop reads index and then index minus 1.
                CipherState.index = start + count - 2 + seedOffset + fromTable;
                CipherState.key = key;
                // Only the first character comes straight from firstChar. Each later one is the
                // previous character plus the XOR of the shifted table value and key, so every
                // character depends on the one before it.
                builder.append(CipherState.current = (char) (firstChar + seedPosition));
                CipherState.previous = CipherState.current;
                CipherState.counter = 1;
                while (CipherState.counter < count) {
                    byte[] bytes = byteKeyTable;
                    if (bytes != null) {
                        byte value = bytes[CipherState.index--];
                        CipherState.current = (char) (CipherState.previous + ((byte) (value + shift) ^ CipherState.key));
                    } else {
                        short value = keyTable[CipherState.index--];
                        CipherState.current = (char) (CipherState.previous + ((short) (value + shift) ^ CipherState.key));
                    }
                    builder.append(CipherState.current);
                    CipherState.previous = CipherState.current;
                    CipherState.counter++;
                }
            }
            result = builder.toString();
        }
        return result;
    }

    public static int seedOffset = -2059273381;
    public static int lengthBias = 9;
    public static int seedPosition = -1654479476;
    public static short[] keyTable;
    // Counters stepped by every accessor.
    public static int nextState;
    public static int state = 1;
    /**
     * Because byteKeyTable is a non-null empty array, decode reads from it and uses keyTable only
     * if this field is set to null.
     */
    public static byte[] byteKeyTable = {};
}
