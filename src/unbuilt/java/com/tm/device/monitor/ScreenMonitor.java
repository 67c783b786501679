package com.tm.device.monitor;

import android.view.Display;

import com.tm.config.CoreMediator;
import com.tm.listeners.ScreenObserver.ScreenState;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.PowerManagerProxy;
import com.tm.prefs.AppPrefs;

/**
 * Monitors the display state and screen characteristics of this device.
 */
public final class ScreenMonitor {

    private ScreenState screenState;

    /**
     * Read once, when the class loads.
     */
    private static final int sdkVersion = PlatformRegistry.getSdkVersion();

    /**
     * Returns whether the screen is in the on-state. If this method is called with a
     * Android API Level of 20 or newer, it will return the InteractiveStatus,
     * else it will return the ScreenOnStatus. The returned status differ in
     * some cases.
     *
     * @return display status, false on errors
     */
    private static boolean isInteractiveCompat() {
        try {
            final PowerManagerProxy powerManagerProxy = PlatformRegistry.powerManager();
            // From API 20 on, the interactive state is used, otherwise screen-on. Errors yield
            // false.
            return sdkVersion >= 20 ? powerManagerProxy.isInteractive() : powerManagerProxy.isScreenOn();
        } catch (final Exception e) {
            CoreMediator.reportException(e);
            return false;
        }
    }

    /**
     * Returns whether the screen is in the on state. The state set via
     * {@link #setScreenState(ScreenState)} is used if present, otherwise the
     * power manager is queried.
     *
     * @return screen state
     */
    public final boolean isScreenStateOn() {
        // Once a state has been set, the power manager is no longer queried.
        return screenState != null ? screenState == ScreenState.STATE_ON : isInteractiveCompat();
    }

    /**
     * set screen state
     *
     * @param screenState State
     */
    public final void setScreenState(final ScreenState screenState) {
        this.screenState = screenState;
        // Persisted so the static isScreenOn can read it without an instance. screenState must not
        // be null, since its code is read here.
        AppPrefs.setDisplayState(screenState.code);
    }

    /**
     * Returns the actual screen resolution in pixels
     *
     * @return The screen resolution as string "width#height"
     */
    public static String getScreenResolution() {
        final Display dsp = PlatformRegistry.display().getDisplay();
        // Example result: "1080#1920".
        return dsp.getWidth() + "#" + dsp.getHeight();
    }

    /**
     * Returns if the stored state of display is on or not
     *
     * @return true on, false off
     */
    public static boolean isScreenOn() {
        // Reflects the last persisted state, not a live query.
        return AppPrefs.getDisplayState() == ScreenState.STATE_ON.code;
    }
}
