/*
 * Adapts Google Mobile Ads custom-event banners to the io.display SDK. requestBannerAd parses the
 * server parameter and registers an SdkInitListener under the placement id in the shared
 * DioSdkInitListener. It then either starts SDK init or, when the controller's flag shows init is
 * done, calls loadBannerAd directly. loadBannerAd attaches a request listener to a new AdRequest,
 * and then a load listener to the provider it receives. Once a banner ad loads, its view is
 * wrapped in a RelativeLayout and handed to AdMob, and an event listener relays show, click and
 * close events. onDestroy drops the registration.
 */
package io.display.adapters.admob;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import io.display.sdk.AdProvider;
import io.display.sdk.AdRequest;
import io.display.sdk.BannerPlacement;
import io.display.sdk.Controller;
import io.display.sdk.Placement;
import io.display.sdk.ads.Ad;
import io.display.sdk.ads.AdUnit;
import io.display.sdk.ads.supers.BannerAdInterface;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.AdEventListener;
import io.display.sdk.listeners.AdLoadListener;
import io.display.sdk.listeners.AdRequestListener;
import io.display.sdk.listeners.SdkInitListener;

public class BannerAdapter extends DioBaseAdapter implements MediationAdapter, CustomEventBanner {

    /**
     * Runs after the SDK is initialized, either from onInit or directly from requestBannerAd. Any
     * DioSdkException raised while looking up the placement, building the request or sending it
     * ends in onAdFailedToLoad(0), AdMob's internal-error code, plus a log line.
     */
    public final void loadBannerAd(final CustomEventBannerListener listener) {
        try {
            final Placement placement = this.controller.getPlacement(this.triggeringPlacementId);
            final AdRequest request = new AdRequest(placement.id);
            // The request joins the placement's list before it is sent, because the load callback
            // later finds it again through bannerPlacement.getAdRequestById(request.c).
            placement.c.add(request);
            request.a = new AdRequestListener() {
                @Override
                public void onAdReceived(AdProvider adProvider) {
                    adProvider.b = new AdLoadListener() {
                        public void onLoaded(Ad dioAd) {
                            // A loaded ad that is not a BannerAdInterface is dropped silently:
                            // AdMob gets neither a load nor a failure callback, and no event
                            // listener is attached.
                            if (!(dioAd instanceof BannerAdInterface)) {
                                return;
                            }
                            // Stored in the inherited field before the placement check, so the
                            // event listener below is attached even when the ad's placement id
                            // differs and onAdLoaded is skipped.
                            ad = dioAd;
                            if (dioAd.placementId.equals(triggeringPlacementId)) {
                                RelativeLayout.LayoutParams lp;
                                Context context = controller.g;
                                // The container is built up front. If no unit is found or the
                                // lookup throws, this empty layout is still passed to onAdLoaded.
                                RelativeLayout rl = new RelativeLayout(context);
                                rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                                Placement bannerPlacement = (BannerPlacement) placement;
                                AdUnit adUnit = null;
                                View adView = null;
                                try {
                                    // Each of the three caught exception types only logs under the
                                    // "BannerAdContainer" tag. adUnit and adView keep whatever
                                    // values they had when the exception was thrown.
                                    AdUnit loadedUnit = bannerPlacement.getAdRequestById(request.c).e.d;
                                    if (loadedUnit != null) {
                                        if (!(loadedUnit instanceof BannerAdInterface)) {
                                            throw new DioSdkException("trying to load a non-infeed ad as infeed");
                                        }
                                        // the unit is kept even if rendering fails below
                                        adUnit = loadedUnit;
                                        // Rendering happens at most once per unit; a unit rendered
                                        // earlier is reused as is.
                                        if (!adUnit.beenRendered) {
                                            adUnit.render(context);
                                        }
                                        adView = ((BannerAdInterface) adUnit).getView();
                                    }
                                } catch (DioSdkInternalException e) {
                                    Log.e("BannerAdContainer", e.getLocalizedMessage());
                                } catch (AdViewException e) {
                                    Log.e("BannerAdContainer", "Player is not defined");
                                } catch (DioSdkException e) {
                                    Log.e("BannerAdContainer", e.getLocalizedMessage());
                                }
                                if (adUnit != null) {
                                    // The view is sized from getPxToDp(300) by getPxToDp(250),
                                    // centered, with getPxToDp(32) margins above and below. The
                                    // container keeps full width and wraps its height.
                                    lp = new RelativeLayout.LayoutParams(adUnit.getPxToDp(300), adUnit.getPxToDp(250));
                                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    lp.topMargin = adUnit.getPxToDp(32);
                                    lp.bottomMargin = adUnit.getPxToDp(32);
                                    adView.setLayoutParams(lp);
                                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    rl.setLayoutParams(lp2);
                                    // Android refuses to add a view that already has a parent, so
                                    // the view is first detached from any earlier container.
                                    ViewGroup adViewParentContainer = (ViewGroup)adView.getParent();
                                    if (adViewParentContainer != null) {
                                        adViewParentContainer.removeView(adView);
                                    }
                                    rl.addView(adView);
                                }
                                listener.onAdLoaded(rl);
                            }
                            // Each callback acts only when the ad's placement id matches this
                            // adapter's, so events from other placements are ignored.
                            ad.eventListener = new AdEventListener() {
                                public void onShown(Ad dioAd) {
                                    if (dioAd.placementId.equals(triggeringPlacementId)) {
                                        listener.onAdOpened();
                                    }
                                }

                                public void onFailedToShow(Ad dioAd) {
                                    if (dioAd.placementId.equals(triggeringPlacementId)) {
                                        // A failure to show is reported to AdMob through the
                                        // load-failure callback, with code 0.
                                        listener.onAdFailedToLoad(0);
                                    }
                                }

                                public void onClicked(Ad dioAd) {
                                    if (dioAd.placementId.equals(triggeringPlacementId)) {
                                        listener.onAdClicked();
                                        // A click is reported both as a click and as leaving the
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
                        // If the provider's flag is already set, the throw becomes
                        // onAdFailedToLoad(0). Otherwise the flag is set before adProvider.a()
                        // runs, so a second delivery of the same provider fails.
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
                    // Code 3 is AdMob's no-fill error code.
                    listener.onAdFailedToLoad(3);
                }
            };
            request.requestAd();
        } catch (DioSdkException e) {
            listener.onAdFailedToLoad(0);
            Log.e("dio.adapters.banner", e.getLocalizedMessage());
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        // Removes the init registration, so a later SDK init no longer calls loadBannerAd for this
        // adapter.
        DioSdkInitListener.getInstance().listeners.remove(this.triggeringPlacementId);
    }

    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        // Must come first: the log lines and the listener key below read appId and
        // triggeringPlacementId.
        parseServerParameter(serverParameter);

        Log.d("dio.adapters.banner", "Initializing app id " + this.appId);
        Log.d("dio.adapters.banner", "Calling triggeringPlacementId id " + this.triggeringPlacementId);
        this.controller = Controller.getInstance();
        // The registration is made before init is started, so onInit finds the listener when
        // initialization completes.
        DioSdkInitListener.getInstance().listeners.put(this.triggeringPlacementId, new SdkInitListener() {
            public void onInit() {
                loadBannerAd(listener);
            }

            public void onInitError(String module) {
                listener.onAdFailedToLoad(0);
            }
        });
        Controller controller = this.controller;
        // The shared DioSdkInitListener is installed on the controller only when that field is
        // still null, so an existing value is never replaced.
        if (controller.f == null) {
            DioSdkInitListener dioSdkInitListener = DioSdkInitListener.getInstance();
            Log.d("io.display.sdk", "setting event listener");
            controller.f = dioSdkInitListener;
        }
        // If the flag is unset, init runs and loading waits for onInit. Otherwise the ad loads at
        // once, and the registration stays in place until onDestroy.
        if (!this.controller.l) {
            this.controller.init(context, this.appId);
        } else {
            loadBannerAd(listener);
        }
    }

}
