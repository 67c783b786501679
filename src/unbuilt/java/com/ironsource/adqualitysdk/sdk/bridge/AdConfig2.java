/*
 * Bridges a generic adapter layer to Unity Ads internals. resolveClass turns a requested name into
 * a Unity Ads, banner, webview or protobuf class. createHandlers builds a map from names to
 * callbacks, and each callback unpacks its List arguments and calls one static accessor here,
 * which in turn calls UnityAds, ClientProperties, WebViewApp, AdObject, BannerView or a diagnostic
 * event. Names are not stored as literals but are rebuilt on demand from a static char table by a
 * locked decode routine. WebViewAppWrapper wraps a WebViewApp together with an invocation
 * callback, and MinimalAdapter is a smaller variant with no handlers.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.google.protobuf.ByteString;
import com.unity3d.ads.AdFormat;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsBaseOptions;
import com.unity3d.ads.UnityAdsLoadOptions;
import com.unity3d.ads.adplayer.AndroidFullscreenWebViewAdPlayer;
import com.unity3d.ads.adplayer.FullScreenWebViewDisplay;
import com.unity3d.ads.core.data.model.AdObject;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.services.ads.adunit.AdUnitActivity;
import com.unity3d.services.banners.BannerErrorCode;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerHide;
import com.unity3d.services.banners.BannerShow;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.BannerViewCache;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBannerSize;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.api.Banner;
import com.unity3d.services.banners.api.BannerListener;
import com.unity3d.services.banners.configuration.BannersModuleConfiguration;
import com.unity3d.services.banners.properties.BannerProperties;
import com.unity3d.services.banners.view.BannerEvent;
import com.unity3d.services.banners.view.BannerPosition;
import com.unity3d.services.banners.view.BannerWebPlayerContainer;
import com.unity3d.services.core.properties.ClientProperties;
import com.unity3d.services.core.request.WebRequest;
import com.unity3d.services.core.request.WebRequestEvent;
import com.unity3d.services.core.webview.WebView;
import com.unity3d.services.core.webview.WebViewApp;
import com.unity3d.services.core.webview.WebViewEventCategory;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdListenerAdapter;
import com.unity3d.services.monetization.placementcontent.core.CustomEvent;

import gatewayprotocol.v1.DiagnosticEventRequestOuterClass;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The three overrides, resolveClass, createHandlers and getVersion, are what BaseAdapter2 callers
 * use. Every static helper below exists to serve one handler entry, directly or through a one-step
 * wrapper, so renaming or removing a helper means updating the matching handler.
 */
public final class AdConfig2 extends BaseAdapter2 {
    /**
     * Two bookkeeping counters shared by all instances and threads. Many methods set one of them
     * from the other plus a constant, modulo 128, so both stay within 0..127. Several methods
     * branch on the parity of such a sum.
     */
    public static int decodeCounter;
    public static int sdkVersionCounter = 1;
    /**
     * Filled once by the static block with 1281 chars. decode reads a slice of it starting at an
     * offset, so every offset plus length passed to decode must stay at or below 1281, or the read
     * throws ArrayIndexOutOfBoundsException.
     */
    public static char[] encodedChars;
    /**
     * Mixed into every decoded char as index * decodeKey. After the XOR, the long result is cast
     * to int and then to char, so only its low 16 bits reach the output.
     */
    public static long decodeKey;

