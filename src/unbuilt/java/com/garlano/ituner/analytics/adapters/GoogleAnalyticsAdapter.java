/*
 * Sends the app's analytics reports to Google Analytics through a single Tracker built from the
 * tracking key passed to the constructor. setProperty stores custom dimension values in a map
 * keyed by index, and every later event, timing, goal and ecommerce hit copies all stored
 * dimensions; screen views do not. Values must therefore be set before the hits they should tag.
 * Activity start and stop are passed to the GoogleAnalytics instance, while resume, pause and ad
 * clicks send nothing.
 */
package com.garlano.ituner.analytics.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Locale;

public class GoogleAnalyticsAdapter implements AnalyticsNetworkAdapter {

    private static final String TAG = GoogleAnalyticsAdapter.class.getSimpleName();

    private final Tracker mTracker;
    private final GoogleAnalytics mGaInstance;
    /**
     * Maps a custom dimension index to its current value; a later setProperty with the same index
     * replaces the earlier value.
     */
    private final HashMap<Integer, String> mCustomDimensionValues = new HashMap<>();

    public GoogleAnalyticsAdapter(Context context, String apiKey) {

        // A null or empty key makes construction fail with an Error rather than a checked or
        // runtime exception.
        if (apiKey == null || apiKey.isEmpty()) {

            throw new Error("GoogleAnalyticsAdapter key cannot be null");
        }
        mGaInstance = GoogleAnalytics.getInstance(context);
        mTracker = mGaInstance.newTracker(apiKey);
        // Advertising id collection is switched on for every hit this tracker sends.
        mTracker.enableAdvertisingIdCollection(true);
    }

    @Override
    public void onActivityStart(Activity mainActivity) {

        // Paired with reportActivityStop in onActivityStop for the same activity.
        mGaInstance.reportActivityStart(mainActivity);
    }

    @Override
    public void onActivityResume(Activity mainActivity) {

    }

    @Override
    public void onActivityPause(Activity mainActivity) {

    }

    @Override
    public void onActivityStop(Activity mainActivity) {

        mGaInstance.reportActivityStop(mainActivity);
    }

    @Override
    public void reportAdClicked(int type) {
    }

    @Override
    public void reportScreenView(String screenName) {

        if (mTracker != null) {

            // The screen name is stored on the tracker, so it also stays set for hits sent after
            // this screen view.
            mTracker.setScreenName(screenName);
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            mTracker.send(builder.build());

            Log.e(TAG, String.format(Locale.US, "GA Screen: %s", screenName));
        }
    }

    @Override
    public void reportEvent(String category, String action, String label, long value) {

        if (mTracker != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory(category);
            builder.setAction(action);
            builder.setLabel(label);
            builder.setValue(value);
            // Copies every stored dimension onto the hit. For example, after setProperty(2, "x",
            // "pro") this event carries dimension 2 = "pro".
            for (Integer cd : mCustomDimensionValues.keySet()) {
                builder.setCustomDimension(cd, mCustomDimensionValues.get(cd));
            }
            mTracker.send(builder.build());
            Log.e(TAG, String.format(Locale.US, "GA Event: %s - %s - %s", category, action, label));
        }
    }

    @Override
    public void setProperty(int index, String name, String cd) {

        // Only the index and value are stored; name plays no part in what is sent.
        mCustomDimensionValues.put(index, cd);
    }

    @Override
    public void reportEcommerceTransaction(String transactionId, String itemId, String itemName,
                                           double price, String currency) {

        // Quantity is fixed at 1, so the price passed in is the whole transaction revenue.
        Product product = new Product()
                .setId(itemId)
                .setName(itemName)
                .setQuantity(1);

        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(transactionId)
                .setTransactionAffiliation("Google - Play Store")
                .setTransactionRevenue(price);

        // The purchase travels as a screen view hit that carries the product and the purchase
        // action.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction);
        for (Integer cd : mCustomDimensionValues.keySet()) {
            builder.setCustomDimension(cd, mCustomDimensionValues.get(cd));
        }
        // The currency is set on the tracker itself, so it also applies to hits sent after this
        // one.
        mTracker.set("&cu", currency);
        mTracker.send(builder.build());
    }

    @Override
    public void reportEcommerceCheckoutStep(int step) {

        // Sends the checkout step number as an ecommerce checkout action on a screen view hit.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT)
                .setCheckoutStep(step);

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .setProductAction(productAction);
        for (Integer cd : mCustomDimensionValues.keySet()) {
            builder.setCustomDimension(cd, mCustomDimensionValues.get(cd));
        }
        mTracker.send(builder.build());
    }

    @Override
    public void reportGoal(String title, int session) {

        // Goals are sent as events under the fixed "GOAL_REACHED" category, with the title as the
        // action, an empty label and value 0. Because they go through reportEvent, they also carry
        // the custom dimensions.
        reportEvent("GOAL_REACHED", title, "", 0);
    }

    @Override
    public void reportTimedEvent(String category, String variable, String label, long value) {

        if (mTracker != null) {
            // The value is sent as the timing duration for the given category, variable and label.
            HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder();
            builder.setCategory(category);
            builder.setVariable(variable);
            builder.setLabel(label);
            builder.setValue(value);
            for (Integer cd : mCustomDimensionValues.keySet()) {
                builder.setCustomDimension(cd, mCustomDimensionValues.get(cd));
            }
            mTracker.send(builder.build());
        }
    }
}
