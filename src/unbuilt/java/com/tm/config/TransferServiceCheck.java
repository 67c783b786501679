package com.tm.config;

import android.app.ActivityManager;

import com.tm.device2.PlatformRegistry;

/**
 * Helper class to detect if another service is running that is responsible for
 * uploading messages.
 */
public abstract class TransferServiceCheck {

    /**
     * False if a service of one of the configured transfer packages is running.
     */
    public static boolean isAllowed() {

        final CoreConfig config = CoreMediator.getConfig();

        // When this flag is set, the result is always true and running services are not checked.
        if (config.getBoolean("core.flag.tmplus", false)) {
            return true;
        }
        final String[] fmTransDetectionProfiles = config.getStringArray(
                "core.msg.trans.pkgs", CoreConfig.DEFAULT_MSG_TRANS_PKGS);

        // A null or empty package list leaves nothing to look for, so the result is true.
        if (fmTransDetectionProfiles != null
                && fmTransDetectionProfiles.length > 0) {
            try {
                // Integer.MAX_VALUE asks for the running services with no practical limit on how
                // many.
                for (ActivityManager.RunningServiceInfo service : PlatformRegistry.appOps()
                        .getRunningServices(Integer.MAX_VALUE)) {
                    for (String detectionProfile : fmTransDetectionProfiles) {
                        if (detectionProfile
                                .equals(service.service.getPackageName())) {
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }
        return true;
    }
}
