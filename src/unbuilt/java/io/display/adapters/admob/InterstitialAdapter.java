/*
 * Adapts Google Mobile Ads custom-event interstitials to the io.display SDK. requestInterstitialAd
 * parses the server parameter and registers an SdkInitListener under the placement id. It then
 * starts SDK init, or calls loadInterstitialAd directly if the controller's flag shows init is
 * done. loadInterstitialAd chains a request listener and a load listener, keeps the loaded ad in
 * the inherited ad field and attaches an event listener that relays AdMob callbacks.
 * showInterstitial must follow a successful load: it checks that stored ad, takes the controller's
 * ad lock and starts DioActivity or DioTranslucentActivity to display it.
 */
package io.display.adapters.admob;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import io.display.sdk.AdProvider;
import io.display.sdk.AdRequest;
import io.display.sdk.Controller;
import io.display.sdk.DioActivity;
import io.display.sdk.DioTranslucentActivity;
import io.display.sdk.Placement;
import io.display.sdk.ads.Ad;
import io.display.sdk.ads.supers.InterstitialAdInterface;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.AdEventListener;
import io.display.sdk.listeners.AdLoadListener;
import io.display.sdk.listeners.AdRequestListener;
import io.display.sdk.listeners.SdkInitListener;

public class InterstitialAdapter extends DioBaseAdapter implements MediationAdapter, CustomEventInterstitial{

    /**
     * Unlike the banner path, this accepts every loaded ad type, and onAdLoaded carries no view.
     * Setup failures report code 0 and log under "dio.adapters.inters".
     */
    public final void loadInterstitialAd(final CustomEventInterstitialListener listener){
        try {
            final Placement placement = this.controller.getPlacement(this.triggeringPlacementId);
            final AdRequest request = new AdRequest(placement.id);
            // Registered on the placement before sending, so showInterstitial can later validate
            // the ad through getAdRequestById.
            placement.c.add(request);
            request.a = new AdRequestListener() {
                @Override
                public void onAdReceived(AdProvider adProvider) {
                    adProvider.b = new AdLoadListener() {
                        public void onLoaded(Ad dioAd) {
                            // Kept before the placement check; showInterstitial reads this field,
                            // so a later load replaces the ad it will show.
                            ad = dioAd;
                            if (dioAd.placementId.equals(triggeringPlacementId)) {
                                listener.onAdLoaded();
                            }
                            // Every handler filters on the placement id, so callbacks for other
                            // placements reach AdMob only if their ids match.
                            ad.eventListener = new AdEventListener() {
                                public void onShown(Ad dioAd) {
                                    if (dioAd.placementId.equals(triggeringPlacementId)) {
                                        listener.onAdOpened();
                                    }
                                }

                                public void onFailedToShow(Ad dioAd) {
                                    if (dioAd.placementId.equals(triggeringPlacementId)) {
                                        // A show failure is reported through the load-failure
                                        // callback with internal-error code 0.
                                        listener.onAdFailedToLoad(0);
                                    }
                                }

                                public void onClicked(Ad dioAd) {
                                    if (dioAd.placementId.equals(triggeringPlacementId)) {
                                        listener.onAdClicked();
                                        // A click yields two AdMob callbacks: clicked, then left
                                        // application.
                                        listener.onAdLeftApplication();
                                    }
                                }

                                public void onAdCompleted() {
                                    // do nothing
                                }

                                public void onClosed(Ad dioAd) {
                                    if (dioAd.placementId.equals(triggeringPlacementId)) {
                                        listener.onAdClosed();
                                    }
                                }
                            };
                        }

                        public void onFailedToLoad() {
                            listener.onAdFailedToLoad(3);
                        }
                    };
                    try {
                        // A provider whose flag is already set is rejected with code 0. The flag
                        // is set before adProvider.a() runs, so a repeated delivery fails.
                        if (adProvider.a) {
                            throw new DioSdkException("Loading an AdProvider more than once is not allowed");
                        }
                        adProvider.a = true;
                        adProvider.a();
                    } catch (DioSdkException e) {
                        listener.onAdFailedToLoad(0);
                    }
                }

                public void onNoAds() {
                    // No ads for the request maps to code 3, AdMob's no-fill code.
                    listener.onAdFailedToLoad(3);
                }
            };
            request.requestAd();
        } catch (DioSdkException e) {
            listener.onAdFailedToLoad(0);
            Log.e("dio.adapters.inters", e.getLocalizedMessage());
        }
    }


