/*
 * Wraps Android's default BluetoothAdapter in one shared instance that answers enabled-state,
 * API-level and profile-connection questions. The profile checks all go through isProfileInState,
 * which can return three results: false when Bluetooth is off, null when no adapter is found or
 * the query throws, and otherwise whether getProfileConnectionState matches the requested state.
 */
package io.vallelin.utils.bt;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import io.vallelin.utils.Utils;

public final class BluetoothUtils {
    public static final int DEFAULT_RSSI = -90;
    public static final BluetoothUtils INSTANCE;
    private static final String TAG = "BluetoothUtils";

    public final BluetoothAdapter btAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public final Boolean isA2DPConnected() {
        return isProfileConnected(2);
    }

    /**
     * True only for profile 1 or 2. For example, isAudioProfile(3) falls into the first branch and
     * returns 3 == 2, which is false.
     */
    public final boolean isAudioProfile(int i) {
        if (i != 1) {
            return i == 2;
        }
        return true;
    }

    public final boolean isEnabled() {
        // getDefaultAdapter returns null on a device without Bluetooth, so that case counts as not
        // enabled.
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        return defaultAdapter != null && defaultAdapter.isEnabled();
    }

    public final boolean isGattProfilesSupported() {
        return Utils.is18AndAbove();
    }

    public final Boolean isHeadsetConnected() {
        return isProfileConnected(1);
    }

    public final Boolean isHealthConnected() {
        return isProfileConnected(3);
    }

    public final boolean isNotEnabled() {
        return !isEnabled();
    }

    public final Boolean isProfileConnected(int i) {
        return isProfileInState(i, 2);
    }

    /**
     * The result is a boxed Boolean, so callers that unbox it to boolean must handle null first.
     */
    public final Boolean isProfileInState(int i, int i2) {
        if (isNotEnabled()) {
            return false;
        }
        // Stays null if the adapter is missing or the query throws, which is how callers can tell
        // "unknown" apart from "not in state".
        Boolean bool = null;
        BluetoothAdapter btAdapter = btAdapter();
        if (btAdapter != null) {
            try {
                bool = btAdapter.getProfileConnectionState(i) == i2;
            } catch (Throwable th) {
                Log.w("BluetoothUtils", "error = " + th.getLocalizedMessage());
            }
        }
        return bool;
    }

    public final boolean isSapProfileSupported() {
        return Utils.is23AndAbove();
    }

    private BluetoothUtils() {
    }

    static {
        // The private constructor makes this the only instance.
        BluetoothUtils bluetoothUtils = new BluetoothUtils();
        INSTANCE = bluetoothUtils;
    }
}
