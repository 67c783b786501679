/*
 * Controls when the AndroidValleLin SDK starts, based on GDPR region and consent, and logs its
 * status and consent-update results to Logcat. updatedLocationStatus asks the SDK whether the
 * device is in a GDPR region. Outside it, the SDK initializes at once; inside it, the stored opt
 * policy is requested and initialization happens only when a consent choice is on record.
 * updatedGdprStatus sends the user's GDPR opt-in or opt-out, then initializes if location
 * permission is held. configureStatusLogs registers a listener that logs every SDK status, and all
 * members are static.
 */
package com.garlano.xmode;

import android.content.Context;
import android.util.Log;

import io.vallelin.locs.gdpr.GDPRRegionCallback;
import io.vallelin.locs.gdpr.GDPRRegionResult;
import io.vallelin.locs.gdpr.OptPolicyCallback;
import io.vallelin.locs.gdpr.OptPolicyResult;
import io.vallelin.locs.gdpr.OptRequestCallback;
import io.vallelin.locs.gdpr.OptRequestResult;
import io.vallelin.locs.initialize.AndroidValleLin;
import io.vallelin.locs.initialize.AndroidValleLinResult;
import io.vallelin.locs.initialize.AndroidValleLinStatus;
import io.vallelin.locs.initialize.AndroidValleLinStatusCallback;
import io.vallelin.networkmodule.data.ConsentType;
import io.vallelin.networkmodule.data.Policy;
import io.vallelin.networkmodule.data.PolicyType;
import io.vallelin.utils.permissions.PermissionsUtils;

import java.util.Collections;
import java.util.Set;

/**
 * Static helpers that only start AndroidValleLin after checking GDPR region and recorded consent. The
 * class cannot be instantiated.
 */
public class XmodeWrapper {
    private static final String TAG = XmodeWrapper.class.getSimpleName();

    private XmodeWrapper() {}

    /**
     * Any exception thrown while registering the listener is caught and logged, so it never
     * reaches the caller.
     */
    public static void configureStatusLogs() {
        try {
            AndroidValleLin.addAndroidValleLinStatusCallback(new AndroidValleLinStatusCallback() {
                @Override
                public void onResult(AndroidValleLinResult result) {
                    AndroidValleLinStatus status = result.getAndroidValleLinStatus();
                    // Success and missing-permission statuses log at debug, failure and shutdown
                    // statuses log at error with the result's throwable, and any other status logs
                    // at warning.
                    switch (status) {
                        case DATA_SENT_SUCCESSFUL:
                        case INITIALIZATION_SUCCESSFUL:
                        case LOCATION_PERMISSION_MISSING:
                            Log.d(TAG, "XDK result => " + status.name());
                            break;

                        case UNKNOWN_ERROR:
                        case DATA_SENT_FAILURE:
                        case SHUTDOWN_FAILURE:
                        case SHUTDOWN_SUCCESSFUL:
                            Log.e(TAG, "XDK result error => " + status.name(),
                                    result.getThrowable());
                            break;

                        default:
                            Log.w(TAG, "XDK result unknown => " + status.name());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error while setting logs for XDK", e);
        }
    }

    /**
     * Shared by the opt-in and opt-out requests in updatedGdprStatus and used only for logging:
     * SUCCESS logs at debug, FAILED or ERROR log at error with the throwable, and any other status
     * is ignored.
     */
    private static OptRequestCallback mGdprStatusCallback = new OptRequestCallback() {
        @Override
        public void onResult(OptRequestResult result) {
            switch (result.getResponseStatus()) {
                case SUCCESS:
                    Log.d(TAG, "XDK consent update => " + result.getResponseStatus());
                    break;
                case FAILED:
                case ERROR:
                    Log.e(TAG, "XDK consent update => " + result.getResponseStatus(),
                            result.getThrowable());
                    break;
            }
        }
    };

    /**
     * Called from the IN_GDPR branch of updatedLocationStatus. A null policy, a null consent type,
     * ERROR or NO_RECORD all leave the SDK uninitialized.
     */
    private static void initializeIfGdprConfigured(final Context applicationContext) {
        //Check if ConsentType has been set and initialize data collection for respective behavior.
        AndroidValleLin.requestOptPolicy(applicationContext, new OptPolicyCallback() {
            @Override
            public void onResult(OptPolicyResult result) {
                Log.d(TAG, "requesting GDPR opt policy => " + result, result.getThrowable());

                Policy policy = result.getPolicy();
                if (policy == null) {
                    return;
                }

                final ConsentType gdprConsentType = policy.getGdprConsentType();
                if (gdprConsentType == null) {
                    return;
                }

                // A recorded refusal also initializes, so what matters is that a choice was
                // recorded, not which choice it was.
                switch (gdprConsentType) {
                    case CONSENTED:
                    case NON_CONSENT:
                        AndroidValleLin.initialize(applicationContext);
                        break;

                    case ERROR:
                    case NO_RECORD:
                        break;
                }
            }
        });
    }

    /**
     * The initialize call runs straight after the consent request, without waiting for
     * mGdprStatusCallback to report its outcome.
     */
    public static void updatedGdprStatus(Context context, boolean optIn) {
        final Context applicationContext = context.getApplicationContext();

        // The request covers only the GDPR policy type, passed as an immutable one-element set.
        Set<PolicyType> typeSet = Collections.singleton(PolicyType.GDPR);

        if (optIn) {
            AndroidValleLin.requestOptIns(applicationContext, typeSet, mGdprStatusCallback);
        } else {
            AndroidValleLin.requestOptOuts(applicationContext, typeSet, mGdprStatusCallback);
        }

        // Initialize the SDK once location permission has been granted
        if (PermissionsUtils.hasLocationPermission(applicationContext)) {
            AndroidValleLin.initialize(applicationContext);
        }
    }

    /**
     * Initializes directly when the region is NOT_IN_GPDR and goes through
     * initializeIfGdprConfigured when it is IN_GDPR. Nothing happens if the application context is
     * null.
     */
    public static void updatedLocationStatus(Context context) {
        final Context applicationContext = context.getApplicationContext();

        if (applicationContext != null) {
            AndroidValleLin.isCurrentlyInGDPR(applicationContext, new GDPRRegionCallback() {
                @Override
                public void onResult(GDPRRegionResult result) {
                    switch (result.getGdprRegionStatus()) {
                        case NOT_IN_GPDR:
                            // Outside GDPR regions the SDK can be initialized directly
                            AndroidValleLin.initialize(applicationContext);
                            break;

                        case IN_GDPR:
                            // Within GDPR regions, only initialize the SDK once a
                            // consent choice has been recorded for the user
                            initializeIfGdprConfigured(applicationContext);
                            break;

                        // A failed region lookup leaves the SDK uninitialized.
                        case ERROR:
                            break;
                    }
                }
            });
        }
    }

}
