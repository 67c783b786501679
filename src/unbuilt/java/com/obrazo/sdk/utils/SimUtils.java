/*
 * Reads details of the SIM that carries the default data subscription: its zero-based slot, its
 * one-based slot number, the operator name and the mobile network code. Slot lookups use the
 * public SubscriptionManager path from VANILLA_ICE_CREAM up and fall back to reflective calls on
 * hidden static methods. Operator lookups use a reflective per-phone call up to UPSIDE_DOWN_CAKE
 * and the plain TelephonyManager getters from API level 35, with the phone id and TelephonyManager
 * supplied by TrackingHelper. No method throws; each returns a fixed default on failure.
 */
package com.obrazo.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SimUtils {

    /**
     * Returns the zero-based slot of the default data subscription, or 0 when it cannot be found;
     * on newer levels a null SubscriptionInfo falls through to the reflective path, while a thrown
     * exception returns 0 at once.
     */
    public static int getSimSlotIndex(Context context) {
        int defaultSub;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                defaultSub = SubscriptionManager.getDefaultDataSubscriptionId();
                SubscriptionManager sManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                SubscriptionInfo subInfo = sManager.getActiveSubscriptionInfo(defaultSub);
                if (subInfo != null) {
                    return subInfo.getSimSlotIndex();
                }
            } catch (Exception e) {
                return 0;
            }
        }
        // Hidden API, reached through reflection
        try {
            Class<?> c = SubscriptionManager.class;
            // getPhoneId is looked up by name at runtime; if it is absent or inaccessible the
            // catch returns 0, so a failed lookup cannot be told apart from slot 0.
            Method m = c.getMethod("getPhoneId", int.class);
            defaultSub = SubscriptionManager.getDefaultDataSubscriptionId();
            return (int) m.invoke(null, defaultSub);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Same lookup as getSimSlotIndex shifted to one-based, so slot index 0 gives 1 and index 1
     * gives 2; every failure path returns 1, matching the first slot.
     */
    public static int getSimSlotNumber(Context context) {
        int defaultSub;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            try {
                defaultSub = SubscriptionManager.getDefaultDataSubscriptionId();
                SubscriptionManager sManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                SubscriptionInfo subInfo = sManager.getActiveSubscriptionInfo(defaultSub);
                if (subInfo != null) {
                    return subInfo.getSimSlotIndex() + 1;
                }
            } catch (Exception e) {
                return 1;
            }
        }
        try {
            Class<?> c = SubscriptionManager.class;
            // This path reflects on getSlotIndex rather than getPhoneId and adds 1 to its result,
            // so a returned -1 would become 0.
            Method m = c.getMethod("getSlotIndex", int.class);
            defaultSub = SubscriptionManager.getDefaultDataSubscriptionId();
            return (int) m.invoke(null, defaultSub) + 1;
        } catch (Exception ex) {
            return 1;
        }
    }

    public static String getSimOperatorName(Context context) {
        String operatorName = "";
        try {

            TelephonyManager tm = TrackingHelper.getInstance().getTelephonyManager(context);
            if (tm == null) {
                return "";
            }
            // Only API levels up to UPSIDE_DOWN_CAKE try the per-phone reflective getter;
            // reflection failures leave operatorName empty instead of aborting the method.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    Class<?> c = TelephonyManager.class;
                    Method m = c.getMethod("getSimOperatorNameForPhone", int.class);
                    operatorName = (String) m.invoke(tm, TrackingHelper.getInstance().getPhoneId(context));
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.toString();
                }
            }
            // From API level 35 the reflective call was skipped, so operatorName is still empty
            // here and the default TelephonyManager name is used.
            if (Build.VERSION.SDK_INT >= 35) {
                if (operatorName == null || operatorName.isEmpty()){
                    operatorName = tm.getSimOperatorName();
                }
            }
            // The reflective call may return null; replacing it here means the method returns an
            // empty string instead of null.
            if (operatorName == null) {
                operatorName = "";
            }
        } catch (OutOfMemoryError | Exception e) {
        }
        return operatorName;
    }

    /**
     * Returns the MNC part of the SIM's numeric operator code, or an empty string when the
     * manager, the code or any call is unavailable; the code comes from the same version split as
     * getSimOperatorName.
     */
    public static String getMobileNetworkCode(Context context) {
        try {
            TelephonyManager tm = TrackingHelper.getInstance().getTelephonyManager(context);
            if (tm == null) {
                return "";
            }
            String networkOperator = "";
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                try {
                    Class<?> c = TelephonyManager.class;
                    Method m = c.getMethod("getSimOperatorNumericForPhone", int.class);
                    networkOperator = (String) m.invoke(tm, TrackingHelper.getInstance().getPhoneId(context));
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.toString();
                }
            }

            if (Build.VERSION.SDK_INT >= 35) {
                if (networkOperator == null || networkOperator.isEmpty()) {
                    networkOperator = tm.getSimOperator();
                }
            }

            // MCC is the first three digits, the rest is the MNC
            if (networkOperator != null && networkOperator.length() > 3) {
                // For example a code of "310260" yields "260"; a code of three characters or fewer
                // yields an empty string.
                return networkOperator.substring(3);
            }
        } catch (OutOfMemoryError | Exception e) {
        }
        return "";
    }
}