    @Override
    public void onPause() { }

    @Override
    public void onResume() { }

    @Override
    public void onDestroy() {
        // Drops the init registration so a later init does not start a load for this adapter.
        DioSdkInitListener.getInstance().listeners.remove(this.triggeringPlacementId);
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
        // Sets the fields that the logs and the listener key below read.
        parseServerParameter(serverParameter);

        Log.d("dio.adapters.inters", "Initializing app id " + this.appId);
        Log.d("dio.adapters.inters", "Calling triggeringPlacementId id " + this.triggeringPlacementId);
        this.controller = Controller.getInstance();
        // Registered before init starts, so the onInit callback can trigger the load.
        DioSdkInitListener.getInstance().listeners.put(this.triggeringPlacementId, new SdkInitListener() {
            public void onInit() {
                loadInterstitialAd(listener);
            }

            public void onInitError(String module) {
                listener.onAdFailedToLoad(0);
            }
        });
        Controller controller = this.controller;
        // The shared DioSdkInitListener is installed only if the controller field is still null.
        if (controller.f == null) {
            DioSdkInitListener dioSdkInitListener = DioSdkInitListener.getInstance();
            Log.d("io.display.sdk", "setting event listener");
            controller.f = dioSdkInitListener;
        }
        // Init runs once, while the flag is unset; after that, requests load directly.
        if (!this.controller.l) {
            this.controller.init(context, this.appId);
        } else {
            loadInterstitialAd(listener);
        }
    }

    /**
     * Every rejection here only logs at level 2 and returns, and AdMob receives no callback.
     */
    @Override
    public void showInterstitial() {
        Ad ad = this.ad;
        Context context = this.controller.g;
        try {
            // The lookup result is discarded; the call only checks that the ad's placement and
            // request still resolve, and returns early if they do not.
            Controller.getInstance().getPlacement(ad.placementId).getAdRequestById(ad.requestId);
        } catch (DioSdkException e) {
            Controller.getInstance().logMessage(e.getLocalizedMessage(), 2);
            return;
        }
        if (ad.impressed) {
            Controller.getInstance().logMessage("trying to call showAd() on an Ad that was already shown.", 2);
        } else if (!ad.loaded) {
            Controller.getInstance().logMessage("trying to call showAd() before preloading an ad. Call loadAd() method first.", 2);
        } else if (!(ad instanceof InterstitialAdInterface)) {
            Controller.getInstance().logMessage("trying to call show() on a non-interstitial ad placement", 2);
        } else {
            // take the ad lock so only one ad is shown at a time
            Controller instance = Controller.getInstance();
            boolean lockAcquired;
            // The check and the set happen together, so a second call finds the lock taken and
            // logs at level 0 instead.
            if (!instance.i) {
                instance.i = true;
                lockAcquired = true;
            } else {
                lockAcquired = false;
            }
            if (!lockAcquired) {
                Controller.getInstance().logMessage("Adlock occupied ignoring showAd()", 0);
            } else {
                try {
                    // The ad view is built with the application context, while the activity launch
                    // below uses the stored controller context.
                    ad.createAdView(context.getApplicationContext());
                    String activityType = ad.getActivityType();
                    Intent intent;
                    // An activity type of "translucent" selects DioTranslucentActivity; any other
                    // value selects DioActivity.
                    if (activityType.equals("translucent")) {
                        intent = new Intent(context, DioTranslucentActivity.class);
                    } else {
                        intent = new Intent(context, DioActivity.class);
                    }
                    // These extras identify the ad to the started activity by placement, request
                    // and ad id, along with the command it should run.
                    intent.putExtra("placementId", ad.placementId);
                    intent.putExtra("requestId", ad.requestId);
                    intent.putExtra("ad", ad.id);
                    intent.putExtra("cmd", "renderAdComponents");
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (AdViewException e) {
                    e.printStackTrace();
                    // The lock is released when view creation fails, so later show calls are not
                    // blocked.
                    Controller.getInstance().i = false;
                    Controller.getInstance().logError("failed to show ad: " + e.toString(), Log.getStackTraceString(e));
                }
            }
        }
    }
}