    static {
        // Runs once at class load. Any Throwable is rethrown unchecked through sneakyThrow, which
        // fails class initialization, so no method of AdConfig2 can then be used.
        try {
            char[] chars = new char[1281];
            // The byte array is viewed as chars, two bytes per char in ByteBuffer's default
            // big-endian order. The first 1281 chars are copied out; a source shorter than 2562
            // bytes would make get throw BufferUnderflowException.
            ByteBuffer.wrap(""
                    .getBytes("")).asCharBuffer().get(chars, 0, 1281);
            encodedChars = chars;
            decodeKey = -6027261782097199565L;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The name goes unchanged to BaseAdapter2. AdConfig2 declares no instance fields of its own:
     * every field above is static and shared by all instances.
     */
    public AdConfig2(String name) {
        super(name);
    }

    /**
     * The handler map reaches the game ID through this method. It delegates to fetchGameId, which
     * reads ClientProperties, and returns the value unchanged, so a null game ID comes back as
     * null.
     */
    public static String getGameId() {
        int i = decodeCounter + 7;
        sdkVersionCounter = i % 128;
        if (i % 2 == 0) {
            fetchGameId();
            throw null;
        }
        // The value comes from the second fetchGameId call on this path; the counter update after
        // it does not affect the result.
        String gameId = fetchGameId();
        decodeCounter = (sdkVersionCounter + 121) % 128;
        return gameId;
    }

    /**
     * Returns the listener UnityAds reports, as Object to match the Callback2 return type.
     * Handlers reach it through getCurrentListener.
     */
    public static Object getListener() {
        int i = sdkVersionCounter + 45;
        decodeCounter = i % 128;
        IUnityAdsListener listener;
        if (i % 2 != 0) {
            listener = UnityAds.getListener();
            int i2 = 22 / 0;
        } else {
            listener = UnityAds.getListener();
        }
        // Updating the counter after the read keeps the returned value independent of the parity
        // branch above.
        sdkVersionCounter = (decodeCounter + 83) % 128;
        return listener;
    }

    /**
     * One extra hop in the chain handler, then getCurrentListener, then getListener, then
     * UnityAds.getListener. The result is passed through untouched.
     */
    public static Object getCurrentListener() {
        int i = decodeCounter + 33;
        sdkVersionCounter = i % 128;
        Object listener;
        if (i % 2 == 0) {
            listener = getListener();
            int i2 = 86 / 0;
        } else {
            listener = getListener();
        }
        int i2 = decodeCounter + 77;
        sdkVersionCounter = i2 % 128;
        if (i2 % 2 == 0) {
            int i3 = 97 / 0;
        }
        return listener;
    }

    /**
     * Reads the game ID from ClientProperties for getGameId. getClientGameId reads
     * ClientProperties directly, and the handler map has an entry for each of the two methods.
     */
    private static String fetchGameId() {
        // Counter updated before the read, so the parity test below uses the state left by this
        // assignment and the one that follows.
        sdkVersionCounter = (decodeCounter + 97) % 128;
        String gameId = ClientProperties.getGameId();
        int i = sdkVersionCounter + 49;
        decodeCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return gameId;
    }

    /**
     * protobuf's toByteArray returns a new array holding the token's bytes. Callers can change
     * that array without touching the ByteString held by the AdObject. A null adObject throws
     * NullPointerException at the getter.
     */
    public static byte[] getTrackingTokenBytes(AdObject adObject) {
        int i = sdkVersionCounter + 1;
        decodeCounter = i % 128;
        int i2 = i % 2;
        // Read before the parity check, so the array exists whichever way the branch goes.
        byte[] byteArray = adObject.getTrackingToken().toByteArray();
        if (i2 != 0) {
            int i3 = 91 / 0;
        }
        decodeCounter = (sdkVersionCounter + 123) % 128;
        return byteArray;
    }

    /**
     * Reads ClientProperties directly, without going through fetchGameId. The handler map exposes
     * this method and getGameId as separate entries.
     */
    public static String getClientGameId() {
        int i = decodeCounter + 121;
        sdkVersionCounter = i % 128;
        if (i % 2 == 0) {
            ClientProperties.getGameId();
            throw null;
        }
        return ClientProperties.getGameId();
    }

    /**
     * Returns the AdObject's placement ID as is. getAdPlacementIdCopy and its handler entry reach
     * this method.
     */
    public static String getAdPlacementId(AdObject adObject) {
        decodeCounter = (sdkVersionCounter + 3) % 128;
        String placementId = adObject.getPlacementId();
        int i = decodeCounter + 107;
        sdkVersionCounter = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return placementId;
    }

    /**
     * Turns a request event name into a WebRequestEvent constant. The hash code picks one of two
     * candidates, equals confirms the exact text, and the match code then selects the result: 0
     * gives COMPLETE, 1 gives FAILED and -1 gives null.
     */
    public static Enum parseRequestEvent(String str) {
        // Two different strings can share a hash, so each branch still compares with equals. A
        // null str throws NullPointerException here.
        int hashCode = str.hashCode();
        // match starts at 0, so the COMPLETE branch only has to set -1 when the text differs.
        int match = 0;
        // Worked case: a string with hash 183181625 that also equals the decoded name leaves match
        // at 0 and returns COMPLETE. The same hash with different text sets -1 and returns null.
        // Any hash other than the two checked gives -1.
        if (hashCode != 183181625) {
            if (hashCode == 2066319421 && str.equals(decode((char) (33712 - View.combineMeasuredStates(0, 0)),
                    1275 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), TextUtils.getOffsetAfter("", 0) + 6)
                    .intern())) {
                decodeCounter = (sdkVersionCounter + 97) % 128;
                match = 1;
            } else {
                match = -1;
            }
        } else {
            float scrollFriction = ViewConfiguration.getScrollFriction();
            if (!str.equals(decode((char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                    1267 - Color.alpha(0), Color.alpha(0) + 8).intern())) {
                match = -1;
            }
        }
        // The nested checks turn the three match codes into the three possible results; null is
        // returned for unknown names instead of an exception being thrown.
        if (match != 0) {
            if (match != 1) {
                decodeCounter = (sdkVersionCounter + 57) % 128;
                return null;
            }
            return WebRequestEvent.FAILED;
        }
        return WebRequestEvent.COMPLETE;
    }

    /**
     * Removes one listener from UnityAds. unregisterListener, which the handler map calls, is the
     * entry that leads here.
     */
    public static void removeListener(IUnityAdsListener iUnityAdsListener) {
        decodeCounter = (sdkVersionCounter + 105) % 128;
        UnityAds.removeListener(iUnityAdsListener);
        int i = sdkVersionCounter + 33;
        decodeCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    /**
     * Returns the load options stored in the AdObject. getLoadOptionsFromAd wraps this call, and
     * getLoadOptionsDataCopy can then pull the JSON data out of the result.
     */
    public static UnityAdsLoadOptions getAdLoadOptions(AdObject adObject) {
        int i = decodeCounter + 57;
        sdkVersionCounter = i % 128;
        if (i % 2 == 0) {
            adObject.getLoadOptions();
            throw null;
        }
        // The second read is the one that is returned; the counter update after it does not change
        // the value.
        UnityAdsLoadOptions loadOptions = adObject.getLoadOptions();
        sdkVersionCounter = (decodeCounter + 47) % 128;
        return loadOptions;
    }

    /**
     * Returns WebViewApp.getCurrentApp() as Object. This is the getter behind the first handler
     * entry, which takes no arguments.
     */
    public static Object getCurrentWebViewApp() {
        int i = decodeCounter + 65;
        sdkVersionCounter = i % 128;
        if (i % 2 == 0) {
            WebViewApp.getCurrentApp();
            throw null;
        }
        WebViewApp currentApp = WebViewApp.getCurrentApp();
        int i2 = decodeCounter + 23;
        sdkVersionCounter = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
        return currentApp;
    }

    /**
     * The handler-facing step of the chain handler, then unregisterListener, then removeListener,
     * then UnityAds.removeListener.
     */
    public static void unregisterListener(IUnityAdsListener iUnityAdsListener) {
        decodeCounter = (sdkVersionCounter + 75) % 128;
        removeListener(iUnityAdsListener);
        int i = sdkVersionCounter + 107;
        decodeCounter = i % 128;
        if (i % 2 != 0) {
            int i2 = 64 / 0;
        }
    }

    /**
     * Goes through getTrackingTokenBytes, so each call produces its own byte array; two calls for
     * one AdObject give two separate arrays with equal contents.
     */
    public static byte[] getTrackingTokenCopy(AdObject adObject) {
        int i = sdkVersionCounter + 43;
        decodeCounter = i % 128;
        int i2 = i % 2;
        byte[] trackingTokenBytes = getTrackingTokenBytes(adObject);
        if (i2 != 0) {
            int i3 = 77 / 0;
        }
        int i3 = sdkVersionCounter + 73;
        decodeCounter = i3 % 128;
        if (i3 % 2 != 0) {
            throw null;
        }
        return trackingTokenBytes;
    }

    /**
     * One-hop wrapper over getAdLoadOptions used by the handler map; the AdObject argument is
     * passed through unchanged.
     */
    public static UnityAdsLoadOptions getLoadOptionsFromAd(AdObject adObject) {
        int i = decodeCounter + 107;
        sdkVersionCounter = i % 128;
        if (i % 2 == 0) {
            getAdLoadOptions(adObject);
            throw null;
        }
        UnityAdsLoadOptions adLoadOptions = getAdLoadOptions(adObject);
        decodeCounter = (sdkVersionCounter + 125) % 128;
        return adLoadOptions;
    }

    /**
     * Turns a category name into a WebViewEventCategory. Nine hash cases each confirm with equals
     * against a decoded name. Most cases return their constant directly; a match on the 1813675631
     * case breaks out of the switch to the REQUEST return at the end. Any other hash, or a hash
     * match whose text differs, returns null.
     */
    public static Enum parseEventCategory(String str) {
        decodeCounter = (sdkVersionCounter + 21) % 128;
        // Switching on hashCode narrows the lookup to one candidate string per case. A null str
        // throws NullPointerException here.
        switch (str.hashCode()) {
            case -1810696374:
                // The key, offset and length passed to decode are computed from platform calls
                // each time, and the decoded slice is compared right away. Nothing is cached, so
                // every lookup decodes again under the decode lock.
                if (str.equals(decode((char) (-1 - MotionEvent.axisFromString("")), 1258 - Gravity.getAbsoluteGravity(0, 0),
                        9 - View.combineMeasuredStates(0, 0)).intern())) {
                    decodeCounter = (sdkVersionCounter + 51) % 128;
                    return WebViewEventCategory.LIFECYCLE;
                }
                return null;
            case -1166291365:
                if (str.equals(decode((char) ExpandableListView.getPackedPositionType(0L),
                        1241 - TextUtils.lastIndexOf("", '0', 0, 0), 7 - ExpandableListView.getPackedPositionGroup(0L))
                        .intern())) {
                    return WebViewEventCategory.STORAGE;
                }
                return null;
            case -276710660:
                {
                    // The three decode arguments in this case are built in locals before the call.
                    // This changes only how they are written, not the comparison.
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    char key = (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)
                            + 29150);
                    int offset = 1199 - ExpandableListView.getPackedPositionChild(0L);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    // intern() returns the pooled copy of the decoded text; the comparison is
                    // still done by equals, so interning does not change which branch wins.
                    if (str.equals(decode(key, offset, (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 10).intern())) {
                        return WebViewEventCategory.VIDEOPLAYER;
                    }
                    return null;
                }
            case -54373961:
                {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (str.equals(decode((char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                            1231 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                            12 - View.combineMeasuredStates(0, 0)).intern())) {
                        sdkVersionCounter = (decodeCounter + 87) % 128;
                        return WebViewEventCategory.CONNECTIVITY;
                    }
                    return null;
                }
            case 63879010:
                {
                    float maxVolume = AudioTrack.getMaxVolume();
                    float complexToFloat = TypedValue.complexToFloat(0);
                    if (str.equals(decode((char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 17501),
                            (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 1225,
                            TextUtils.indexOf("", "", 0, 0) + 5).intern())) {
                        return WebViewEventCategory.CACHE;
                    }
                    return null;
                }
            case 1167718561:
                {
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (str.equals(decode((char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                            View.resolveSize(0, 0) + 1249, View.MeasureSpec.makeMeasureSpec(0, 0) + 9).intern())) {
                        return WebViewEventCategory.BROADCAST;
                    }
                    return null;
                }
            // A match here leaves the switch with break, and control reaches the REQUEST return
            // after the switch.
            case 1813675631:
                if (str.equals(decode((char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                        (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1211,
                        (ViewConfiguration.getEdgeSlop() >> 16) + 7).intern())) {
                    break;
                }
                return null;
            case 1815350732:
                {
                    char key = (char) KeyEvent.normalizeMetaState(0);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    if (str.equals(decode(key, 1219 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                            6 - TextUtils.indexOf("", '0')).intern())) {
                        int i = sdkVersionCounter + 67;
                        decodeCounter = i % 128;
                        if (i % 2 != 0) {
                            break;
                        }
                        return WebViewEventCategory.RESOLVE;
                    }
                    return null;
                }
            // On a match the counters are updated around reading the constant; ADUNIT is returned
            // whatever their values.
            case 1926303783:
                if (str.equals(decode((char) TextUtils.getOffsetBefore("", 0), TextUtils.indexOf("", '0', 0, 0) + 1195,
                        6 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern())) {
                    decodeCounter = (sdkVersionCounter + 43) % 128;
                    WebViewEventCategory category = WebViewEventCategory.ADUNIT;
                    sdkVersionCounter = (decodeCounter + 105) % 128;
                    return category;
                }
                return null;
            default:
                return null;
        }
        // Reached only by a break out of the switch above.
        return WebViewEventCategory.REQUEST;
    }

    /**
     * Reads the placement ID from a BannerView, meaning the imported
     * com.unity3d.services.banners.BannerView; getBannerPlacementIdCopy wraps it for the handler
     * map.
     */
    public static String getBannerPlacementId(BannerView bannerView) {
        sdkVersionCounter = (decodeCounter + 115) % 128;
        String placementId = bannerView.getPlacementId();
        sdkVersionCounter = (decodeCounter + 123) % 128;
        return placementId;
    }

    /**
     * Reads the placement_id field of a protobuf DiagnosticEvent; getDiagnosticPlacementIdCopy is
     * the wrapper the handlers call.
     */
    public static String getDiagnosticPlacementId(DiagnosticEventRequestOuterClass.DiagnosticEvent diagnosticEvent) {
        int i = sdkVersionCounter + 29;
        decodeCounter = i % 128;
        int i2 = i % 2;
        String placementId = diagnosticEvent.getPlacementId();
        if (i2 != 0) {
            int i3 = 29 / 0;
        }
        return placementId;
    }

    /**
     * Returns the JSONObject held by the load options as is, without copying, so changes the
     * caller makes to it are made to that object.
     */
    public static JSONObject getLoadOptionsData(UnityAdsLoadOptions unityAdsLoadOptions) {
        decodeCounter = (sdkVersionCounter + 27) % 128;
        JSONObject data = unityAdsLoadOptions.getData();
        decodeCounter = (sdkVersionCounter + 87) % 128;
        return data;
    }

    /**
     * Passes the listener straight to UnityAds.setListener; assignListener is the handler-facing
     * entry that leads here.
     */
    public static void setListener(IUnityAdsListener iUnityAdsListener) {
        sdkVersionCounter = (decodeCounter + 125) % 128;
        UnityAds.setListener(iUnityAdsListener);
        sdkVersionCounter = (decodeCounter + 5) % 128;
    }

    /**
     * Returns the ad's opportunity ID ByteString; protobuf ByteString is immutable, so handing it
     * out directly cannot change the AdObject.
     */
    public static ByteString getOpportunityId(AdObject adObject) {
        decodeCounter = (sdkVersionCounter + 97) % 128;
        ByteString opportunityId = adObject.getOpportunityId();
        sdkVersionCounter = (decodeCounter + 61) % 128;
        return opportunityId;
    }

    /**
     * Reads the listener currently set on the banner view. getBannerListenerCopy wraps it, and
     * setBannerListener is the matching setter.
     */
    public static BannerView.IListener getBannerListener(BannerView bannerView) {
        int i = decodeCounter + 117;
        sdkVersionCounter = i % 128;
        int i2 = i % 2;
        BannerView.IListener listener = bannerView.getListener();
        if (i2 == 0) {
            int i3 = 97 / 0;
        }
        decodeCounter = (sdkVersionCounter + 93) % 128;
        return listener;
    }

    /**
     * Returns the string_tags map of a DiagnosticEvent as protobuf provides it;
     * getStringTagsMapCopy is the entry the handler map uses.
     */
    public static Map getStringTagsMap(DiagnosticEventRequestOuterClass.DiagnosticEvent diagnosticEvent) {
        decodeCounter = (sdkVersionCounter + 107) % 128;
        Map<String, String> stringTagsMap = diagnosticEvent.getStringTagsMap();
        int i = decodeCounter + 57;
        sdkVersionCounter = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return stringTagsMap;
    }

    /**
     * Handler-facing step of the chain handler, then assignListener, then setListener, then
     * UnityAds.setListener.
     */
    public static void assignListener(IUnityAdsListener iUnityAdsListener) {
        decodeCounter = (sdkVersionCounter + 15) % 128;
        setListener(iUnityAdsListener);
        sdkVersionCounter = (decodeCounter + 69) % 128;
    }

    /**
     * Stores the given listener on the banner view; setBannerListenerSafe wraps this for the
     * handler map. Pairs with getBannerListener.
     */
    public static void setBannerListener(BannerView bannerView, BannerView.IListener iListener) {
        int i = decodeCounter + 35;
        sdkVersionCounter = i % 128;
        int i2 = i % 2;
        // The listener is set before the parity checks, so the banner view already holds it
        // whichever way the branches go.
        bannerView.setListener(iListener);
        if (i2 == 0) {
            throw null;
        }
        int i3 = decodeCounter + 3;
        sdkVersionCounter = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 80 / 0;
        }
    }

    /**
     * One-hop wrapper over getOpportunityId, used by the handler map; the same ByteString instance
     * is returned.
     */
    public static ByteString getOpportunityIdCopy(AdObject adObject) {
        decodeCounter = (sdkVersionCounter + 95) % 128;
        ByteString opportunityId = getOpportunityId(adObject);
        sdkVersionCounter = (decodeCounter + 111) % 128;
        return opportunityId;
    }

    /**
     * One-hop wrapper over getBannerListener for the handler map; the listener object is returned
     * unchanged.
     */
    public static BannerView.IListener getBannerListenerCopy(BannerView bannerView) {
        sdkVersionCounter = (decodeCounter + 1) % 128;
        BannerView.IListener bannerListener = getBannerListener(bannerView);
        int i = sdkVersionCounter + 87;
        decodeCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return bannerListener;
    }

    /**
     * Wrapper over getDiagnosticPlacementId for the handler map; the placement ID string comes
     * back unchanged.
     */
    public static String getDiagnosticPlacementIdCopy(DiagnosticEventRequestOuterClass.DiagnosticEvent diagnosticEvent) {
        int i = sdkVersionCounter + 51;
        decodeCounter = i % 128;
        if (i % 2 != 0) {
            getDiagnosticPlacementId(diagnosticEvent);
            throw null;
        }
        String diagnosticPlacementId = getDiagnosticPlacementId(diagnosticEvent);
        int i2 = sdkVersionCounter + 3;
        decodeCounter = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        return diagnosticPlacementId;
    }

    /**
     * Wrapper over getLoadOptionsData for the handler map; the returned JSONObject is the same
     * instance the options hold.
     */
    public static JSONObject getLoadOptionsDataCopy(UnityAdsLoadOptions unityAdsLoadOptions) {
        decodeCounter = (sdkVersionCounter + 75) % 128;
        JSONObject loadOptionsData = getLoadOptionsData(unityAdsLoadOptions);
        int i = decodeCounter + 79;
        sdkVersionCounter = i % 128;
        if (i % 2 == 0) {
            int i2 = 53 / 0;
        }
        return loadOptionsData;
    }

    /**
     * Registers the listener through UnityAds.addListener; addListenerSafe is the entry the
     * handler map calls.
     */
    public static void addListener(IUnityAdsListener iUnityAdsListener) {
        sdkVersionCounter = (decodeCounter + 119) % 128;
        UnityAds.addListener(iUnityAdsListener);
        decodeCounter = (sdkVersionCounter + 107) % 128;
    }

    /**
     * Wrapper over setBannerListener used by the two-argument handler entry; both arguments are
     * passed through in the same order.
     */
    public static void setBannerListenerSafe(BannerView bannerView, BannerView.IListener iListener) {
        decodeCounter = (sdkVersionCounter + 31) % 128;
        setBannerListener(bannerView, iListener);
        int i = sdkVersionCounter + 17;
        decodeCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
    }

    // Decodes an embedded string from the shared char table.
    private static String decode(char key, int offset, int length) {
        // The loop index lives in the shared StringDecodeState.index rather than a local, so the
        // whole loop runs under StringDecodeState.lock. Without the lock, two threads decoding at
        // once would advance each other's index and mix their output.
        synchronized (StringDecodeState.lock) {
            // The result has exactly length chars. A length of zero skips the loop and returns an
            // empty string.
            char[] chars = new char[length];
            // Reset before each decode because the shared index is left equal to the previous
            // call's length.
            StringDecodeState.index = 0;
            while (true) {
                int index = StringDecodeState.index;
                if (index >= length) {
                    return new String(chars);
                }
                // Each output char XORs the table char at offset plus index with index times
                // decodeKey and with key, then keeps the low 16 bits. Worked case: at index 0 the
                // decodeKey term is zero, so the first char is encodedChars[offset] XOR key; from
                // index 1 on, the key stream changes with position.
                chars[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ key);
                // The index is incremented locally and then written back, so the next pass of the
                // loop reads the updated value from the shared state.
                index++;
                StringDecodeState.index = index;
            }
        }
    }

    /**
     * Casts to WebViewAppWrapper before installing, so only objects built by createWrapper can be
     * passed; anything else throws ClassCastException before WebViewApp.setCurrentApp is reached.
     */
    public static void setCurrentApp(Object obj) {
        sdkVersionCounter = (decodeCounter + 31) % 128;
        WebViewApp.setCurrentApp((WebViewAppWrapper) obj);
        int i = decodeCounter + 27;
        sdkVersionCounter = i % 128;
        if (i % 2 == 0) {
            int i2 = 7 / 0;
        }
    }

    /**
     * Wrapper over getAdPlacementId for the handler map; the placement ID from the AdObject comes
     * back unchanged.
     */
    public static String getAdPlacementIdCopy(AdObject adObject) {
        int i = sdkVersionCounter + 25;
        decodeCounter = i % 128;
        if (i % 2 != 0) {
            getAdPlacementId(adObject);
            throw null;
        }
        String adPlacementId = getAdPlacementId(adObject);
        sdkVersionCounter = (decodeCounter + 11) % 128;
        return adPlacementId;
    }

    /**
     * Wrapper over getBannerPlacementId for the handler map; the value is passed through
     * untouched.
     */
    public static String getBannerPlacementIdCopy(BannerView bannerView) {
        decodeCounter = (sdkVersionCounter + 97) % 128;
        String bannerPlacementId = getBannerPlacementId(bannerView);
        sdkVersionCounter = (decodeCounter + 65) % 128;
        return bannerPlacementId;
    }

    /**
     * Wrapper over getStringTagsMap for the handler map; the map it returns is the one the
     * DiagnosticEvent provides.
     */
    public static Map getStringTagsMapCopy(DiagnosticEventRequestOuterClass.DiagnosticEvent diagnosticEvent) {
        int i = sdkVersionCounter + 35;
        decodeCounter = i % 128;
        if (i % 2 != 0) {
            getStringTagsMap(diagnosticEvent);
            throw null;
        }
        return getStringTagsMap(diagnosticEvent);
    }

    /**
     * Wrapper over addListener for the handler map. The parity is computed before the call, so the
     * listener is already registered when the check runs.
     */
    public static void addListenerSafe(IUnityAdsListener iUnityAdsListener) {
        int i = sdkVersionCounter + 59;
        decodeCounter = i % 128;
        int i2 = i % 2;
        addListener(iUnityAdsListener);
        if (i2 != 0) {
            throw null;
        }
        sdkVersionCounter = (decodeCounter + 77) % 128;
    }

    /**
     * Builds a WebViewAppWrapper around the given WebViewApp and the invocation callback. Because
     * the wrapper is an inner class, it is bound to this adapter instance. obj must be a
     * WebViewApp or the cast throws ClassCastException.
     */
    public final Object createWrapper(Object obj, ListEventCallback listEventCallback) {
        WebViewAppWrapper webViewAppWrapper = new WebViewAppWrapper((WebViewApp) obj, listEventCallback);
        int i = decodeCounter + 67;
        sdkVersionCounter = i % 128;
        if (i % 2 == 0) {
            int i2 = 66 / 0;
        }
        return webViewAppWrapper;
    }

    /**
     * Maps a requested name to one of the Unity Ads, banner, webview or protobuf classes. The hash
     * code picks the case, equals against a decoded slice confirms it, and unknown names, or hash
     * matches with different text, return null.
     */
    @Override
    public final Class resolveClass(String name) {
        // A null name throws NullPointerException at hashCode.
        switch (name.hashCode()) {
            case -2043984616:
                {
                    char key = (char) View.getDefaultSize(0, 0);
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (name.equals(decode(key, (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 361,
                            25 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)).intern())) {
                        return BannerWebPlayerContainer.class;
                    }
                    return null;
                }
            case -2015334886:
                if (name.equals(decode((char) (3428 - View.resolveSize(0, 0)), 745 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        8 - (ViewConfiguration.getScrollBarSize() >> 8)).intern())) {
                    int i = sdkVersionCounter + 51;
                    decodeCounter = i % 128;
                    if (i % 2 != 0) {
                        return null;
                    }
                    return AdFormat.class;
                }
                return null;
            case -1797664962:
                if (name.equals(decode((char) (34259 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)),
                        (ViewConfiguration.getTouchSlop() >> 8) + 140, (android.os.Process.myPid() >> 22) + 17).intern())) {
                    return UnityMonetization.class;
                }
                return null;
            case -1769924254:
                {
                    char key = (char) Color.argb(0, 0, 0, 0);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    if (name.equals(decode(key, 668 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                            8 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern())) {
                        return AdObject.class;
                    }
                    return null;
                }
            // The fully qualified name selects com.unity3d.services.banners.view.BannerView, a
            // different class from the imported com.unity3d.services.banners.BannerView returned
            // after the switch.
            case -1719935914:
                if (name.equals(decode((char) (42135 - (android.os.Process.getThreadPriority(0) + 20 >> 6)),
                        AndroidCharacter.getMirror('0') + 489, Gravity.getAbsoluteGravity(0, 0) + 13).intern())) {
                    return com.unity3d.services.banners.view.BannerView.class;
                }
                return null;
            case -1673897431:
                if (name.equals(decode((char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 62451),
                        386 - KeyEvent.normalizeMetaState(0), 15 - ExpandableListView.getPackedPositionGroup(0L))
                        .intern())) {
                    sdkVersionCounter = (decodeCounter + 63) % 128;
                    return BannerErrorCode.class;
                }
                return null;
            case -1673719574:
                {
                    char key = (char) (View.MeasureSpec.getMode(0) + 57170);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (name.equals(decode(key, (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 400,
                            14 - TextUtils.indexOf("", '0', 0, 0)).intern())) {
                        return BannerErrorInfo.class;
                    }
                    return null;
                }
            case -1627944928:
                {
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (name.equals(decode((char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 38743),
                            (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 292,
                            Color.green(0) + 14).intern())) {
                        return BannerListener.class;
                    }
                    return null;
                }
            case -1543737546:
                if (name.equals(decode((char) (TextUtils.getOffsetBefore("", 0) + 16955),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 1, View.resolveSizeAndState(0, 0, 0) + 16).intern())) {
                    return UnityAds.class;
                }
                return null;
            case -1347165098:
                if (name.equals(decode((char) (View.MeasureSpec.getMode(0) + 49742), TextUtils.indexOf("", '0', 0) + 94,
                        MotionEvent.axisFromString("") + 13).intern())) {
                    return WebViewAppWrapper.class;
                }
                return null;
            case -1258512514:
                if (name.equals(decode((char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 55140),
                        753 - TextUtils.indexOf("", ""), KeyEvent.keyCodeFromString("") + 16).intern())) {
                    return ClientProperties.class;
                }
                return null;
            case -1251710408:
                {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    float scrollFriction1 = ViewConfiguration.getScrollFriction();
                    if (name.equals(decode((char) (62809 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                            (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 549,
                            (scrollFriction1 > 0.0F ? 1 : scrollFriction1 == 0.0F ? 0 : -1) + 43).intern())) {
                        int i = decodeCounter + 101;
                        sdkVersionCounter = i % 128;
                        if (i % 2 == 0) {
                            return AdObject.class;
                        }
                        return com.unity3d.services.banners.view.BannerView.class;
                    }
                    return null;
                }
            case -858834302:
                {
                    float maxVolume = AudioTrack.getMaxVolume();
                    char key = (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1);
                    int offset = TextUtils.indexOf("", '0', 0, 0) + 247;
                    float complexToFloat = TypedValue.complexToFloat(0);
                    if (name.equals(decode(key, offset, 15 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)).intern())) {
                        return UnityBannerSize.class;
                    }
                    return null;
                }
            case -800280637:
                {
                    char key = (char) TextUtils.getOffsetAfter("", 0);
                    float complexToFloat = TypedValue.complexToFloat(0);
                    float complexToFloat1 = TypedValue.complexToFloat(0);
                    if (name.equals(decode(key, (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 306,
                            26 - (complexToFloat1 > 0.0F ? 1 : complexToFloat1 == 0.0F ? 0 : -1)).intern())) {
                        return BannersModuleConfiguration.class;
                    }
                    return null;
                }
            case -618035586:
                {
                    char key = (char) (23441 - ExpandableListView.getPackedPositionChild(0L));
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (name.equals(decode(key, (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 190,
                            TextUtils.indexOf("", '0', 0) + 16).intern())) {
                        return WebView.class;
                    }
                    return null;
                }
            case -598903877:
                if (name.equals(decode((char) (12707 - TextUtils.getCapsMode("", 0, 0)),
                        157 - View.combineMeasuredStates(0, 0), 21 - (ViewConfiguration.getTapTimeout() >> 16)).intern())) {
                    return ShowAdListenerAdapter.class;
                }
                return null;
            case -553681069:
                {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    char key = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1);
                    int offset = TextUtils.lastIndexOf("", '0') + 676;
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (name.equals(decode(key, offset,
                            33 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)).intern())) {
                        int i = decodeCounter + 75;
                        sdkVersionCounter = i % 128;
                        if (i % 2 == 0) {
                            return null;
                        }
                        return AndroidFullscreenWebViewAdPlayer.class;
                    }
                    return null;
                }
            case -327500225:
                if (name.equals(decode((char) (30497 - TextUtils.indexOf("", "", 0, 0)), 120 - KeyEvent.getDeadChar(0, 0),
                        20 - (KeyEvent.getMaxKeyCode() >> 16)).intern())) {
                    return WebViewEventCategory.class;
                }
                return null;
            case -324825325:
                {
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (name.equals(decode((char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 19302),
                            View.MeasureSpec.getMode(0) + 769, 15 - (ViewConfiguration.getWindowTouchSlop() >> 8))
                            .intern())) {
                        return DiagnosticEventRequestOuterClass.DiagnosticEvent.class;
                    }
                    return null;
                }
            case -324012869:
                {
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (name.equals(decode((char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
                            - 1), (ViewConfiguration.getWindowTouchSlop() >> 8) + 204,
                            10 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern())) {
                        return WebRequest.class;
                    }
                    return null;
                }
            case -262912338:
                if (name.equals(decode((char) View.combineMeasuredStates(0, 0),
                        (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 281,
                        11 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)).intern())) {
                    sdkVersionCounter = (decodeCounter + 61) % 128;
                    return BannerEvent.class;
                }
                return null;
            case -249507173:
                if (name.equals(decode((char) (53316 - ExpandableListView.getPackedPositionChild(0L)),
                        618 - (ViewConfiguration.getTouchSlop() >> 8), 49 - TextUtils.getOffsetAfter("", 0)).intern())) {
                    // This name and the one in the 67119908 case have different hashes, but both
                    // resolve to FullScreenWebViewDisplay.
                    return FullScreenWebViewDisplay.class;
                }
                return null;
            case -133620343:
                if (name.equals(decode((char) View.resolveSizeAndState(0, 0, 0),
                        (android.os.Process.getThreadPriority(0) + 20 >> 6) + 178,
                        11 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern())) {
                    return CustomEvent.class;
                }
                return null;
            case -30759555:
                {
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (name.equals(decode((char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                            TextUtils.lastIndexOf("", '0') + 18, 25 - Color.blue(0)).intern())) {
                        return IUnityAdsListener.class;
                    }
                    return null;
                }
            case 29694293:
                {
                    float length = PointF.length(0.0F, 0.0F);
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (name.equals(decode((char) (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                            (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 784,
                            Drawable.resolveOpacity(0, 0) + 21).intern())) {
                        return IUnityAdsShowListener.class;
                    }
                    return null;
                }
            case 67119908:
                if (name.equals(decode((char) Color.argb(0, 0, 0, 0), 594 - Color.alpha(0),
                        TextUtils.indexOf("", "", 0, 0) + 24).intern())) {
                    return FullScreenWebViewDisplay.class;
                }
                return null;
            case 252148886:
                {
                    char key = (char) (4933 - (ViewConfiguration.getLongPressTimeout() >> 16));
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    if (name.equals(decode(key, (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 213,
                            14 - TextUtils.indexOf("", "")).intern())) {
                        return AdUnitActivity.class;
                    }
                    return null;
                }
            case 539301490:
                if (name.equals(decode((char) (ViewConfiguration.getTouchSlop() >> 8), 726 - Color.green(0),
                        (ViewConfiguration.getKeyRepeatDelay() >> 16) + 19).intern())) {
                    sdkVersionCounter = (decodeCounter + 27) % 128;
                    return UnityAdsBaseOptions.class;
                }
                return null;
            case 626721475:
                if (name.equals(decode((char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 53432),
                        (ViewConfiguration.getTouchSlop() >> 8) + 75, KeyEvent.getDeadChar(0, 0) + 18).intern())) {
                    return WebViewApp.class;
                }
                return null;
            case 692588017:
                {
                    char key = (char) (26795 - (ViewConfiguration.getFadingEdgeLength() >> 16));
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (name.equals(decode(key, (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 465,
                            View.resolveSize(0, 0) + 15).intern())) {
                        sdkVersionCounter = (decodeCounter + 91) % 128;
                        return BannerViewCache.class;
                    }
                    return null;
                }
            case 819533772:
                if (name.equals(decode((char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                        480 - (ViewConfiguration.getTapTimeout() >> 16), TextUtils.getTrimmedLength("") + 20).intern())) {
                    return IUnityBannerListener.class;
                }
                return null;
            case 961427118:
                if (name.equals(decode((char) (TextUtils.indexOf("", '0', 0) + 16283), Color.blue(0) + 271,
                        10 - TextUtils.getOffsetAfter("", 0)).intern())) {
                    return BannerHide.class;
                }
                return null;
            case 961754217:
                {
                    char key = (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 42434);
                    long uptimeMillis = SystemClock.uptimeMillis();
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (name.equals(decode(key, 262 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                            (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 10).intern())) {
                        return BannerShow.class;
                    }
                    return null;
                }
            // A match here, like the 1067215379 case below, breaks out of the switch to the
            // BannerView return at the end.
            case 961844241:
                if (name.equals(decode((char) (-1 - MotionEvent.axisFromString("")), 416 - Color.argb(0, 0, 0, 0),
                        10 - Color.red(0)).intern())) {
                    break;
                }
                return null;
            case 1067215379:
                if (name.equals(decode((char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                        (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 426, TextUtils.indexOf("", "", 0) + 39)
                        .intern())) {
                    break;
                }
                return null;
            case 1246120607:
                {
                    char key = (char) (TextUtils.indexOf("", '0', 0) + 1);
                    float minVolume = AudioTrack.getMinVolume();
                    if (name.equals(decode(key, 105 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), Color.red(0) + 15)
                            .intern())) {
                        decodeCounter = (sdkVersionCounter + 81) % 128;
                        return WebRequestEvent.class;
                    }
                    return null;
                }
            case 1326268204:
                {
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    char key = (char) (1 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1));
                    int offset = Gravity.getAbsoluteGravity(0, 0) + 500;
                    float length = PointF.length(0.0F, 0.0F);
                    if (name.equals(decode(key, offset, 19 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern())) {
                        return BannerView.IListener.class;
                    }
                    return null;
                }
            case 1374920114:
                {
                    char key = (char) (Gravity.getAbsoluteGravity(0, 0) + 26070);
                    float minVolume = AudioTrack.getMinVolume();
                    if (name.equals(decode(key, (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 234,
                            12 - (ViewConfiguration.getEdgeSlop() >> 16)).intern())) {
                        return UnityBanners.class;
                    }
                    return null;
                }
            case 1407526303:
                if (name.equals(decode((char) (-16726686 - Color.rgb(0, 0, 0)),
                        332 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                        (ViewConfiguration.getFadingEdgeLength() >> 16) + 16).intern())) {
                    sdkVersionCounter = (decodeCounter + 103) % 128;
                    return BannerProperties.class;
                }
                return null;
            case 1646468069:
                if (name.equals(decode((char) (ViewConfiguration.getFadingEdgeLength() >> 16),
                        (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 519, 18 - Color.red(0)).intern())) {
                    return BannerView.Listener.class;
                }
                return null;
            case 1658279126:
                if (name.equals(decode((char) (AndroidCharacter.getMirror('0') - 48),
                        42 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                        (ViewConfiguration.getKeyRepeatDelay() >> 16) + 33).intern())) {
                    return IUnityAdsExtendedListener.class;
                }
                return null;
            case 1982491468:
                {
                    char key = (char) ExpandableListView.getPackedPositionGroup(0L);
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (name.equals(decode(key, (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 228,
                            View.resolveSize(0, 0) + 6).intern())) {
                        return Banner.class;
                    }
                    return null;
                }
            case 2020034237:
                if (name.equals(decode((char) (65122 - TextUtils.getTrimmedLength("")),
                        ExpandableListView.getPackedPositionChild(0L) + 708, 19 - TextUtils.getOffsetBefore("", 0))
                        .intern())) {
                    return UnityAdsLoadOptions.class;
                }
                return null;
            case 2068667541:
                {
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (name.equals(decode((char) (1
                            - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)),
                            348 - TextUtils.indexOf("", "", 0, 0), (ViewConfiguration.getEdgeSlop() >> 16) + 14)
                            .intern())) {
                        sdkVersionCounter = (decodeCounter + 35) % 128;
                        return BannerPosition.class;
                    }
                    return null;
                }
            default:
                return null;
        }
        // Reached only from the two cases that break. It returns the imported
        // com.unity3d.services.banners.BannerView, not the view-package class.
        return BannerView.class;
    }

    /**
     * Builds a new HashMap on every call, mapping 21 decoded names to Callback2 handlers. Each
     * handler unpacks its List arguments by position and casts them, so a caller must supply the
     * expected types in order, or a ClassCastException or IndexOutOfBoundsException is thrown. If
     * two decoded keys were equal, the later put would replace the earlier handler.
     */
    @Override
    public final Map createHandlers() {
        Map hashMap = new HashMap<>();
        hashMap.put(decode((char) (ViewConfiguration.getTapTimeout() >> 16), 804 - android.os.Process.getGidForName(""),
                -16777196 - Color.rgb(0, 0, 0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Ignores both the argument list and the callback and returns the current
                // WebViewApp.
                return AdConfig2.getCurrentWebViewApp();
            }
        });
        // Captured so the anonymous handler below can call the instance method createWrapper; the
        // wrapper it creates is then bound to this adapter.
        AdConfig2 self = this;
        float scrollFriction = ViewConfiguration.getScrollFriction();
        hashMap.put(decode((char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                824 - TextUtils.lastIndexOf("", '0'), 18 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern(),
                new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Takes the WebViewApp from position 0 and the invocation callback. The returned
                // wrapper is what the handler that calls setCurrentApp expects, so a caller must
                // create the wrapper here first and then pass it to that handler.
                return self.createWrapper(list.get(0), callback);
            }
        });
        hashMap.put(decode((char) (2036 - (ViewConfiguration.getEdgeSlop() >> 16)),
                (ViewConfiguration.getPressedStateDuration() >> 16) + 843, 20 - TextUtils.getOffsetBefore("", 0))
                .intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Returns null because setCurrentApp has no result. The argument at position 0
                // must be a WebViewAppWrapper or the cast inside setCurrentApp throws.
                AdConfig2.setCurrentApp(list.get(0));
                return null;
            }
        });
        hashMap.put(decode((char) (32825 - (android.os.Process.myPid() >> 22)),
                (ViewConfiguration.getJumpTapTimeout() >> 16) + 863, 9 - View.resolveSizeAndState(0, 0, 0)).intern(),
                new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Reads the game ID through getClientGameId, which goes straight to
                // ClientProperties; the argument list is not used.
                return AdConfig2.getClientGameId();
            }
        });
        char key = (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 58139);
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        hashMap.put(decode(key, (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 872,
                TextUtils.getOffsetBefore("", 0) + 19).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Returns the UnityAds listener through getCurrentListener; no arguments are read.
                return AdConfig2.getCurrentListener();
            }
        });
        hashMap.put(decode((char) TextUtils.getTrimmedLength(""), Color.green(0) + 891,
                19 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // The cast passes a null element through, so a null listener reaches
                // UnityAds.setListener unchanged.
                AdConfig2.assignListener((IUnityAdsListener) list.get(0));
                return null;
            }
        });
        float complexToFloat = TypedValue.complexToFloat(0);
        hashMap.put(decode((char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                TextUtils.indexOf("", '0') + 911, TextUtils.indexOf("", "", 0, 0) + 19).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Registers the listener at position 0 through addListenerSafe and returns null.
                AdConfig2.addListenerSafe((IUnityAdsListener) list.get(0));
                return null;
            }
        });
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        hashMap.put(decode((char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                View.MeasureSpec.getMode(0) + 929, 21 - TextUtils.indexOf("", '0')).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Removes the listener at position 0 through unregisterListener and returns null.
                AdConfig2.unregisterListener((IUnityAdsListener) list.get(0));
                return null;
            }
        });
        hashMap.put(decode((char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 46318), 951 - Color.green(0),
                23 - Color.green(0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Expects a String name at position 0 and returns a WebViewEventCategory, or null
                // for an unrecognized name.
                return AdConfig2.parseEventCategory((String) list.get(0));
            }
        });
        char key2 = (char) (42390 - TextUtils.indexOf("", '0', 0, 0));
        int offset = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 974;
        float maxVolume = AudioTrack.getMaxVolume();
        hashMap.put(decode(key2, offset, 19 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Expects a String at position 0 and returns COMPLETE, FAILED or null, as
                // parseRequestEvent decides.
                return AdConfig2.parseRequestEvent((String) list.get(0));
            }
        });
        float length = PointF.length(0.0F, 0.0F);
        hashMap.put(decode((char) ((length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 59327), 992 - KeyEvent.getDeadChar(0, 0),
                ExpandableListView.getPackedPositionChild(0L) + 15).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Position 0 must be the imported banners.BannerView; the placement ID is read
                // through getBannerPlacementIdCopy.
                return AdConfig2.getBannerPlacementIdCopy((BannerView) list.get(0));
            }
        });
        long elapsedRealtime = SystemClock.elapsedRealtime();
        hashMap.put(decode((char) (1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                (ViewConfiguration.getTouchSlop() >> 8) + 1006, 17 - KeyEvent.normalizeMetaState(0)).intern(),
                new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Returns the banner view's current listener, which the caller can keep and later
                // set again through the next handler.
                return AdConfig2.getBannerListenerCopy((BannerView) list.get(0));
            }
        });
        hashMap.put(decode((char) ExpandableListView.getPackedPositionGroup(0L),
                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1023, Color.green(0) + 17).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // The only handler that reads two arguments: the banner view at position 0 and the
                // listener at position 1. A list shorter than two throws
                // IndexOutOfBoundsException.
                AdConfig2.setBannerListenerSafe((BannerView) list.get(0), (BannerView.IListener) list.get(1));
                return null;
            }
        });
        long uptimeMillis = SystemClock.uptimeMillis();
        hashMap.put(decode((char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1),
                KeyEvent.keyCodeFromString("") + 1040, (ViewConfiguration.getTouchSlop() >> 8) + 16).intern(),
                new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Returns the opportunity ID ByteString of the AdObject at position 0.
                return AdConfig2.getOpportunityIdCopy((AdObject) list.get(0));
            }
        });
        hashMap.put(decode((char) (-16764335 - Color.rgb(0, 0, 0)), Color.blue(0) + 1056,
                (ViewConfiguration.getScrollDefaultDelay() >> 16) + 26).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Returns the placement ID of the AdObject at position 0.
                return AdConfig2.getAdPlacementIdCopy((AdObject) list.get(0));
            }
        });
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        hashMap.put(decode((char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1),
                ImageFormat.getBitsPerPixel(0) + 1083, 13 - TextUtils.indexOf("", '0', 0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Returns the UnityAdsLoadOptions of the AdObject at position 0, which can then be
                // passed to the load-options-data handler.
                return AdConfig2.getLoadOptionsFromAd((AdObject) list.get(0));
            }
        });
        hashMap.put(decode((char) (TextUtils.getCapsMode("", 0, 0) + 57492),
                (ViewConfiguration.getPressedStateDuration() >> 16) + 1096,
                (ViewConfiguration.getPressedStateDuration() >> 16) + 7).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Position 0 must already be UnityAdsLoadOptions, for example the result of the
                // previous handler, not an AdObject.
                return AdConfig2.getLoadOptionsDataCopy((UnityAdsLoadOptions) list.get(0));
            }
        });
        char key3 = (char) ExpandableListView.getPackedPositionGroup(0L);
        long uptimeMillis1 = SystemClock.uptimeMillis();
        hashMap.put(decode(key3, (uptimeMillis1 < 0L ? -1 : uptimeMillis1 == 0L ? 0 : 1) + 1102,
                (ViewConfiguration.getFadingEdgeLength() >> 16) + 29).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Returns the game ID through getGameId and fetchGameId; no arguments are read.
                return AdConfig2.getGameId();
            }
        });
        long elapsedRealtime1 = SystemClock.elapsedRealtime();
        hashMap.put(decode((char) ((elapsedRealtime1 < 0L ? -1 : elapsedRealtime1 == 0L ? 0 : 1) - 1), Color.alpha(0) + 1132,
                33 - (KeyEvent.getMaxKeyCode() >> 16)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Position 0 must be a protobuf DiagnosticEvent; its placement ID is returned.
                return AdConfig2.getDiagnosticPlacementIdCopy((DiagnosticEventRequestOuterClass.DiagnosticEvent) list.get(0));
            }
        });
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        long elapsedCpuTime1 = android.os.Process.getElapsedCpuTime();
        hashMap.put(decode((char) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                1164 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                14 - (elapsedCpuTime1 < 0L ? -1 : elapsedCpuTime1 == 0L ? 0 : 1)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Returns the string tags map of the DiagnosticEvent at position 0.
                return AdConfig2.getStringTagsMapCopy((DiagnosticEventRequestOuterClass.DiagnosticEvent) list.get(0));
            }
        });
        char key4 = (char) (android.os.Process.getThreadPriority(0) + 20 >> 6);
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        hashMap.put(decode(key4, (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 1177,
                View.resolveSizeAndState(0, 0, 0) + 16).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback callback) {
                // Returns a new byte array holding the tracking token of the AdObject at position
                // 0.
                return AdConfig2.getTrackingTokenCopy((AdObject) list.get(0));
            }
        });
        int i = decodeCounter + 63;
        sdkVersionCounter = i % 128;
        if (i % 2 == 0) {
            int i2 = 24 / 0;
        }
        // The map is new on each call, so a caller can change it without affecting other callers.
        return hashMap;
    }

    /**
     * Reports the Unity Ads version cut at a decoded separator. String.split treats the separator
     * as a regular expression, and the returned element holds the text before its first match, or
     * the whole version when there is no match. A null version returns null.
     */
    @Override
    public final String getVersion() {
        sdkVersionCounter = (decodeCounter + 79) % 128;
        // Read once; the null check below guards the split, which would otherwise throw
        // NullPointerException.
        String version = UnityAds.getVersion();
        if (version != null) {
            int i = decodeCounter + 61;
            sdkVersionCounter = i % 128;
            if (i % 2 == 0) {
                return version.split(decode((char) (64861 >> (ViewConfiguration.getMinimumFlingVelocity() >> 13)),
                        ViewConfiguration.getDoubleTapTimeout() << 48, 0 - Color.green(1)).intern())[1];
            }
            return version.split(decode((char) (64861 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
                    ViewConfiguration.getDoubleTapTimeout() >> 16, 1 - Color.green(0)).intern())[0];
        }
        int i = sdkVersionCounter + 53;
        decodeCounter = i % 128;
        if (i % 2 != 0) {
            int i2 = 1 / 0;
        }
        return null;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable escape without a throws clause. Callers
        // write throw sneakyThrow(...) so the compiler treats the catch block as ending there.
        throw (T) thrown;
    }

    /**
     * Reduced adapter: resolves four names to two classes, registers no handlers, and reports the
     * version the same way as the outer class. Its strings come from its own table through a
     * reverse-order decode, and its counters are separate from the outer ones.
     */
    public static final class MinimalAdapter extends BaseAdapter2 {
        /**
         * Subtracted from every table char that decode reads, after the input value has picked the
         * index.
         */
        public static int charOffset = 196;
        /**
         * Together with decodeFromBytes, selects which input form decode reads. Both start true,
         * so the byte form wins until decodeFromBytes is cleared.
         */
        public static boolean decodeFromChars = true;
        public static boolean decodeFromBytes = true;
        public static int decodeCounter;
        public static int sdkVersionCounter = 1;
        /**
         * Lookup table indexed by the input values adjusted by offset; every adjusted index must
         * fall inside it.
         */
        public static char[] table = {};

        public MinimalAdapter(String name) {
            super(name);
        }

        // Decodes a string from whichever source form is enabled, reading it back to front.
        private static String decode(String charData, int offset, int[] intData, String byteData) {
            // Any Throwable raised inside, including a bad index or charset, is caught at the end
            // and rethrown unchecked.
            try {
                byte[] bytes = (byte[]) (byteData != null ? byteData.getBytes("") : byteData);
                char[] chars = (char[]) (charData != null ? charData.toCharArray() : charData);
                String decoded;
                // The index and length live in the shared CharDecodeState, so each decode runs
                // under its lock to keep concurrent calls from advancing each other's position.
                synchronized (CharDecodeState.lock) {
                    // The table and shift are read once under the lock, so one decode uses a
                    // consistent pair even if the statics change afterwards.
                    char[] source = table;
                    int shift = charOffset;
                    // Checked first: while decodeFromBytes is true, the char and int inputs are
                    // ignored, and the char input may then be null.
                    if (decodeFromBytes) {
                        char[] result = new char[CharDecodeState.length = bytes.length];
                        CharDecodeState.index = 0;
                        while (CharDecodeState.index < CharDecodeState.length) {
                            int position = CharDecodeState.index;
                            int last = CharDecodeState.length - 1;
                            int current = CharDecodeState.index;
                            // Output position i reads input position length-1-i, so the text comes
                            // out reversed. With three input bytes, result[0] uses bytes[2] and
                            // result[2] uses bytes[0]. Here the input value plus offset picks the
                            // table entry, and charOffset is subtracted from it.
                            result[position] = (char) (source[bytes[last - current] + offset] - shift);
                            CharDecodeState.index = current + 1;
                        }
                        return new String(result);
                    }
                    if (decodeFromChars) {
                        char[] result = new char[CharDecodeState.length = chars.length];
                        CharDecodeState.index = 0;
                        while (CharDecodeState.index < CharDecodeState.length) {
                            int position = CharDecodeState.index;
                            int last = CharDecodeState.length - 1;
                            int current = CharDecodeState.index;
                            // The char path subtracts offset from the input value, where the byte
                            // path adds it.
                            result[position] = (char) (source[chars[last - current] - offset] - shift);
                            CharDecodeState.index = current + 1;
                        }
                        return new String(result);
                    }
                    // Used only when both flags are false; intData must then be non-null, or
                    // reading its length throws.
                    char[] result = new char[CharDecodeState.length = intData.length];
                    CharDecodeState.index = 0;
                    while (CharDecodeState.index < CharDecodeState.length) {
                        int position = CharDecodeState.index;
                        int last = CharDecodeState.length - 1;
                        int current = CharDecodeState.index;
                        result[position] = (char) (source[intData[last - current] - offset] - shift);
                        CharDecodeState.index = current + 1;
                    }
                    decoded = new String(result);
                }
                return decoded;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Resolves four names. Match codes 0 and 1 return AdUnitActivity, 2 and 3 return
         * BannerView, and any other value, including -1 and 4, returns null.
         */
        @Override
        public final Class resolveClass(String name) {
            decodeCounter = (sdkVersionCounter + 75) % 128;
            int hashCode = name.hashCode();
            int match = 0;
            // These hashes equal the AdUnitActivity case and the two BannerView break cases of the
            // outer resolveClass, plus one more.
            switch (hashCode) {
                case 252148886:
                    if (name.equals(decode(null, View.combineMeasuredStates(0, 0) + 127, null,
                            "")
                            .intern())) {
                        break;
                    }
                    match = -1;
                    break;
                case 961844241:
                    if (name.equals(decode(null, (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 127, null,
                            "").intern())) {
                        int i = sdkVersionCounter + 113;
                        decodeCounter = i % 128;
                        if (i % 2 != 0) {
                            match = 3;
                            break;
                        }
                        match = 2;
                        break;
                    }
                    match = -1;
                    break;
                case 1067215379:
                    if (name.equals(decode(null, ImageFormat.getBitsPerPixel(0) + 128, null,
                            "")
                            .intern())) {
                        int i = decodeCounter + 13;
                        sdkVersionCounter = i % 128;
                        if (i % 2 == 0) {
                            match = 4;
                            break;
                        }
                        match = 3;
                        break;
                    }
                    match = -1;
                    break;
                case 1531208100:
                    if (name.equals(decode(null, 127 - Gravity.getAbsoluteGravity(0, 0), null,
                            "")
                            .intern())) {
                        match = 1;
                        break;
                    }
                    match = -1;
                    break;
                default:
                    match = -1;
                    break;
            }
            // Worked case: a name with hash 1531208100 that matches sets match to 1 and returns
            // AdUnitActivity. Hash 252148886 with a match leaves match at 0, which also gives
            // AdUnitActivity.
            if (match != 0 && match != 1) {
                if (match != 2 && match != 3) {
                    return null;
                }
                return BannerView.class;
            }
            return AdUnitActivity.class;
        }

        @Override
        public final Map createHandlers() {
            // No handlers are registered, so a caller looking up any name in this map gets null.
            HashMap hashMap = new HashMap<>();
            int i = sdkVersionCounter + 17;
            decodeCounter = i % 128;
            if (i % 2 != 0) {
                throw null;
            }
            return hashMap;
        }

        /**
         * Same contract as the outer getVersion: split on a decoded separator, take element 0, or
         * return null when UnityAds reports no version.
         */
        @Override
        public final String getVersion() {
            decodeCounter = (sdkVersionCounter + 109) % 128;
            String version = UnityAds.getVersion();
            if (version != null) {
                decodeCounter = (sdkVersionCounter + 25) % 128;
                return version.split(decode(null, 127 - (ViewConfiguration.getDoubleTapTimeout() >> 16), null, "")
                        .intern())[0];
            }
            return null;
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Stands in for a WebViewApp. It extends WebViewApp so it can be installed where one is
     * expected, keeps the original app and the creation callback, and implements ProxyMarker.
     * Because it is a non-static inner class, an AdConfig2 instance is needed to build it, which
     * createWrapper supplies.
     */
    public class WebViewAppWrapper extends WebViewApp implements ProxyMarker {
        /**
         * Counters private to the wrapper class, separate from those of AdConfig2 and
         * MinimalAdapter.
         */
        public static int decodeCounter;
        public static int sdkVersionCounter = 1;
        public static int[] table = {};
        public static long tableKey = -1106363172870670274L;
        /**
         * Holds the adapter that created this wrapper, the same object the inner-class reference
         * already points to.
         */
        public AdConfig2 outer;
        public WebViewApp wrappedApp;
        public ListEventCallback callContext;

        public WebViewAppWrapper(WebViewApp webViewApp, ListEventCallback listEventCallback) {
            // Runs WebViewApp's no-argument constructor, so the wrapper is a full WebViewApp
            // object in its own right, separate from wrappedApp.
            super();
            this.outer = AdConfig2.this;
            this.wrappedApp = webViewApp;
            this.callContext = listEventCallback;
        }

        /**
         * Returns the WebViewApp passed at construction; getApp goes through this method.
         */
        public final WebViewApp getWrappedApp() {
            int i = decodeCounter + 117;
            sdkVersionCounter = i % 128;
            if (i % 2 == 0) {
                throw null;
            }
            return this.wrappedApp;
        }

        /**
         * Overrides getApp to return the wrapped original WebViewApp instead of anything held by
         * the wrapper's own base state.
         */
        @Override
        public final Object getApp() {
            int i = decodeCounter + 25;
            sdkVersionCounter = i % 128;
            if (i % 2 == 0) {
                getWrappedApp();
                throw null;
            }
            WebViewApp wrappedApp = getWrappedApp();
            decodeCounter = (sdkVersionCounter + 31) % 128;
            return wrappedApp;
        }
    }
}
