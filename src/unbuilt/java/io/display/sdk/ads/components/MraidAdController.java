/*
 * Bridges MRAID JavaScript calls from an ad WebView to a native MraidAd implementation. Getters
 * answer synchronously by delegating to mraidAd on whatever thread invokes them, while actions
 * that change state or UI are posted to the supplied Handler and run later on its thread. Close
 * and fallback first mark the ad not viewable and set the container state to "hidden", so getState
 * and isViewable already report that before the ad reacts. Feature queries are answered from
 * device capabilities, partly through MraidHelper.
 */
package io.display.sdk.ads.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.PinkiePie;

public final class MraidAdController {

    /**
     * Receives every call from the bridge, both synchronous getters and posted actions.
     */
    MraidAd mraidAd;
    /**
     * Thread on which every posted action runs; getters do not go through it.
     */
    private Handler handler;

    public MraidAdController(Handler handler, MraidAd mraidEventsInterface) {
        this.mraidAd = mraidEventsInterface;
        this.handler = handler;
    }

    @JavascriptInterface
    public final void close() {
        // Posting means the JavaScript call returns before the ad is actually closed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Viewable and container state are updated before closeAd, so state reads made
                // while closing already see hidden.
                mraidAd.setViewable(false);
                mraidAd.setContainerState("hidden");
                mraidAd.closeAd();
            }
        });
    }

    @JavascriptInterface
    public final String getCurrentAppOrientation() {
        return mraidAd.getCurrentAppOrientation();
    }

    @JavascriptInterface
    public final String getCurrentPosition() {
        return mraidAd.getCurrentPosition();
    }

    @JavascriptInterface
    public final String getDefaultPosition() {
        return mraidAd.getDefaultPosition();
    }

    @JavascriptInterface
    public final String getExpandProperties() {
        return mraidAd.getExpandProperties();
    }

    @JavascriptInterface
    public final String getMaxSize() {
        return mraidAd.getMaxSize();
    }

    @JavascriptInterface
    public final String getOrientationProperties() {
        return mraidAd.getOrientationProperties();
    }

    @JavascriptInterface
    public final String getPlacementType() {
        return mraidAd.getPlacementType();
    }

    @JavascriptInterface
    public final String getScreenSize() {
        return mraidAd.getScreenSize();
    }

    @JavascriptInterface
    public final String getState() {
        return mraidAd.getContainerState();
    }

    @JavascriptInterface
    public final String getVersion() {
        // Version is fixed here and never taken from mraidAd.
        return "3.0";
    }

    @JavascriptInterface
    public final void open(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The url is parsed only when the runnable runs; Uri.parse does not validate, so
                // malformed strings still reach openUri, while a null url throws on the handler
                // thread.
                mraidAd.openUri(Uri.parse(url));
            }
        });
    }

    @JavascriptInterface
    public final void playVideo(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Uri.parse(url);
                PinkiePie.DianePie();
            }
        });
    }

    @JavascriptInterface
    public final boolean resize() {
        // Always reports success without resizing anything or consulting mraidAd.
        return true;
    }

    @JavascriptInterface
    public final void setOrientationProperties(final String properties) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mraidAd.setOrientationProperties(properties);
            }
        });
    }

    // Deprecated MRAID property; intentionally does nothing
    @Deprecated
    @JavascriptInterface
    public final void useCustomClose(boolean useCustomClose) { }

    @Deprecated
    @JavascriptInterface
    public final boolean isViewable() {
        // Read on the calling thread, while setViewable is only called from posted runnables, so a
        // read can precede a pending close.
        return mraidAd.isViewable();
    }

    @JavascriptInterface
    public final void unload() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike close, unload leaves viewable and container state unchanged before
                // closing.
                mraidAd.closeAd();
            }
        });
    }

    @JavascriptInterface
    public final void fallback() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Same ordering as close: state becomes hidden before mraidAd handles the
                // fallback.
                mraidAd.setViewable(false);
                mraidAd.setContainerState("hidden");
                mraidAd.fallback();
            }
        });
    }

    @JavascriptInterface
    public final boolean supports(String feature) {
        Context context = mraidAd.getContext();
        // Without a context no capability can be checked, so every feature is reported
        // unsupported.
        if (context == null) return false;
        switch (feature) {
            case "sms":
            case "tel":
                // sms and tel share one telephony check; a device without telephony answers false
                // for both.
                return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

            case "calendar":
                // Calendar support means at least one activity resolves an insert of the event
                // type; an empty result gives false.
                Intent i = new Intent(Intent.ACTION_INSERT)
                        .setType("vnd.android.cursor.item/event");
                return !context.getPackageManager()
                        .queryIntentActivities(i, 0).isEmpty();

            case "storePicture":
                return MraidHelper.isStorePictureSupported(context);

            case "inlineVideo":
                // Inline video needs an Activity to reach its window, so an application or service
                // context gives false without walking any views.
                return (context instanceof Activity) && MraidHelper.isInlineVideoAvailable((Activity) context, mraidAd.getCurrentWebView());

            case "vpaid":
                return false;

            case "location":
                return MraidHelper.isGPSLocationAccessAvailable(context);

            default:
                // Matching is case-sensitive, so unknown names and variants such as "SMS" are
                // unsupported.
                return false;
        }
    }

    /**
     * Native side of the bridge: implementations supply the strings returned to JavaScript and
     * perform the actions the controller posts to its handler.
     */
    public interface MraidAd {

        void openUri(Uri uri);

        void fallback();

        String getCurrentPosition();

        String getExpandProperties();

        String getMaxSize();

        String getOrientationProperties();

        String getScreenSize();

        boolean isViewable();

        void setOrientationProperties(String orientationProperties);

        void playVideo(Uri uri);

        String getPlacementType();

        String getDefaultPosition();

        String getCurrentAppOrientation();

        boolean isFallbackTriggered();

        boolean isMraidEnvObjectCreated();

        String getContainerState();

        Context getContext();

        void closeAd();

        void setViewable(boolean viewable);

        void setContainerState(String state);

        WebView getCurrentWebView();

        void createMraidEnvObject();

        void setMraidEnvObjectCreated(boolean set);

        void setFallbackTriggered(boolean set);

        void logSslError(String s1, String description);

    }
}
