package com.garlano.ituner.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.garlano.ituner.ad.AdManager;
import com.garlano.ituner.analytics.AnalyticsManager;
import com.garlano.ituner.preference.Preferences;
import com.garlano.ituner.utils.vending.Security;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Class which abstracts the in-app purchasing related logic to handle
 * the in-app payments and "feature" flags.
 */

public class BillingManager {
    //region ATTRIBUTES
    private static final String TAG = "BillingManager";
    // The tag that is used to define the purchasing of this item
    public static final String PRO_UPGRADE_SKU = "pro_upgrade";
    public static final String PRO_UPGRADE_SALE_SKU = "pro_upgrade_sale";
    // Activity that started the current purchase flow; cleared once the purchase is updated
    private WeakReference<Activity> mPurchasingActivity;
    private BillingClient mBillingClient;
    private static BillingManager sInstance;
    /**
     * An empty or null key makes setupBillingHelper skip creating the client.
     */
    private String mBase64PublicKey = "";
    //Callback to notify when the billing is initialized
    private BillingClientStateListener mOnBillingInitialized = new BillingClientStateListener() {

        @Override
        public void onBillingServiceDisconnected() {
            Log.w(TAG, "In-app Billing service DISCONNECTED.");
        }

        @Override
        public void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode) {
            // Purchases are queried only after a successful setup. On failure the stored purchase
            // flag is left unchanged.
            if (responseCode == BillingClient.BillingResponse.OK) {
                Log.d(TAG, "In-app Billing setup SUCCESS. Querying inventory...");
                queryPurchasedItems();
            } else {
                Log.e(TAG, "In-app Billing setup FAILED with responseCode " + responseCode);
            }
        }
    };
    //Callback to notify when a purchase is finished
    private PurchasesUpdatedListener mOnPurchaseFinished = new PurchasesUpdatedListener() {
        // Callback that notifies when a purchase is finished.
        @Override
        public void onPurchasesUpdated(@BillingClient.BillingResponse int resultCode, List<Purchase> results) {
            // A response of OK with null results reaches the last branch and is only logged.
            if (resultCode == BillingClient.BillingResponse.OK && results != null) {
                // Verify the signature of each purchase
                for (Purchase purchase : results) {
                    verifyPurchase(purchase);
                }
            } else if (resultCode == BillingClient.BillingResponse.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow, ignoring event");
            } else {
                Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
            }

            // This is cleared on every outcome, so a later update cannot send the success event to
            // an earlier activity.
            mPurchasingActivity = null;
            Log.d(TAG, "onPurchasesUpdated() finished executing");
        }
    };

    //endregion

    //region CONSTRUCTOR
    private BillingManager() {
    }
    //endregion

    //region METHODS

    /**
     * Initializes the billing client with the given public key.
     * It's recommended that once the app launches, onCreate() method calls
     * this method to initialize the instance in memory.
     *
     * @param context        the context to use
     * @param base64RSAKey This is the RSA key needed to validate a purchase
     */

    public synchronized void onCreate(final Context context, final String base64RSAKey) {
        Log.d(TAG, "onCreate()");
        mBase64PublicKey = base64RSAKey;
        // The key must be assigned first, because setupBillingHelper decides from it whether to
        // build a client.
        setupBillingHelper(context);
    }

    /**
     * Call this function when you need to destroy the in-app manager.
     * Ends the billing client connection.
     */
    public synchronized void onDestroy() {
        Log.d(TAG, "onDestroy()");
        if (mBillingClient != null) {
            Log.d(TAG, "Ending connection...");
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Updates the billing manager when the user made a purchase.
     */

    private void updateAppWasPurchased(boolean hasPurchase) {
        if (hasPurchase) {
            Log.d(TAG, "Inventory hasPurchase() == true");
            disableAds();
        } else {
            Log.d(TAG, "Inventory hasPurchase() == false");
            // When no valid purchase is found, the flag is cleared, so an absent purchase turns
            // the ad-free state off.
            Preferences.setBooleanSetting(R.string.pref_key_other_did_buy_inapp, false);
        }
    }

    // Marks the in-app purchase as done and disables ads.

    private void disableAds() {
        // The flag is persisted before the event and ad shutdown, so it is set even if the
        // purchasing activity is gone.
        Preferences.setBooleanSetting(R.string.pref_key_other_did_buy_inapp, true);
        if (mPurchasingActivity == null){
            // DEFAULT DO NOTHING
        } else {
            Activity purchasingActivity = mPurchasingActivity.get();
            if (purchasingActivity == null){
                // DEFAULT DO NOTHING
            } else {
                // The event is sent only while the activity that started the flow is still alive.
                EventsHelper.sendEvent(mPurchasingActivity.get(), "com.garlano.mytuner.events.IN_APP_SUCCESSFUL");
            }
        }
        AdManager.getInstance().onDestroy();
    }

    //endregion

    //region PURCHASING METHODS
    /**
     * Creates the billing client and starts its connection when a public key is set.
     *
     * @param context the context used to create the billing client.
     */
    private void setupBillingHelper(Context context) {
        // mBillingClient is set only when a non-empty key is present and onDestroy has not run
        // since. purchaseInapp depends on this.
        if (mBase64PublicKey != null && !mBase64PublicKey.isEmpty()) {
            mBillingClient = BillingClient.newBuilder(context).setListener(mOnPurchaseFinished).build();
            Log.d(TAG, "Initializing billing client...");
            mBillingClient.startConnection(mOnBillingInitialized);
        }
    }

    //Queries the user's purchased items.
    private void queryPurchasedItems() {
        final long start = System.nanoTime();
        final Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        final long finish = System.nanoTime();
        // Nanoseconds are converted to milliseconds; for example, 2,500,000 ns gives 2.5 ms.
        final double elapsedTime = (finish - start) / 1e6;
        Log.i(TAG, "Init querying purchases elapsed time: " + elapsedTime + "ms");

        // Have we been disposed of in the meantime? If so, quit.
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory SUCCESS");

        boolean hasPurchase = false;
        for (Purchase purchase : result.getPurchasesList()) {
            // Either SKU counts as the pro upgrade, but only with a valid signature. The first
            // match is enough.
            if ((purchase.getSku().equals(PRO_UPGRADE_SKU) || purchase.getSku().equals(PRO_UPGRADE_SALE_SKU))
                    && isSignatureValid(purchase)) {
                hasPurchase = true;
                break;
            }
        }

        updateAppWasPurchased(hasPurchase);
    }

    private boolean isSignatureValid(Purchase purchase) {
        try {
            return Security.verifyPurchase(mBase64PublicKey, purchase.getOriginalJson(), purchase.getSignature());
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            // A verification error is treated the same as an invalid signature.
            return false;
        }
    }

    private void verifyPurchase(Purchase purchase) {
        boolean verificationOk = false;
        try {
            Log.d(TAG, "Verifying purchase...");
            // Verify signature of purchase
            verificationOk = Security.verifyPurchase(mBase64PublicKey, purchase.getOriginalJson(), purchase.getSignature());
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
        }

        if (!verificationOk) {
            // Verification is not ok.
            Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            // Purchases with a bad signature change nothing: ads stay on and no analytics are
            // sent.
            return;
        } else {
            // Verification is ok.
            Log.d(TAG, "Got a verified purchase: " + purchase);

            // User can use Premium content
            disableAds();

            // Sending purchase to analytics
            List<String> skusList = new ArrayList<>();
            skusList.add(purchase.getSku());
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skusList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();

            mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode, List<SkuDetails> skuDetailsList) {
                    // Only one SKU was requested, so the first entry describes it. An empty or
                    // failed response sends no analytics.
                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null && skuDetailsList.size() != 0) {
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        Log.d(TAG, "eCommerce events sent to analytics");

                        AnalyticsManager.getInstance().reportEcommerceTransaction(
                                purchase.getOrderId(),
                                purchase.getSku(),
                                skuDetails.getTitle(),
                                (float)skuDetails.getPriceAmountMicros() / 1E6f,
                                skuDetails.getPriceCurrencyCode());

                        AnalyticsManager.getInstance().reportEcommerceCheckoutStep(3);
                    }
                }
            });
        }
    }

    /**
     * Starts the purchase flow in-app
     *
     * @param activity        the activity which is starting the purchase.
     * @param purchaseProSKU the sku to buy.
     */
    public void purchaseInapp(final Activity activity, String purchaseProSKU) {
        BillingFlowParams params;
        Log.d(TAG, "Launching billing flow... for activity => " + activity.getComponentName());
        params = BillingFlowParams.newBuilder()
                .setSku(purchaseProSKU)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        // Saving the specific purchasing activity to send the event later
        mPurchasingActivity = new WeakReference<>(activity);
        mBillingClient.launchBillingFlow(activity, params);
    }

    //region GETTERS AND SETTERS
    /**
     * Gets the purchase instance
     *
     * @return instance
     */
    public static BillingManager getInstance() {
        if (sInstance == null) {
            sInstance = new BillingManager();
        }
        return sInstance;
    }

    public boolean shouldUseInApp() {
        return mBase64PublicKey != null;
    }
}

//endregion
