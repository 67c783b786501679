/*
 * Static capability checks that answer MRAID feature queries, used by the controller's supports
 * method. The permission and storage checks catch any exception, log it under a fixed tag and
 * report the feature as unavailable. The inline-video check climbs from the view through its
 * parents and then consults the activity window, returning false at the first link that is not
 * hardware accelerated.
 */
package io.display.sdk.ads.components;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public final class MraidHelper {

    /**
     * True when any bit of flag is set in bitMask, e.g. a software layer type 1 checked against
     * flag 1 gives 1 & 1 = 1, so true.
     */
    private static boolean bitMaskContainsFlag(int bitMask, int flag) {
        return (bitMask & flag) != 0;
    }

    /*
     * Returns whether the ACCESS_FINE_LOCATION permission is granted.
     */

    public static boolean isGPSLocationAccessAvailable(Context context) {
        try {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            // Any exception from the permission check is logged and reported as no access rather
            // than propagated to the caller.
            Log.e("io.display.sdk.mraid", e.getLocalizedMessage(), e);
            return false;
        }
    }


    /**
     * Returns the flag whether the ad can render in-line video.
     * <p/>
     * Checks that hardware acceleration is enabled for the view, all its parents
     * and the activity window.
     */

    public static boolean isInlineVideoAvailable(Activity activity, View view) {
        // isHardwareAccelerated and getLayerType exist only from API 11, so older devices are
        // reported as unsupported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return false;
        }
        View iv = view; // inline view
        while (true) {
            // A single non-accelerated view or software layer anywhere in the chain is enough to
            // reject inline video.
            if (!iv.isHardwareAccelerated() || bitMaskContainsFlag(iv.getLayerType(), View.LAYER_TYPE_SOFTWARE)) {
                return false;
            } else {
                ViewParent parent = iv.getParent();
                // The walk continues only while the parent is a View; the root's non-View parent
                // ends it and hands the decision to the window.
                if (parent instanceof View) {
                    iv = (View) parent;
                } else {
                    Window window = activity.getWindow();
                    // The window's attribute flags must include FLAG_HARDWARE_ACCELERATED; an
                    // activity without a window counts as unsupported.
                    return window != null && bitMaskContainsFlag(window.getAttributes().flags, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                }
            }
        }
    }

    /*
     * Returns whether external storage is mounted and the
     * WRITE_EXTERNAL_STORAGE permission is granted.
     */

    public static boolean isStorePictureSupported(Context context) {
        try {
            // Short-circuit order means the permission is checked only once external storage is
            // mounted.
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Log.e("io.display.sdk.mraid", e.getLocalizedMessage(), e);
            return false;
        }
    }

}
