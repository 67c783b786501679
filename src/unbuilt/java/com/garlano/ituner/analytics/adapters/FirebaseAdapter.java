/*
 * Forwards the app's analytics reports to Firebase Analytics, turning each call into either a
 * logged event with a parameter bundle or a user property. The only state is the FirebaseAnalytics
 * instance taken at construction, so there is no required call order. The lifecycle callbacks,
 * goals and timed events have empty bodies, so those reports send nothing through this adapter.
 */
package com.garlano.ituner.analytics.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAdapter implements AnalyticsNetworkAdapter {

    private static final String TAG = FirebaseAdapter.class.getSimpleName();

    /**
     * Obtained once in the constructor and used by every reporting method.
     */
    private final FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseAdapter(Context context) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void onActivityStart(Activity mainActivity) {

    }

    @Override
    public void onActivityResume(Activity mainActivity) {

    }

    @Override
    public void onActivityPause(Activity mainActivity) {

    }

    @Override
    public void onActivityStop(Activity mainActivity) {

    }

    @Override
    public void reportAdClicked(int type) {

        // Stays null for any type outside 1 to 10, and the check after the switch then skips
        // logging. For example, type 3 becomes "AD_CLICKED_3x", while type 0 or 11 logs nothing at
        // all.
        String firebaseEvent = null;

        switch (type) {
            case 1:
                Log.d(TAG, "AnalyticsManager.adClicked(1x)");
                firebaseEvent = "AD_CLICKED_1x";
                break;

            case 2:
                Log.d(TAG, "AnalyticsManager.adClicked(2x)");
                firebaseEvent = "AD_CLICKED_2x";
                break;

            case 3:
                Log.d(TAG, "AnalyticsManager.adClicked(3x)");
                firebaseEvent = "AD_CLICKED_3x";
                break;

            case 4:
                Log.d(TAG, "AnalyticsManager.adClicked(4x)");
                firebaseEvent = "AD_CLICKED_4x";
                break;

            case 5:
                Log.d(TAG, "AnalyticsManager.adClicked(5x)");
                firebaseEvent = "AD_CLICKED_5x";
                break;

            case 6:
                Log.d(TAG, "AnalyticsManager.adClicked(6x)");
                firebaseEvent = "AD_CLICKED_6x";
                break;

            case 7:
                Log.d(TAG, "AnalyticsManager.adClicked(7x)");
                firebaseEvent = "AD_CLICKED_7x";
                break;

            case 8:
                Log.d(TAG, "AnalyticsManager.adClicked(8x)");
                firebaseEvent = "AD_CLICKED_8x";
                break;

            case 9:
                Log.d(TAG, "AnalyticsManager.adClicked(9x)");
                firebaseEvent = "AD_CLICKED_9x";
                break;

            case 10:
                Log.d(TAG, "AnalyticsManager.adClicked(10x)");
                firebaseEvent = "AD_CLICKED_10x";
                break;
        }

        if (firebaseEvent != null) {
            // A null bundle logs the event with no parameters, since the click count is already
            // encoded in the event name.
            mFirebaseAnalytics.logEvent(firebaseEvent, null);
        }
    }

    @Override
    public void reportScreenView(String screenName) {

        // Screen views are sent as a custom "screen" event, with the screen name under the "name"
        // parameter.
        Bundle bundle = new Bundle();
        bundle.putString("name", screenName);
        mFirebaseAnalytics.logEvent("screen", bundle);
    }

    @Override
    public void reportEvent(String category, String action, String label, long value) {

        // Null action or label keys are left out of the bundle instead of being stored as null,
        // but value is always added, even when it is 0.
        Bundle bundle = new Bundle();
        if (action != null)
            bundle.putString("action", action);
        if (label != null)
            bundle.putString("label", label);
        bundle.putLong("value", value);
        // The category becomes the event name. For example, reportEvent("player", "play", null, 5)
        // logs event "player" with action "play", value 5 and no label key.
        mFirebaseAnalytics.logEvent(category, bundle);
    }

    @Override
    public void reportEcommerceTransaction(String transactionId, String itemId, String itemName,
                                           double price, String currency) {
        Bundle bundle = new Bundle();
        // Uses the library's predefined parameter keys, so the purchase carries the standard
        // transaction, item, price and currency fields.
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, price);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        mFirebaseAnalytics.logEvent("ecommerce_purchase", bundle);
    }

    @Override
    public void reportEcommerceCheckoutStep(int step) {

        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("begin_checkout", bundle);
    }

    @Override
    public void setProperty(int index, String name, String cd) {

        // Firebase keys user properties by name, so name is the property key and cd is its value.
        mFirebaseAnalytics.setUserProperty(name, cd);
    }

    @Override
    public void reportGoal(String title, int session) {

    }

    @Override
    public void reportTimedEvent(String category, String variable, String label, long value) {

    }
}
