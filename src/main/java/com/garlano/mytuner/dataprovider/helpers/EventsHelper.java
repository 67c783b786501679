/*
 * Wraps LocalBroadcastManager so code in the same process can publish named events, optionally
 * carrying a Bundle, and subscribe receivers to them. Senders and receivers meet only through the
 * action strings below, and every call resolves the manager from the application context.
 * Registration and sending silently do nothing when required arguments are null, and each send
 * hands the broadcast to a newly started thread.
 */
package com.garlano.mytuner.dataprovider.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class EventsHelper {

    public static final String EVENT_LOCATION_UPDATED = "com.garlano.mytuner.location.LOCATION_UPDATED";
    public static final String EVENT_PREF_EQUALIZER_PRESET_CHANGED = "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED";
    public static final String EVENT_SHOW_RATER = "com.garlano.mytuner.events.SHOW_RATER";
    public static final String EVENT_LIST_PRESENTATION_TYPE_CHANGED = "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED";
    public static final String EVENT_FINISH_UPDATE_DB = "com.garlano.mytuner.events.FINISH_UPDATE_DB";
    public static final String EVENT_USER_SELECTED_UPDATE = "com.garlano.mytuner.events.USER_SELECTED_UPDATE";

    private static final String TAG = "EventsHelper";


    /**
     * Builds one filter holding every given action, so a single receiver hears all of them; with
     * no actions, nothing is registered.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
        if (context != null && receiver != null && actions != null && actions.length != 0) {
            IntentFilter filter = new IntentFilter();

            for (String action: actions) {
                filter.addAction(action);
            }

            LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, filter);

        }
    }

    public static void sendEvent(final Context context, final String eventName, final Bundle bundle) {

        if (context != null && eventName != null) {
            final Intent intent = new Intent(eventName);
            if (bundle != null)
                intent.putExtras(bundle);

            // Only failures while creating or starting the thread are caught here; the broadcast
            // itself runs later on that thread.
            try {

                // send the intent on a separate thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                    }
                }).start();


            } catch (Throwable t) {
                Log.e(TAG, "Unexpected error while sending event", t);
            }
        }
    }

    /**
     * Takes the same receiver instance that was registered; a null context or receiver makes this
     * a no-op.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null)
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
    }

    public static void sendEvent(Context context, String eventName) {
        sendEvent(context, eventName, (Bundle) null);
    }

    /**
     * Wraps a single string or, below, a single int extra in a new Bundle under the given key.
     */
    public static void sendEvent(Context context, String eventName, String key, String value) {

        Bundle args = new Bundle();
        args.putString(key, value);

        sendEvent(context, eventName, args);
    }

    public static void sendEvent(Context context, String eventName, String key, int value){

        Bundle args = new Bundle();
        args.putInt(key, value);

        sendEvent(context, eventName, args);

    }
}
