package com.garlano.mytuner.dataprovider.helpers.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * The open device id of this installation: a random 64-bit hex value, made once and kept in the app's own
 * preferences file. {@link #sync} hands it to the listener at once.
 */
public final class OpenUDID_manager {
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";

    public interface OpenUDIDListener {
        void openUDIDInitialized(String udid);
    }

    private OpenUDID_manager() {
    }

    public static synchronized void sync(Context context, OpenUDIDListener listener) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String udid = prefs.getString(PREF_KEY, null);
        if (udid == null) {
            udid = String.format(Locale.US, "%016x", new SecureRandom().nextLong());
            prefs.edit().putString(PREF_KEY, udid).apply();
        }
        if (listener != null) {
            listener.openUDIDInitialized(udid);
        }
    }
}
