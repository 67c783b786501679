/*
 * Base type for a single ad built from server JSON, covering creation, impression, click handling
 * and teardown. The static factory picks a concrete subclass from the ad's type and subtype;
 * subclasses supply rendering and the impression beacon and report preload completion through
 * broadcastPreloadSuccess. markImpressed records the first showing once, firing the beacon, an
 * Open Measurement impression and the event listener, while redirect routes a click into the
 * hosting DioGenericActivity or a new DioActivity. close ends the OM session and removes the
 * matching AdRequest from its placement.
 */
package io.display.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.iab.omid.library.displayio.adsession.AdEvents;
import com.iab.omid.library.displayio.adsession.AdSession;

import io.display.sdk.AdRequest;
import io.display.sdk.Controller;
import io.display.sdk.DioActivity;
import io.display.sdk.DioGenericActivity;
import io.display.sdk.DioGenericActivity$2;
import io.display.sdk.Placement;
import io.display.sdk.ads.components.OmController;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdUnit extends Ad {
    public DioGenericActivity activity;
    /**
     * Held weakly so the unit does not keep a Context alive; getPxToDp and redirect need the
     * referent to still exist.
     */
    public WeakReference<Context> context;
    public ArrayList<OnPreloadListener> preloadListeners;
    public AdSession omAdSession;
    /**
     * Zero until the first markImpressed stores the wall-clock time in milliseconds.
     */
    public long openTime = 0;
    public OnFinishListener finishListener;
    public OnErrorListener errorListener;

    /**
     * The id argument receives the request id when the unit is built through factory.
     */
    public AdUnit(String id, JSONObject data, JSONObject offering) {
        this.openTime = 0;
        preloadListeners = new ArrayList<>();
        this.data = data;
        this.id = id;
        this.offering = offering;
    }

    public abstract static class OnErrorListener {
        public abstract void onError();
    }

    public abstract static class OnFinishListener {

    }



    abstract public static class OnPreloadListener {
        public void onNoFill(){ }

        public abstract void onLoaded();
        public abstract void onError();
    }

    @Override
    public void createAdView(Context ctx) throws AdViewException {
    }

    public void activityPaused() {

    }

    public void activityResumed() {

    }

    public void close() {
        if (eventListener != null) {
            eventListener.onClosed(this);
        }
        // The session is finished once and dropped, so a second close does not finish it again.
        if(omAdSession != null) {
            Log.i("io.display.sdk.ads", "OM session finish");
            omAdSession.finish();
            omAdSession = null;
        }
        try {
            Placement placement = Controller.getInstance().getPlacement(placementId);
            String requestId=this.requestId;

            // find the position
            int index = -1;
            // Only the first AdRequest with a matching requestId is removed; no match leaves the
            // list unchanged.
            for (int i = 0; i < placement.adRequests.size(); i++) {
                if (((AdRequest) placement.adRequests.get(i)).requestId.equals(requestId)) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                placement.adRequests.remove(index);
            }


        } catch (DioSdkException e) {
            Log.e("io.display.sdk.ads", e.getLocalizedMessage(), e);
        }
    }

    public void detachActivityRefs() {
        if (activity != null) {
            activity = null;
        }
        // context is cleared only while its referent is alive; an already-collected reference
        // stays set.
        if (context != null && context.get() != null) {
            context = null;
        }
        errorListener = null;
    }

    /**
     * Treats px as a dp value and scales it by the display density, truncating; at density 2.0, 10
     * becomes 20.
     */
    public final int getPxToDp(int px) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.get().getResources().getDisplayMetrics());
    }

    public static final class CallBeaconTask extends AsyncTask<URL, Void, Boolean> {

        @Override
        public final Boolean doInBackground(URL... params) {
            try {
                final URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(params[0].openConnection());

                // Asking for the input stream is what sends the request; the stream is closed in
                // finally even if connect() throws.
                final InputStream is = conn.getInputStream();

                try {
                    conn.connect();
                } finally {
                    is.close();
                }

                return true;
            } catch (final IOException e) {
                return false;
            }
        }
    }

    public static void callBeacon(String url) {
        try {
            final URL myUrl = new URL(url);
            CallBeaconTask task = new CallBeaconTask();
            // The thread pool executor lets beacons run in parallel instead of queuing on
            // AsyncTask's default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myUrl);
        } catch (MalformedURLException e1) {
            Log.e("io.display.sdk.ads", e1.getLocalizedMessage());
        }
    }

    public abstract void callImpBeacon();

    public abstract void render(Context ctx) throws DioSdkInternalException;

    public void preload() throws DioSdkInternalException {

    }

    public final void broadcastPreloadSuccess(){
        // The loaded flag makes this a one-time notification for as long as it stays true.
        if(!this.loaded){
            this.loaded = true;
            for(OnPreloadListener p: this.preloadListeners)
                p.onLoaded();
        }
    }


    public static AdUnit factory(String requestId, JSONObject ad, JSONObject offering) {
        AdUnit adUnit = null;
        try {
            // A missing "data" or "type", or a missing "subtype" for the two known types, throws
            // JSONException, which returns null below.
            JSONObject adData = ad.getJSONObject("data");
            String adType = ad.getString("type");
            // For {"type":"banner","subtype":"videoVast","data":{...}} the result is a BannerAd
            // with isBanner set; an unknown type falls through and null is returned.
            switch (adType) {
                case "interstitial":
                    // subtype is read before the WebView check, so a missing subtype fails even on
                    // devices without WebView.
                    String subtype = ad.getString("subtype");
                    // interstitials are only created when the device has a WebView
                    Context appContext = Controller.getInstance().context;
                    if (appContext != null && appContext.getPackageManager().hasSystemFeature("android.software.webview")) {
                        switch (subtype) {
                            case "jsTag":
                            case "html":
                            case "mraidTag":
                                adUnit = new InterstitialAd2(
                                        requestId,
                                        adData,
                                        offering
                                );

                                break;

                            case "videoVast":
                                adUnit = new InterstitialVastAd(
                                        requestId,

                                        adData,
                                        offering
                                );
                                break;

                            default:
                                break;
                        }
                    }

                    if (adUnit != null) {
                        adUnit.isInterstitial = true;
                    }
                    break;

                case "banner":
                    String mediaType = ad.getString("subtype");
                    switch (mediaType) {
                        case "videoVast":
                            adUnit = new BannerAd(requestId, adData, offering);
                            break;
                        default:
                            break;
                    }
                    if (adUnit != null) {
                        adUnit.isBanner = true;
                        // Banners get an empty finish listener; other types keep finishListener
                        // null.
                        adUnit.finishListener = new OnFinishListener() {

                        };
                    }
                    break;

            }
            return adUnit;
        } catch (JSONException e) {
            Log.e("io.display.sdk.ads", e.getLocalizedMessage(), e);
            return null;
        }
    }
    public final void markImpressed() {
        // impressed makes the rest one-shot: the beacon, OM event and onShown fire only on the
        // first call.
        if (impressed) {
            return;
        }
        Log.d("io.display.sdk.ads", "Impression event on placement " + placementId);
        openTime = System.currentTimeMillis();
        impressed = true;
        callImpBeacon();

        // OMSDK: record the impression
        OmController.getInstance();
        if (omAdSession != null) {
            try {
                AdEvents.createAdEvents(omAdSession).impressionOccurred();
                Log.i("io.display.sdk.ads", "OM impression");
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
            }
        }

        if (eventListener != null) {
            eventListener.onShown(this);
        }
    }


    /**
     * Handle redirect action and opens a Browser window or AppStore
     *
     * @param url URL to redirect
     */
    public final void redirect(final String url) {
        try {

            // The click is reported before navigation is attempted, so it is counted even if the
            // redirect fails.
            if (eventListener != null) {
                eventListener.onClicked(this);
            }

            // An "app" offering carries its id and cpn values along with the redirect.
            String type = offering.optString("type");

            // Inside a DioGenericActivity the redirect stays in that activity; the "app" case is
            // posted to its UI thread.
            if (context.get() instanceof DioGenericActivity) {
                if ("app".equals(type)) {
                    DioGenericActivity dioGenericActivity = ((DioGenericActivity) this.context.get());
                    String appId = offering.optString("id");
                    String cpnId = offering.optString("cpn");
                    dioGenericActivity.runOnUiThread(new DioGenericActivity$2(dioGenericActivity, appId, cpnId, url));
                } else {
                    ((DioGenericActivity) context.get()).doExtRedirect(url);
                }
            } else {
                Intent intent = new Intent(context.get(), DioActivity.class);
                intent.putExtra("clk", url);
                intent.putExtra("cmd", "redirect");
                if ("app".equals(type)) {
                    intent.putExtra("appId", offering.optString("id"));
                    intent.putExtra("cpnId", offering.optString("cpn"));

                }
                // NEW_TASK is required when starting an activity from a non-Activity Context such
                // as the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.get().startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getHeight() {
        // optInt yields 0 when "h" is absent or not a number.
        return data.optInt("h");
    }
}
