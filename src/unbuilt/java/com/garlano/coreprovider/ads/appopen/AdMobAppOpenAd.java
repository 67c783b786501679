/*
 * Loads and shows a single AdMob app-open ad, holding at most one loaded ad in appOpenAd from a
 * successful load until its display is dismissed. load returns early while an ad is held.
 * Otherwise it starts a Firebase Performance trace, builds a request that may carry the
 * non-personalized extra, and passes a callback that stops the trace, wires paid-event reporting
 * and stores the ad. show only proceeds when an ad is held and none is marked as on screen. Its
 * callback clears the stored ad on dismissal, so callers load before show and load again after a
 * dismissal.
 */
package com.garlano.coreprovider.ads.appopen;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.garlano.coreprovider.ads.domain.PaidAdType;
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsExtensionsKt;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import timber.log.Timber;

public class AdMobAppOpenAd extends AppOpenAdBase {
    /**
     * Holds the loaded ad; a non-null value makes isAdAvailable() true, which both blocks new
     * loads and permits show.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Set when the ad reports it is on screen and cleared on dismissal; show checks it so the same
     * ad is not displayed twice.
     */
    private boolean isShowingAd = false;

    public AdMobAppOpenAd(String adUnitId, String networkName) {
        super(adUnitId, networkName);
    }

    @Override
    public void load(Application application, boolean isNonPersonalizedAd, AppOpenAdLoadListener loadListener, AdsPaidEventListener adsPaidEventListener) {
        // When an ad is already held, neither the load listener nor the paid-event listener is
        // touched by this call.
        if (isAdAvailable()) {
            return;
        }
        Timber.d("Loading new request");
        // May be null when starting the trace throws; the load callback checks for that before
        // stopping it.
        Trace trace = beginTrace();
        AdRequest request = buildAdRequest(isNonPersonalizedAd);
        AppOpenAd.load(application,
                getAdUnitId(),
                request,
                buildLoadCallback(adsPaidEventListener, loadListener, trace));
    }

    @Override
    public boolean show(Activity activity, AppOpenAdShowListener showListener) {
        if (!isShowingAd && isAdAvailable()) {
            Timber.d("About to show AppOpen ad");
            // The callback is attached on each show, so dismissal and failure reach this call's
            // showListener.
            appOpenAd.setFullScreenContentCallback(buildShowCallback(showListener));
            appOpenAd.show(activity);
            return true;
        } else {
            Timber.d("Could not show AppOpen ad");
        }
        return false;
    }

    @Override
    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * A network name of "AdMob" yields "APP_OPEN_SUCCESS_AdMob", so each network gets its own
     * trace.
     */
    private String getTraceName() {
        return String.format("APP_OPEN_SUCCESS_%s", getNetworkName());
    }

    /**
     * Any failure from the trace library is logged and turned into null, so the ad load goes ahead
     * without timing.
     */
    private Trace beginTrace() {
        try {
            return FirebasePerformance.startTrace(getTraceName());
        } catch (Throwable e) {
            Timber.e(e);
            return null;
        }
    }

    private AdRequest buildAdRequest(boolean isNonPersonalizedAd) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // The "npa" extra with value "1" is added to the AdMob adapter's bundle only when
        // non-personalized ads are requested; otherwise the request has no extras.
        if (isNonPersonalizedAd) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    private AppOpenAd.AppOpenAdLoadCallback buildLoadCallback(AdsPaidEventListener adsPaidEventListener, AppOpenAdLoadListener loadListener, Trace trace) {
        return new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd loadedAd) {
                // Stopping the trace is wrapped so a trace error cannot keep the ad from being
                // stored and reported.
                runCatching(() -> {
                    if (trace != null) {
                        trace.stop();
                    }
                });

                // Each paid event of this ad is reported as APP_OPEN with the value mapped to the
                // domain type; adsPaidEventListener is dereferenced here, so it must be non-null
                // once an ad loads.
                loadedAd.setOnPaidEventListener(adValue -> {
                    adsPaidEventListener.onPaidEvent(PaidAdType.APP_OPEN, AdsExtensionsKt.toDomain(adValue));
                });
                // The ad is stored before the listener is notified, so the listener can call show
                // right away.
                appOpenAd = loadedAd;
                if (loadListener != null) {
                    loadListener.onLoadSuccess(AdMobAppOpenAd.this);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Timber.e("Failed to preload AppOpen: %s", loadAdError.toString());
                // Leaves isAdAvailable false, so a later load call is not skipped.
                appOpenAd = null;
                if (loadListener != null) {
                    loadListener.onLoadError();
                }
            }
        };
    }

    /**
     * Logs and swallows anything the action throws.
     */
    private void runCatching(Runnable action) {
        try {
            action.run();
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    private FullScreenContentCallback buildShowCallback(AppOpenAdShowListener showListener) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                // Set the reference to null so isAdAvailable() returns false.
                appOpenAd = null;
                // Cleared together with the ad, so a following load and show can both go ahead.
                isShowingAd = false;
                if (showListener != null) {
                    showListener.onDismiss();
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
                if (showListener != null) {
                    showListener.onShowSuccess();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show changes neither appOpenAd nor isShowingAd, so isAdAvailable stays
                // true and a later show may retry the same ad.
                if (showListener != null) {
                    showListener.onShowFailed("Failed to show AppOpen ad: " + adError);
                }
            }
        };
    }
}
