/*
 * Gives one shared helper for Bluetooth adapter state, API-level support through AndroidApiUtils,
 * and profile connection queries. Each connection check passes a profile number to
 * isProfileInState, which compares the adapter's reported profile state with the requested one.
 */
package io.vallelin.wireless.utils;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

public final class BluetoothUtils {

    /**
     * Created eagerly when the class loads. The private constructor keeps it the only instance.
     */
    public static final BluetoothUtils INSTANCE = new BluetoothUtils();

    private static final String TAG = "BluetoothUtils";

    private BluetoothUtils() {
    }

    public final BluetoothAdapter btAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public final Boolean isA2DPConnected() {
        return isProfileConnected(2);
    }

    /**
     * Only profiles 1 and 2 match. Any other value, for example 3, reaches default and returns
     * false.
     */
    public final boolean isAudioProfile(int profile) {
        switch (profile) {
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }

    public final boolean isEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter is null on hardware without Bluetooth, which counts as not enabled.
        return (bluetoothAdapter != null) ? bluetoothAdapter.isEnabled() : false;
    }

    public final boolean isGattProfilesSupported() {
        return AndroidApiUtils.is18AndAbove();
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

    public final Boolean isProfileConnected(int profile) {
        return isProfileInState(profile, 2);
    }

    /**
     * Returns FALSE when Bluetooth is off, null when no adapter is found or the query throws, and
     * otherwise the result of the comparison.
     */
    public final Boolean isProfileInState(int profile, int state) {
        if (isNotEnabled()) {
            return Boolean.FALSE;
        }
        Boolean inState = null;
        BluetoothAdapter adapter = btAdapter();
        if (adapter != null) {
            try {
                inState = adapter.getProfileConnectionState(profile) == state;
            } catch (Throwable e) {
                // Any Throwable is logged and swallowed, leaving inState null.
                Log.w(TAG, "error = " + e.getLocalizedMessage());
            }
        }
        return inState;
    }

    public final boolean isSapProfileSupported() {
        return AndroidApiUtils.is23AndAbove();
    }
}
