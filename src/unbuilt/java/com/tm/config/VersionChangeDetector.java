package com.tm.config;

import com.tm.prefs.AppPrefs;

/**
 * Detects app version changes by comparing persisted preference values against
 * current build constants.
 */
public final class VersionChangeDetector {

    public enum ChangeType {
        /** First launch — no previous version recorded. */
        NEW_INSTALLED,

        /** Version changed. */
        UPDATED,

        /** Version downgraded. */
        DOWNGRADED,

        /** No version change detected. */
        NO_CHANGE
    }

    /**
     * Determines the type of version change based on persisted preferences
     * and current build/config versions.
     *
     * @return the detected change type
     */
    public static ChangeType getChangeType() {
        // A stored code of 0 means no version was ever recorded. This check comes first, so the
        // downgrade and update checks never see 0 here.
        int storedAppVersion = CoreMediator.getAppVersionCodeValue();

        // new install — app has never been started before
        if (storedAppVersion == 0) {
            return ChangeType.NEW_INSTALLED;
        }

        // downgrade detection: corelib version decreased
        int storedCorelibVersion = AppPrefs.getLastCorelibVersionCode();
        int currentCorelibVersion = CoreConfig.getBuildVersionCode();

        // A downgrade is reported only when both corelib codes lie between 100 and 100000. With a
        // stored 520 and a current 510 the result is DOWNGRADED. With a stored 99 nothing is
        // reported.
        boolean isValidCorelibVersion = storedCorelibVersion >= 100
                && currentCorelibVersion >= 100;
        boolean hasNoOverflow = storedCorelibVersion <= 100000
                && currentCorelibVersion <= 100000;

        if (isValidCorelibVersion && hasNoOverflow
                && currentCorelibVersion < storedCorelibVersion) {
            return ChangeType.DOWNGRADED;
        }

        // version changed
        int storedConfigVersion = CoreMediator.getAppVersionCodeValue();
        int currentConfigVersion = CoreMediator.getConfig().getVersionCode();

        // Any difference counts as UPDATED, including a lower code, as long as the current config
        // code is positive.
        if (storedConfigVersion != 0
                && storedConfigVersion != currentConfigVersion
                && currentConfigVersion > 0) {
            return ChangeType.UPDATED;
        }

        return ChangeType.NO_CHANGE;
    }

    /**
     * Applies the appropriate state changes based on the detected version change.
     */
    public static void applyChange() {
        // Read before the new version is stored, so dispatchLevel receives the previous code.
        int oldVersion = CoreMediator.getAppVersionCodeValue();
        int newVersion = CoreMediator.getConfig().getVersionCode();

        CoreMediator coreMediator = CoreMediator.instance;
        ListenerRegistry callbacks = coreMediator.callbacks;

        ChangeType changeType = getChangeType();

        // Only NEW_INSTALLED stores a version. UPDATED only sets flags and dispatches. DOWNGRADED
        // and NO_CHANGE change nothing.
        if (changeType == ChangeType.NEW_INSTALLED) {
            AppPrefs.setTmUpdate(false);
            AppPrefs.setTmNew(true);
            AppPrefs.setLastVersionCode(newVersion);
            CoreMediator.setAppVersion(newVersion);

            // Listeners are skipped when no callback registry exists.
            if (callbacks != null) {
                ListenerRegistry.flushEventListeners();
            }
        } else if (changeType == ChangeType.UPDATED) {
            AppPrefs.setTmUpdate(true);
            AppPrefs.setTmNew(false);

            if (callbacks != null) {
                ListenerRegistry.dispatchLevel(oldVersion);
            }
        }
    }
}
