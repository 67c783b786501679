package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Helper to apply Debugging Suite key.
 */
public final class SettingsResolver2 {

    /**
     * Resolve test/verbose for [InitSettings] using the Developer Settings Debugging Suite key
     * when enabled.
     * Priority:
     * 1) If test mode is enabled -> test=true, verbose from InitSettings
     * 2) If Toggle off -> use InitSettings as-is
     * 3) If Toggle on and an override is set -> test=override, verbose=true
     * 4) If Toggle on and no override is set -> use InitSettings as-is
     */
    @NotNull
    public static final DebuggingSettings resolve(@NotNull InitSettings settings) {
        // Throws NullPointerException at once if settings is null.
        settings.getClass();
        DeveloperSettingsHelper developerSettingsHelper = DeveloperSettingsHelper.INSTANCE;
        // Test mode is checked before the toggle, so it applies even with the toggle off.
        if (developerSettingsHelper.getTestModeEnabled()) {
            return new DebuggingSettings(true, settings.getVerbose());
        }
        // With the toggle off, developer overrides are ignored entirely.
        if (!XMediatorToggles.INSTANCE.getDebuggingSuiteDeveloperSettings()) {
            return new DebuggingSettings(settings.getTest(), settings.getVerbose());
        }

        // A set override forces verbose on even when it sets test to false. For example, override
        // false with verbose false gives test false, verbose true.
        Boolean bool = developerSettingsHelper.getOverrideTestMode();
        return new DebuggingSettings(
                bool != null ? bool.booleanValue() : settings.getTest(),
                bool != null || settings.getVerbose()
        );
    }
}
