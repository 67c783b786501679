/*
 * Exposes fields, getters and listener setters of the ad SDK's objects (ad responses, presenters,
 * interstitials, banner views and parsed VAST data) to a generic bridge built on BaseAdapter2, so
 * callers reach SDK classes and operations by name instead of by direct reference. resolveClass
 * turns a name into an SDK Class by switching on its hash code and then confirming with equals
 * against a string rebuilt by decodeString from the encodedChars table, which the static
 * initializer fills before any method can run. getHandlers returns a fresh map from decoded names
 * to Callback2 objects; each one casts its positional arguments and calls an outer static
 * accessor, which calls an inner accessor that reads a getter or public field, or sets a listener.
 * Most methods also rewrite the shared static counters guardA and guardB, and decodeString keeps
 * its loop state under DecodeState.lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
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

import com.smaato.sdk.banner.injections.BannerModuleInterface;
import com.smaato.sdk.banner.model.BannerAdRequest;
import com.smaato.sdk.banner.model.soma.BannerSomaRemoteSource;
import com.smaato.sdk.banner.view.BannerViewDelegate;
import com.smaato.sdk.banner.viewmodel.BannerViewModel;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.ad.AdInteractor;
import com.smaato.sdk.core.ad.AdObject;
import com.smaato.sdk.core.ad.AdPresenter;
import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.ad.BaseAdPresenter;
import com.smaato.sdk.core.ad.InterstitialAdPresenter;
import com.smaato.sdk.core.ad.RewardedAdPresenter;
import com.smaato.sdk.core.api.ApiAdResponse;
import com.smaato.sdk.core.browser.SmaatoSdkBrowserActivity;
import com.smaato.sdk.core.framework.SimpleModuleInterface;
import com.smaato.sdk.core.mvvm.injections.MvvmCommonInterface;
import com.smaato.sdk.core.mvvm.model.AdRequest;
import com.smaato.sdk.core.mvvm.model.AdResponse;
import com.smaato.sdk.core.mvvm.model.AdResponseParser;
import com.smaato.sdk.core.mvvm.model.imagead.ImageAdContentView;
import com.smaato.sdk.core.mvvm.model.imagead.ImageAdResponseParser;
import com.smaato.sdk.core.mvvm.model.soma.SomaAdRequest;
import com.smaato.sdk.core.mvvm.model.soma.SomaRemoteSource;
import com.smaato.sdk.core.mvvm.model.video.VideoResourceCache;
import com.smaato.sdk.core.mvvm.model.video.VideoWrappedInRichMediaAdResponseParser;
import com.smaato.sdk.core.mvvm.view.SmaatoSdkViewDelegate;
import com.smaato.sdk.core.mvvm.viewmodel.SmaatoSdkViewModel;
import com.smaato.sdk.core.ui.AdContentView;
import com.smaato.sdk.core.ui.WatermarkImageButton;
import com.smaato.sdk.core.util.Metadata;
import com.smaato.sdk.core.util.StateMachine;
import com.smaato.sdk.interstitial.AdEvent;
import com.smaato.sdk.interstitial.DiInterstitial;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialAdBase;
import com.smaato.sdk.interstitial.InterstitialBase;
import com.smaato.sdk.interstitial.InterstitialServerAdFormatResolvingFunction;
import com.smaato.sdk.interstitial.ad.InterstitialAdLoaderPlugin;
import com.smaato.sdk.interstitial.framework.InterstitialModuleInterface;
import com.smaato.sdk.interstitial.model.InterstitialAdRequest;
import com.smaato.sdk.interstitial.model.soma.InterstitialSomaRemoteSource;
import com.smaato.sdk.interstitial.view.InterstitialAdActivity;
import com.smaato.sdk.interstitial.view.InterstitialAdBaseDelegate;
import com.smaato.sdk.interstitial.view.InterstitialAdDelegate;
import com.smaato.sdk.interstitial.viewmodel.EventListenerNotifications;
import com.smaato.sdk.interstitial.viewmodel.EventListenerNotificationsInterface;
import com.smaato.sdk.interstitial.viewmodel.InterstitialAdBaseViewModel;
import com.smaato.sdk.interstitial.viewmodel.InterstitialAdViewModel;
import com.smaato.sdk.rewarded.injections.RewardedAdsModuleInterface;
import com.smaato.sdk.rewarded.repository.RetainedAdPresenterRepository;
import com.smaato.sdk.rewarded.view.RewardedAdDelegate;
import com.smaato.sdk.rewarded.viewmodel.RewardedAdEventListenerNotifications;
import com.smaato.sdk.rewarded.viewmodel.RewardedAdViewModel;
import com.smaato.sdk.rewarded.widget.RewardedInterstitialAdActivity;
import com.smaato.sdk.richmedia.ad.RichMediaAdObject;
import com.smaato.sdk.richmedia.widget.RichMediaAdContentView;
import com.smaato.sdk.video.ad.InterstitialVideoAdPresenter;
import com.smaato.sdk.video.ad.RewardedVideoAdPresenter;
import com.smaato.sdk.video.ad.VastParsingResult;
import com.smaato.sdk.video.vast.model.Advertiser;
import com.smaato.sdk.video.vast.model.StaticResource;
import com.smaato.sdk.video.vast.model.VastBeacon;
import com.smaato.sdk.video.vast.model.VastCompanionScenario;
import com.smaato.sdk.video.vast.model.VastMediaFileScenario;
import com.smaato.sdk.video.vast.model.VastScenario;
import com.smaato.sdk.video.vast.model.VastScenarioCreativeData;
import com.smaato.sdk.video.vast.model.VastScenarioResourceData;
import com.smaato.sdk.video.vast.model.VideoClicks;
import com.smaato.sdk.video.vast.player.VastVideoPlayer;
import com.smaato.sdk.video.vast.player.VastVideoPlayerPresenter;
import com.smaato.sdk.video.vast.player.VideoPlayer;
import com.smaato.sdk.video.vast.player.system.SystemMediaPlayer;
import com.smaato.sdk.video.vast.widget.companion.CompanionPresenterImpl;
import com.smaato.sdk.video.vast.widget.element.VastElementPresenter;
import com.smaato.sdk.video.vast.widget.element.VastElementPresenterImpl;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Overrides resolveClass, getHandlers and getSdkVersion from BaseAdapter2; every other member is
 * static, so an instance holds no state of its own beyond what the base class keeps from the
 * constructor string.
 */
public final class SmaatoBridgeRegistry extends BaseAdapter2 {
    /**
     * Shared counter that starts at 0; every write to it is a sum taken modulo 128 of a value
     * already in range, so it stays within 0..127. For example, impressionTrackingUrls with guardB
     * at 1 sets it to (1 + 73) % 128 = 74.
     */
    public static int guardA = 0;
    /**
     * Partner counter that starts at 1 and is written only as a sum with guardA (or a value
     * derived from it) modulo 128, so it also stays within 0..127; its parity, after adding a
     * per-method constant, steers branches in methods such as resolveClass and getSdkVersion.
     */
    public static int guardB = 1;
    /**
     * Table of 3078 chars filled once by the static initializer; decodeString reads slices of it
     * by offset and length, so for every call the offset plus the length must stay at or below
     * 3078 or the read throws ArrayIndexOutOfBoundsException.
     */
    public static char[] encodedChars;
    /**
     * 64-bit value mixed into each decoded char: decodeString multiplies it by the char's index,
     * so index 0 gets no contribution and every later index gets the low 16 bits of index times
     * this value.
     */
    public static long decodeKey;

    static {
        // Runs once when the class is initialized, so the table and key are in place before any
        // static accessor, resolveClass or getHandlers can call decodeString.
        try {
            char[] cArr = new char[3078];
            // ISO-8859-1 turns each char into exactly one byte, and asCharBuffer reads bytes back
            // two at a time in big-endian order, so the byte source must hold at least 6156 bytes
            // for get to fill all 3078 chars; with fewer, get throws BufferUnderflowException,
            // which the catch rethrows.
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(cArr, 0, 3078);
            encodedChars = cArr;
            decodeKey = -239593787757996711L;
        } catch (Throwable th) {
            // sneakyThrow never returns; the throw keyword only lets the compiler see the catch
            // block end here. An Exception escaping a static initializer reaches the caller
            // wrapped in ExceptionInInitializerError by the runtime, while an Error propagates as
            // it is.
            throw sneakyThrow(th);
        }
    }

    /**
     * Passes the name straight to BaseAdapter2; nothing else is initialized per instance.
     */
    public SmaatoBridgeRegistry(String str) {
        super(str);
    }

    /**
     * Inner accessor behind impressionTrackingList: returns AdResponse.getImpressionTrackingUrls()
     * typed as Object, so the bridge can hand the list on without naming its element type. A null
     * adResponse throws NullPointerException. Both counter writes derive from guardB, which is
     * left unchanged: with guardB at 1, guardA becomes 74 and then 98.
     */
    public static Object impressionTrackingUrls(AdResponse adResponse) {
        guardA = (guardB + 73) % 128;
        List<String> impressionTrackingUrls = adResponse.getImpressionTrackingUrls();
        guardA = (guardB + 97) % 128;
        return impressionTrackingUrls;
    }

    /**
     * Outer step of the presenter-listener handler: delegates to setPresenterListener, which calls
     * setListener on the interstitial video presenter. guardB is never written along this path, so
     * guardA ends as (guardB + 21) % 128, for example 22 when guardB is 1.
     */
    public static void attachPresenterListener(InterstitialVideoAdPresenter interstitialVideoAdPresenter, InterstitialAdPresenter.Listener listener) {
        guardA = (guardB + 69) % 128;
        setPresenterListener(interstitialVideoAdPresenter, listener);
        int i10 = guardB + 21;
        guardA = i10 % 128;
        if (i10 % 2 != 0) {
            int length = 36 / 0;
        }
    }

    /**
     * Inner accessor behind responseClickTrackingUrls, returning AdResponse.getClickTrackingUrls()
     * as an Object. Unlike most inner accessors it writes both counters in turn: with guardB at 1,
     * guardA becomes 4, the even sum lets the read proceed, and guardB then becomes (4 + 117) %
     * 128 = 121.
     */
    public static Object clickTrackingUrls(AdResponse adResponse) {
        int i10 = guardB + 3;
        guardA = i10 % 128;
        if (i10 % 2 != 0) {
            adResponse.getClickTrackingUrls();
            throw null;
        }
        List<String> clickTrackingUrls = adResponse.getClickTrackingUrls();
        guardB = (guardA + 117) % 128;
        return clickTrackingUrls;
    }

    /**
     * Inner accessor behind clickThroughBeaconOf: reads the public clickThrough field of
     * VideoClicks directly rather than through a getter, so whatever the object holds, null
     * included, is returned unchanged. With guardA at 0, guardB becomes 115 and guardA becomes
     * (115 + 95) % 128 = 82, an even sum, so the field value is returned.
     */
    public static VastBeacon clickThroughBeacon(VideoClicks videoClicks) {
        int i10 = (guardA + 115) % 128;
        guardB = i10;
        VastBeacon vastBeacon = videoClicks.clickThrough;
        int i11 = i10 + 95;
        guardA = i11 % 128;
        if (i11 % 2 != 0) {
            throw null;
        }
        return vastBeacon;
    }

    /**
     * Inner accessor behind responseImageUrl, returning AdResponse.getImageUrl(). Both counter
     * writes derive from guardB, so guardB is untouched: with guardB at 1, guardA becomes 96, then
     * 38, and 38 being even the URL is returned.
     */
    public static String imageUrl(AdResponse adResponse) {
        guardA = (guardB + 95) % 128;
        String imageUrl = adResponse.getImageUrl();
        int i10 = guardB + 37;
        guardA = i10 % 128;
        if (i10 % 2 != 0) {
            throw null;
        }
        return imageUrl;
    }

    /**
     * Outer accessor for the handler that takes a VastScenario; delegates to companionScenarioOf,
     * which reads the vastCompanionScenario field. Trace with guardA 0 and guardB 1: guardA
     * becomes 108, the inner call sets guardB to (108 + 107) % 128 = 87, and on return guardB
     * becomes (108 + 71) % 128 = 51.
     */
    public static VastCompanionScenario companionScenario(VastScenario vastScenario) {
        guardA = (guardB + 107) % 128;
        VastCompanionScenario companionScenarioOf = companionScenarioOf(vastScenario);
        guardB = (guardA + 71) % 128;
        return companionScenarioOf;
    }

    /**
     * Reads the publisher id held in SmaatoSdk's static state; its only caller is
     * publisherIdValue, so it is reached only through the first entry that getHandlers puts into
     * the map.
     */
    private static String publisherId() {
        guardB = (guardA + 35) % 128;
        String str = SmaatoSdk.getPublisherId();
        guardA = (guardB + 81) % 128;
        return str;
    }

    /**
     * Outer accessor for the VAST-object handler: returns vastObject's result, the response's VAST
     * object typed as Object. The branch depends on guardA + 97; with guardA at 0 the sum 97 is
     * odd, so vastObject is called once and its result returned, with guardB left at 97 before the
     * inner call rewrites it.
     */
    public static Object vastObjectOrThrow(AdResponse adResponse) {
        int i10 = guardA + 97;
        guardB = i10 % 128;
        if (i10 % 2 == 0) {
            vastObject(adResponse);
            throw null;
        }
        return vastObject(adResponse);
    }

    /**
     * Inner accessor behind responseClickUrl, returning AdResponse.getClickUrl(). Only guardB is
     * written, both times from guardA: with guardA at 0 it becomes 101 and then 111.
     */
    public static String clickUrl(AdResponse adResponse) {
        guardB = (guardA + 101) % 128;
        String clickUrl = adResponse.getClickUrl();
        guardB = (guardA + 111) % 128;
        return clickUrl;
    }

    /**
     * Inner accessor behind bannerAdSpaceIdOf, returning BannerView.getAdSpaceId(). With guardB at
     * 1, guardA becomes 56, the sum 56 + 109 = 165 is odd, so guardB is set to 37 and the id is
     * returned.
     */
    public static String bannerAdSpaceId(BannerView bannerView) {
        guardA = (guardB + 55) % 128;
        String adSpaceId = bannerView.getAdSpaceId();
        int i10 = guardA + 109;
        guardB = i10 % 128;
        if (i10 % 2 != 0) {
            return adSpaceId;
        }
        throw null;
    }

    /**
     * Outer accessor for the impression-tracking handler. The parity of guardA + 89 is captured
     * before impressionTrackingUrls runs, so the inner call's counter writes cannot change the
     * branch taken after it. With guardA 0 the sum 89 is odd; guardB becomes 89 and the inner call
     * then sets guardA to 34 and 58.
     */
    public static Object impressionTrackingList(AdResponse adResponse) {
        int i10 = guardA + 89;
        guardB = i10 % 128;
        int i11 = i10 % 2;
        Object impressionTrackingUrls = impressionTrackingUrls(adResponse);
        if (i11 == 0) {
            int length = 1 / 0;
        }
        return impressionTrackingUrls;
    }

    /**
     * Inner accessor behind presenterSessionIdValue, returning AdPresenter.getSessionId(). With
     * guardB at 1, guardA becomes 94, then 94 + 49 = 143 gives guardB 15, and the odd sum returns
     * the session id.
     */
    public static String presenterSessionId(AdPresenter adPresenter) {
        guardA = (guardB + 93) % 128;
        String sessionId = adPresenter.getSessionId();
        int i10 = guardA + 49;
        guardB = i10 % 128;
        if (i10 % 2 == 0) {
            int length = 97 / 0;
        }
        return sessionId;
    }

    /**
     * Inner accessor behind presenterCreativeIdValue, returning AdPresenter.getCreativeId(). The
     * parity is taken before the getter runs; with guardA at 0 the sum 83 is odd, so guardB goes
     * to 83 and then to (0 + 57) % 128 = 57 before the id is returned.
     */
    public static String presenterCreativeId(AdPresenter adPresenter) {
        int i10 = guardA + 83;
        guardB = i10 % 128;
        int i11 = i10 % 2;
        String creativeId = adPresenter.getCreativeId();
        if (i11 == 0) {
            int length = 68 / 0;
        }
        guardB = (guardA + 57) % 128;
        return creativeId;
    }

    /**
     * Inner accessor behind baseAdSpaceIdValue, reading InterstitialAdBase.getAdSpaceId(). With
     * guardA at 0 the sum 7 is odd, so guardB becomes 7 and the getter's value is returned after a
     * single read.
     */
    public static String baseAdSpaceId(InterstitialAdBase interstitialAdBase) {
        int i10 = guardA + 7;
        guardB = i10 % 128;
        if (i10 % 2 == 0) {
            interstitialAdBase.getAdSpaceId();
            throw null;
        }
        String adSpaceId = interstitialAdBase.getAdSpaceId();
        return adSpaceId;
    }

    /**
     * Outer accessor for the first handler; takes no SDK object. publisherId rewrites both
     * counters in between, so the final guardA uses the updated guardB: starting from guardA 0 and
     * guardB 1, guardA becomes 6, publisherId sets guardB to 41 and guardA to 122, and on return
     * guardA becomes (41 + 119) % 128 = 32.
     */
    public static String publisherIdValue() {
        guardA = (guardB + 5) % 128;
        String publisherId = publisherId();
        guardA = (guardB + 119) % 128;
        return publisherId;
    }

    /**
     * Outer accessor for the handler that takes VastScenarioCreativeData; delegates to
     * creativeDataIdOf, which reads the public id field. Both parity checks here use sums from
     * guardB, and the first one is fixed before the inner call runs.
     */
    public static String creativeDataId(VastScenarioCreativeData vastScenarioCreativeData) {
        int i10 = (guardB + 5) % 128;
        guardA = i10;
        int i11 = i10 % 2;
        String creativeDataIdOf = creativeDataIdOf(vastScenarioCreativeData);
        if (i11 != 0) {
            int length = 35 / 0;
        }
        int i12 = guardB + 47;
        guardA = i12 % 128;
        if (i12 % 2 != 0) {
            throw null;
        }
        return creativeDataIdOf;
    }

    /**
     * Inner accessor behind richMediaContentOf, returning AdResponse.getRichMediaContent(). With
     * guardA at 0, the sums 23 and then 43 are both odd, so the getter is called once and its
     * string returned with guardB left at 43.
     */
    public static String richMediaContent(AdResponse adResponse) {
        int i10 = guardA + 23;
        guardB = i10 % 128;
        if (i10 % 2 == 0) {
            adResponse.getRichMediaContent();
            throw null;
        }
        String richMediaContent = adResponse.getRichMediaContent();
        int i11 = guardA + 43;
        guardB = i11 % 128;
        if (i11 % 2 == 0) {
            int length = 64 / 0;
        }
        return richMediaContent;
    }

    /**
     * Inner step of bindNotificationsListener: installs the listener through
     * EventListenerNotificationsInterface.setEventListener and returns nothing. With guardB at 1,
     * guardA becomes 74, the sum 74 + 89 = 163 is odd, guardB becomes 35 and the method returns
     * normally.
     */
    public static void bindEventListener(EventListenerNotificationsInterface eventListenerNotificationsInterface, EventListener eventListener) {
        guardA = (guardB + 73) % 128;
        eventListenerNotificationsInterface.setEventListener(eventListener);
        int i10 = guardA + 89;
        guardB = i10 % 128;
        if (i10 % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * Inner accessor behind vastObjectOrThrow, returning AdResponse.getVastObject() typed as
     * Object, so the bridge need not know the VAST model type. With guardA at 0 the sum 27 is odd
     * and the getter is read once.
     */
    public static Object vastObject(AdResponse adResponse) {
        int i10 = guardA + 27;
        guardB = i10 % 128;
        if (i10 % 2 == 0) {
            adResponse.getVastObject();
            throw null;
        }
        Object vastObject = adResponse.getVastObject();
        return vastObject;
    }

    /**
     * Inner step of attachPresenterListener: calls InterstitialVideoAdPresenter.setListener with
     * the caller's listener. With guardB at 1, guardA becomes 42 and then 88, and the even sum
     * ends the method normally.
     */
    public static void setPresenterListener(InterstitialVideoAdPresenter interstitialVideoAdPresenter, InterstitialAdPresenter.Listener listener) {
        guardA = (guardB + 41) % 128;
        interstitialVideoAdPresenter.setListener(listener);
        int i10 = guardB + 87;
        guardA = i10 % 128;
        if (i10 % 2 != 0) {
            int length = 26 / 0;
        }
    }

    /**
     * Inner accessor behind baseCreativeIdValue, returning InterstitialAdBase.getCreativeId().
     * With guardA at 0, guardB becomes 103 and guardA then becomes (103 + 107) % 128 = 82.
     */
    public static String baseCreativeId(InterstitialAdBase interstitialAdBase) {
        guardB = (guardA + 103) % 128;
        String creativeId = interstitialAdBase.getCreativeId();
        guardA = (guardB + 107) % 128;
        return creativeId;
    }

    /**
     * Outer accessor for the response-body handler, returning the byte array from
     * responseBodyBytes; this class makes no copy, so the caller receives the same array reference
     * the inner call obtained.
     */
    public static byte[] responseBody(ApiAdResponse apiAdResponse) {
        guardB = (guardA + 85) % 128;
        byte[] responseBodyBytes = responseBodyBytes(apiAdResponse);
        guardB = (guardA + 87) % 128;
        return responseBodyBytes;
    }

    /**
     * Inner accessor behind companionScenario, reading the public vastCompanionScenario field.
     * With guardA at 0 the sum 107 is odd, so guardB becomes 107 and the field value is returned.
     */
    public static VastCompanionScenario companionScenarioOf(VastScenario vastScenario) {
        int i10 = guardA + 107;
        guardB = i10 % 128;
        int i11 = i10 % 2;
        VastCompanionScenario vastCompanionScenario = vastScenario.vastCompanionScenario;
        if (i11 == 0) {
            throw null;
        }
        return vastCompanionScenario;
    }

    /**
     * Outer accessor for the handler that takes VastScenarioResourceData; delegates to
     * resourceStaticResources, which reads the staticResources field typed as a single
     * StaticResource, the input of the static-resource URI handler.
     */
    public static StaticResource resourceStaticResource(VastScenarioResourceData vastScenarioResourceData) {
        int i10 = guardA + 43;
        guardB = i10 % 128;
        if (i10 % 2 == 0) {
            resourceStaticResources(vastScenarioResourceData);
            throw null;
        }
        StaticResource resourceStaticResources = resourceStaticResources(vastScenarioResourceData);
        return resourceStaticResources;
    }

    /**
     * Inner accessor behind parsingVastScenario, reading the public vastScenario field of a
     * VastParsingResult. With guardB at 1 the sum 16 is even, so guardA becomes 16 and the
     * scenario is returned.
     */
    public static VastScenario parsedVastScenario(VastParsingResult vastParsingResult) {
        int i10 = guardB + 15;
        guardA = i10 % 128;
        int i11 = i10 % 2;
        VastScenario vastScenario = vastParsingResult.vastScenario;
        if (i11 != 0) {
            int length = 75 / 0;
        }
        return vastScenario;
    }

    /**
     * Outer accessor for the click-through handler. Both writes to guardB here derive from guardA,
     * and clickThroughBeacon rewrites guardA in between, so the final guardB reflects the inner
     * call's update rather than the value seen on entry.
     */
    public static VastBeacon clickThroughBeaconOf(VideoClicks videoClicks) {
        guardB = (guardA + 67) % 128;
        VastBeacon clickThroughBeacon = clickThroughBeacon(videoClicks);
        guardB = (guardA + 69) % 128;
        return clickThroughBeacon;
    }

    /**
     * Inner accessor behind mediaFileCreativeDataOf, reading the public vastScenarioCreativeData
     * field. With guardA at 0, the sum 93 gives guardB 93 and an odd parity, then guardA becomes
     * (93 + 59) % 128 = 24.
     */
    public static VastScenarioCreativeData mediaFileCreativeData(VastMediaFileScenario vastMediaFileScenario) {
        int i10 = guardA + 93;
        int i11 = i10 % 128;
        guardB = i11;
        int i12 = i10 % 2;
        VastScenarioCreativeData vastScenarioCreativeData = vastMediaFileScenario.vastScenarioCreativeData;
        if (i12 == 0) {
            throw null;
        }
        guardA = (i11 + 59) % 128;
        return vastScenarioCreativeData;
    }

    /**
     * Inner accessor behind scenarioMediaFile, reading the public vastMediaFileScenario field of a
     * VastScenario. With guardB at 1 the sum 20 is even, so guardA becomes 20 and the field value
     * is returned.
     */
    public static VastMediaFileScenario mediaFileScenario(VastScenario vastScenario) {
        int i10 = guardB + 19;
        guardA = i10 % 128;
        int i11 = i10 % 2;
        VastMediaFileScenario vastMediaFileScenario = vastScenario.vastMediaFileScenario;
        if (i11 != 0) {
            int length = 51 / 0;
        }
        return vastMediaFileScenario;
    }

    /**
     * Inner accessor behind bannerCreativeIdValue, returning BannerView.getCreativeId(). Only
     * guardB is written, both times from guardA: with guardA at 0 it becomes 37 and then 49.
     */
    public static String bannerCreativeId(BannerView bannerView) {
        guardB = (guardA + 37) % 128;
        String creativeId = bannerView.getCreativeId();
        guardB = (guardA + 49) % 128;
        return creativeId;
    }

    /**
     * Outer accessor for the media-file creative-data handler; captures the parity of guardA + 63
     * before delegating to mediaFileCreativeData, so the inner counter writes do not affect the
     * later branch.
     */
    public static VastScenarioCreativeData mediaFileCreativeDataOf(VastMediaFileScenario vastMediaFileScenario) {
        int i10 = guardA + 63;
        guardB = i10 % 128;
        int i11 = i10 % 2;
        VastScenarioCreativeData mediaFileCreativeData = mediaFileCreativeData(vastMediaFileScenario);
        if (i11 == 0) {
            int length = 38 / 0;
        }
        return mediaFileCreativeData;
    }

    /**
     * Outer accessor for the second handler, taking an AdPresenter; delegates to
     * presenterAdSpaceIdValue, which calls getAdSpaceId. guardA is set from guardB first, and the
     * final guardB is computed from that guardA after the inner call.
     */
    public static String presenterAdSpaceId(AdPresenter adPresenter) {
        guardA = (guardB + 25) % 128;
        String presenterAdSpaceIdValue = presenterAdSpaceIdValue(adPresenter);
        guardB = (guardA + 51) % 128;
        return presenterAdSpaceIdValue;
    }

    /**
     * Outer accessor for the click-tracking handler. With guardA 0 and guardB 1: guardA becomes
     * 80, clickTrackingUrls sets guardA to 4 and guardB to 121, and the closing sum 4 + 59 = 63 is
     * odd, so guardB becomes 63 and the list is returned.
     */
    public static Object responseClickTrackingUrls(AdResponse adResponse) {
        guardA = (guardB + 79) % 128;
        Object clickTrackingUrls = clickTrackingUrls(adResponse);
        int i10 = guardA + 59;
        guardB = i10 % 128;
        if (i10 % 2 != 0) {
            return clickTrackingUrls;
        }
        throw null;
    }

    /**
     * Outer accessor for the click-URL handler; the parity of guardB + 9 is captured before
     * clickUrl runs, and clickUrl writes only guardB, so guardA keeps the value set here.
     */
    public static String responseClickUrl(AdResponse adResponse) {
        int i10 = guardB + 9;
        guardA = i10 % 128;
        int i11 = i10 % 2;
        String clickUrl = clickUrl(adResponse);
        if (i11 != 0) {
            int length = 33 / 0;
        }
        return clickUrl;
    }

    /**
     * Outer accessor for the session-id handler taking an AdPresenter; delegates to
     * presenterSessionId, then checks the parity of guardA + 119 using the guardA that the inner
     * call set.
     */
    public static String presenterSessionIdValue(AdPresenter adPresenter) {
        guardB = (guardA + 15) % 128;
        String presenterSessionId = presenterSessionId(adPresenter);
        int i10 = guardA + 119;
        guardB = i10 % 128;
        if (i10 % 2 == 0) {
            throw null;
        }
        return presenterSessionId;
    }

    /**
     * Inner accessor behind baseSessionIdValue, returning InterstitialAdBase.getSessionId(). With
     * guardA at 0, guardB becomes 3, then the odd sum 17 sets guardB to 17 and the session id is
     * returned.
     */
    public static String baseSessionId(InterstitialAdBase interstitialAdBase) {
        guardB = (guardA + 3) % 128;
        String sessionId = interstitialAdBase.getSessionId();
        int i10 = guardA + 17;
        guardB = i10 % 128;
        if (i10 % 2 == 0) {
            throw null;
        }
        return sessionId;
    }

    /**
     * Outer accessor for the interstitial ad-space handler; delegates to baseAdSpaceId after
     * fixing the parity of guardA + 25, so the inner call's write to guardB cannot change the
     * branch taken afterwards.
     */
    public static String baseAdSpaceIdValue(InterstitialAdBase interstitialAdBase) {
        int i10 = guardA + 25;
        guardB = i10 % 128;
        int i11 = i10 % 2;
        String baseAdSpaceId = baseAdSpaceId(interstitialAdBase);
        if (i11 == 0) {
            int length = 32 / 0;
        }
        return baseAdSpaceId;
    }

    /**
     * Inner accessor behind staticResourceUriValue, reading the public uri field of a
     * StaticResource. With guardB at 1, guardA becomes 112, the even sum leaves the branch
     * untaken, and guardA ends at (1 + 71) % 128 = 72.
     */
    public static String staticResourceUri(StaticResource staticResource) {
        int i10 = (guardB + 111) % 128;
        guardA = i10;
        int i11 = i10 % 2;
        String str = staticResource.uri;
        if (i11 != 0) {
            int length = 95 / 0;
        }
        guardA = (guardB + 71) % 128;
        return str;
    }

    /**
     * Outer accessor for the handler that takes a RichMediaAdObject; delegates to
     * richMediaObjectContent, which calls getContent. It reads content from the ad object, whereas
     * richMediaContentOf reads it from an AdResponse.
     */
    public static String richMediaContentValue(RichMediaAdObject richMediaAdObject) {
        int i10 = guardA + 87;
        guardB = i10 % 128;
        int i11 = i10 % 2;
        String richMediaObjectContent = richMediaObjectContent(richMediaAdObject);
        if (i11 == 0) {
            int length = 69 / 0;
        }
        int i12 = guardB + 91;
        guardA = i12 % 128;
        if (i12 % 2 != 0) {
            int length2 = 36 / 0;
        }
        return richMediaObjectContent;
    }

    /**
     * Outer accessor for one of two beacon-URI handlers; delegates to beaconUriText. Both this and
     * beaconUriValue end at the same public uri field of VastBeacon, through different inner
     * accessors and different counter updates.
     */
    public static String beaconUri(VastBeacon vastBeacon) {
        guardA = (guardB + 63) % 128;
        String beaconUriText = beaconUriText(vastBeacon);
        guardB = (guardA + 123) % 128;
        return beaconUriText;
    }

    /**
     * Outer accessor for the static-resource URI handler; delegates to staticResourceUri, then
     * decides its branch from guardB + 83 using the guardB value, which the inner call does not
     * write.
     */
    public static String staticResourceUriValue(StaticResource staticResource) {
        int i10 = guardB + 73;
        guardA = i10 % 128;
        if (i10 % 2 != 0) {
            staticResourceUri(staticResource);
            throw null;
        }
        String staticResourceUri = staticResourceUri(staticResource);
        int i11 = guardB + 83;
        guardA = i11 % 128;
        if (i11 % 2 != 0) {
            throw null;
        }
        return staticResourceUri;
    }

    /**
     * Outer accessor for the companion click-through handler; delegates to companionClickThrough,
     * which reads the public companionClickThrough string of a VastCompanionScenario.
     */
    public static String companionClickThroughValue(VastCompanionScenario vastCompanionScenario) {
        guardB = (guardA + 37) % 128;
        String companionClickThrough = companionClickThrough(vastCompanionScenario);
        int i10 = guardA + 21;
        guardB = i10 % 128;
        if (i10 % 2 != 0) {
            return companionClickThrough;
        }
        throw null;
    }

    /**
     * Outer accessor for the other beacon-URI handler; delegates to beaconUriOf and then decides
     * its branch from guardA + 123, using the guardA the inner call left behind.
     */
    public static String beaconUriValue(VastBeacon vastBeacon) {
        guardB = (guardA + 27) % 128;
        String beaconUriOf = beaconUriOf(vastBeacon);
        int i10 = guardA + 123;
        guardB = i10 % 128;
        if (i10 % 2 == 0) {
            throw null;
        }
        return beaconUriOf;
    }

    /**
     * Outer accessor for the creative-data adId handler; delegates to creativeDataAdIdValue, which
     * reads the adId field, whereas creativeDataId reads the separate id field of the same object.
     */
    public static String creativeDataAdId(VastScenarioCreativeData vastScenarioCreativeData) {
        guardA = (guardB + 67) % 128;
        String creativeDataAdIdValue = creativeDataAdIdValue(vastScenarioCreativeData);
        guardA = (guardB + 13) % 128;
        return creativeDataAdIdValue;
    }

    /**
     * Inner accessor behind companionClickThroughValue, reading the public companionClickThrough
     * field. With guardB at 1, guardA becomes 46, the even parity lets the read stand, and guardB
     * becomes (46 + 107) % 128 = 25.
     */
    public static String companionClickThrough(VastCompanionScenario vastCompanionScenario) {
        int i10 = guardB + 45;
        int i11 = i10 % 128;
        guardA = i11;
        int i12 = i10 % 2;
        String str = vastCompanionScenario.companionClickThrough;
        if (i12 != 0) {
            throw null;
        }
        guardB = (i11 + 107) % 128;
        return str;
    }

    /**
     * Inner accessor behind clickTrackingList, reading the public clickTrackings field. The raw
     * List return drops the VastBeacon element type, so callers cast elements themselves, for
     * example before passing one to a beacon-URI handler. With guardB at 1 the sum 18 is even and
     * the list is returned.
     */
    public static List clickTrackingBeacons(VideoClicks videoClicks) {
        int i10 = guardB + 17;
        guardA = i10 % 128;
        int i11 = i10 % 2;
        List<VastBeacon> list = videoClicks.clickTrackings;
        if (i11 != 0) {
            throw null;
        }
        return list;
    }

    /**
     * Outer step of the rewarded-listener handler. With guardA 0 and guardB 1: guardB becomes 67,
     * bindRewardedNotifications sets guardA to 64 and guardB to 107, and on return 64 + 77 = 141
     * sets guardB to 13 with an odd parity, so the method ends normally.
     */
    public static void bindRewardedListener(RewardedAdEventListenerNotifications rewardedAdEventListenerNotifications, com.smaato.sdk.rewarded.EventListener eventListener) {
        guardB = (guardA + 67) % 128;
        bindRewardedNotifications(rewardedAdEventListenerNotifications, eventListener);
        int i10 = guardA + 77;
        guardB = i10 % 128;
        if (i10 % 2 == 0) {
            int length = 92 / 0;
        }
    }

    /**
     * Inner step of bindBannerListener, calling BannerView.setEventListener. With guardB at 1 the
     * sum 126 is even, so guardA becomes 126 and the method returns after setting the listener.
     */
    public static void setBannerListener(BannerView bannerView, BannerView.EventListener eventListener) {
        int i10 = guardB + 125;
        guardA = i10 % 128;
        int i11 = i10 % 2;
        bannerView.setEventListener(eventListener);
        if (i11 != 0) {
            throw null;
        }
    }

    /**
     * Inner accessor behind responseBody, returning ApiAdResponse.getBody(). With guardB at 1,
     * guardA becomes 88 and then 32, an even sum, so the bytes are returned.
     */
    public static byte[] responseBodyBytes(ApiAdResponse apiAdResponse) {
        guardA = (guardB + 87) % 128;
        byte[] body = apiAdResponse.getBody();
        int i10 = guardB + 31;
        guardA = i10 % 128;
        if (i10 % 2 != 0) {
            throw null;
        }
        return body;
    }

    /**
     * Outer accessor for the companion resource-data handler; delegates to
     * companionResourceDataOf, whose result is the input that resourceStaticResource expects.
     */
    public static VastScenarioResourceData companionResourceData(VastCompanionScenario vastCompanionScenario) {
        guardA = (guardB + 11) % 128;
        VastScenarioResourceData companionResourceDataOf = companionResourceDataOf(vastCompanionScenario);
        int i10 = guardB + 13;
        guardA = i10 % 128;
        if (i10 % 2 != 0) {
            throw null;
        }
        return companionResourceDataOf;
    }

    /**
     * Inner accessor behind mediaFileClicks, reading the public videoClicks field. With guardA at
     * 0, guardB becomes 7 with an odd parity and the field value is returned; that VideoClicks
     * feeds the click-through and click-tracking handlers.
     */
    public static VideoClicks mediaFileVideoClicks(VastMediaFileScenario vastMediaFileScenario) {
        int i10 = (guardA + 7) % 128;
        guardB = i10;
        int i11 = i10 % 2;
        VideoClicks videoClicks = vastMediaFileScenario.videoClicks;
        if (i11 == 0) {
            throw null;
        }
        return videoClicks;
    }

    /**
     * Outer accessor for the last handler that getHandlers puts into the map; delegates to
     * bannerCreativeId, then branches on guardA + 71 using the guardA value, which the inner call
     * does not write.
     */
    public static String bannerCreativeIdValue(BannerView bannerView) {
        guardA = (guardB + 1) % 128;
        String bannerCreativeId = bannerCreativeId(bannerView);
        int i10 = guardA + 71;
        guardB = i10 % 128;
        if (i10 % 2 == 0) {
            throw null;
        }
        return bannerCreativeId;
    }

    /**
     * Outer accessor for the creative-id handler taking an AdPresenter; delegates to
     * presenterCreativeId, then branches on guardB + 75 using the guardB the inner call wrote.
     */
    public static String presenterCreativeIdValue(AdPresenter adPresenter) {
        guardA = (guardB + 29) % 128;
        String presenterCreativeId = presenterCreativeId(adPresenter);
        int i10 = guardB + 75;
        guardA = i10 % 128;
        if (i10 % 2 != 0) {
            throw null;
        }
        return presenterCreativeId;
    }

    /**
     * Outer accessor for the API-response creative-id handler; the branch on guardB + 47 is
     * decided before apiResponseCreativeId runs, and on the taken path that accessor is called
     * once.
     */
    public static String apiCreativeId(ApiAdResponse apiAdResponse) {
        int i10 = guardB + 47;
        guardA = i10 % 128;
        if (i10 % 2 != 0) {
            apiResponseCreativeId(apiAdResponse);
            throw null;
        }
        String apiResponseCreativeId = apiResponseCreativeId(apiAdResponse);
        return apiResponseCreativeId;
    }

    /**
     * Outer accessor for the response rich-media handler; delegates to richMediaContent. guardA is
     * set from guardB before the call, and the final guardB is computed from that same guardA,
     * since the inner call writes only guardB.
     */
    public static String richMediaContentOf(AdResponse adResponse) {
        guardA = (guardB + 115) % 128;
        String richMediaContent = richMediaContent(adResponse);
        guardB = (guardA + 13) % 128;
        return richMediaContent;
    }

    // Decodes a run of the encoded character table starting at offset, xor-ed with the key and the given char.
    private static String decodeString(char c10, int i10, int i11) {
        // The loop index lives in the static DecodeState.index instead of a local, so holding the
        // lock for the whole loop is what stops two concurrent decodes from advancing each other's
        // index.
        synchronized (DecodeState.lock) {
            char[] cArr = new char[i11];
            // Reset on every call, since the previous decode leaves the index at its own length;
            // without it a new decode would skip chars or return at once.
            DecodeState.index = 0;
            while (true) {
                int i12 = DecodeState.index;
                if (i12 >= i11) {
                    // A length of 0 returns an empty string without reading the table.
                    return new String(cArr);
                }
                // i12 * decodeKey is a long and c10 widens to long before both xors; the casts to
                // int and then char keep only the low 16 bits, so wrap-around in the
                // multiplication does not change the result. At index 0 the product is 0, so the
                // first char is just the table char xor c10.
                cArr[i12] = (char) (int) (encodedChars[i10 + i12] ^ i12 * decodeKey ^ c10);
                DecodeState.index = i12 + 1;
            }
        }
    }

    /**
     * Outer accessor for the interstitial creative-id handler; delegates to baseCreativeId, which
     * sets guardB and then guardA, so the final guardB here is computed from the guardA the inner
     * call produced.
     */
    public static String baseCreativeIdValue(InterstitialAdBase interstitialAdBase) {
        guardA = (guardB + 43) % 128;
        String baseCreativeId = baseCreativeId(interstitialAdBase);
        guardB = (guardA + 115) % 128;
        return baseCreativeId;
    }

    /**
     * Inner accessor behind beaconUriValue, reading the public uri field. guardB is read once into
     * a local, so both writes to guardA derive from the same value: with guardB at 1 they give 96
     * and then 68.
     */
    public static String beaconUriOf(VastBeacon vastBeacon) {
        int i10 = guardB;
        guardA = (i10 + 95) % 128;
        String str = vastBeacon.uri;
        guardA = (i10 + 67) % 128;
        return str;
    }

    /**
     * Inner accessor behind creativeDataId, reading the public id field. With guardB at 1, guardA
     * becomes 34 and then 124, an even sum, so the id is returned.
     */
    public static String creativeDataIdOf(VastScenarioCreativeData vastScenarioCreativeData) {
        int i10 = guardB;
        guardA = (i10 + 33) % 128;
        String str = vastScenarioCreativeData.id;
        int i11 = i10 + 123;
        guardA = i11 % 128;
        if (i11 % 2 != 0) {
            throw null;
        }
        return str;
    }

    /**
     * Inner step of addStateListener, calling AdInteractor.addStateListener. With guardB at 1 the
     * sum 86 is even, so guardA becomes 86 and, after the listener is added, guardB becomes (86 +
     * 45) % 128 = 3.
     */
    public static void addInteractorStateListener(AdInteractor adInteractor, StateMachine.Listener listener) {
        int i10 = guardB + 85;
        guardA = i10 % 128;
        int i11 = i10 % 2;
        adInteractor.addStateListener(listener);
        if (i11 != 0) {
            throw null;
        }
        guardB = (guardA + 45) % 128;
    }

    /**
     * Inner step of bindRewardedListener, calling setEventListener on the rewarded notifications
     * object; the second check uses the guardA written just before, so both branches here follow
     * from guardB's value on entry.
     */
    public static void bindRewardedNotifications(RewardedAdEventListenerNotifications rewardedAdEventListenerNotifications, com.smaato.sdk.rewarded.EventListener eventListener) {
        int i10 = guardB + 125;
        guardA = i10 % 128;
        int i11 = i10 % 2;
        rewardedAdEventListenerNotifications.setEventListener(eventListener);
        if (i11 != 0) {
            throw null;
        }
        int i12 = guardA + 43;
        guardB = i12 % 128;
        if (i12 % 2 == 0) {
            throw null;
        }
    }

    /**
     * Inner accessor behind resourceStaticResource, reading the public staticResources field.
     * guardA is read once into a local, so with guardA at 0 guardB becomes 83 and then 17.
     */
    public static StaticResource resourceStaticResources(VastScenarioResourceData vastScenarioResourceData) {
        int i10 = guardA;
        guardB = (i10 + 83) % 128;
        StaticResource staticResource = vastScenarioResourceData.staticResources;
        guardB = (i10 + 17) % 128;
        return staticResource;
    }

    /**
     * Outer accessor for the media-file-scenario handler; decides its first branch from (guardB +
     * 91) % 128 before calling mediaFileScenario, and its second from guardB + 107 after it.
     */
    public static VastMediaFileScenario scenarioMediaFile(VastScenario vastScenario) {
        int i10 = (guardB + 91) % 128;
        guardA = i10;
        if (i10 % 2 != 0) {
            mediaFileScenario(vastScenario);
            throw null;
        }
        VastMediaFileScenario mediaFileScenario = mediaFileScenario(vastScenario);
        int i11 = guardB + 107;
        guardA = i11 % 128;
        if (i11 % 2 != 0) {
            int length = 18 / 0;
        }
        return mediaFileScenario;
    }

    /**
     * Outer accessor that opens the VAST handler chains: its VastScenario feeds the companion
     * handler (then resource data, static resource, URI) and the media-file handler (then creative
     * data, or VideoClicks, beacons and beacon URI).
     */
    public static VastScenario parsingVastScenario(VastParsingResult vastParsingResult) {
        int i10 = guardB + 37;
        guardA = i10 % 128;
        if (i10 % 2 != 0) {
            parsedVastScenario(vastParsingResult);
            throw null;
        }
        VastScenario parsedVastScenario = parsedVastScenario(vastParsingResult);
        return parsedVastScenario;
    }

    /**
     * Inner accessor behind companionResourceData, reading the public resourceData field. With
     * guardB at 1, guardA becomes 20 and then 20 + 21 = 41 sets guardB with an odd parity, so the
     * value is returned.
     */
    public static VastScenarioResourceData companionResourceDataOf(VastCompanionScenario vastCompanionScenario) {
        int i10 = (guardB + 19) % 128;
        guardA = i10;
        VastScenarioResourceData vastScenarioResourceData = vastCompanionScenario.resourceData;
        int i11 = i10 + 21;
        guardB = i11 % 128;
        if (i11 % 2 == 0) {
            int length = 40 / 0;
        }
        return vastScenarioResourceData;
    }

    /**
     * Outer accessor for the VideoClicks handler; the branch on guardA + 47 is decided before
     * mediaFileVideoClicks runs, and afterwards guardB is recomputed from guardA, which the inner
     * call leaves unchanged.
     */
    public static VideoClicks mediaFileClicks(VastMediaFileScenario vastMediaFileScenario) {
        int i10 = guardA + 47;
        guardB = i10 % 128;
        if (i10 % 2 == 0) {
            mediaFileVideoClicks(vastMediaFileScenario);
            throw null;
        }
        VideoClicks mediaFileVideoClicks = mediaFileVideoClicks(vastMediaFileScenario);
        guardB = (guardA + 75) % 128;
        return mediaFileVideoClicks;
    }

    /**
     * Outer accessor for the banner ad-space handler; delegates to bannerAdSpaceId, which writes
     * guardA and guardB, so the closing parity of guardA + 13 uses the guardA the inner call set.
     */
    public static String bannerAdSpaceIdOf(BannerView bannerView) {
        guardB = (guardA + 15) % 128;
        String bannerAdSpaceId = bannerAdSpaceId(bannerView);
        int i10 = guardA + 13;
        guardB = i10 % 128;
        if (i10 % 2 == 0) {
            throw null;
        }
        return bannerAdSpaceId;
    }

    /**
     * Inner accessor behind presenterAdSpaceId, returning AdPresenter.getAdSpaceId(). Only guardB
     * is written, both times from guardA: with guardA at 0 it becomes 39 and then 61.
     */
    public static String presenterAdSpaceIdValue(AdPresenter adPresenter) {
        guardB = (guardA + 39) % 128;
        String adSpaceId = adPresenter.getAdSpaceId();
        guardB = (guardA + 61) % 128;
        return adSpaceId;
    }

    /**
     * Inner accessor behind apiCreativeId, reading ApiAdResponse.getCreativeId(), a different
     * source from AdPresenter.getCreativeId used by presenterCreativeId. With guardB at 1 the sum
     * 8 is even, so the id is read once and guardA ends at 70.
     */
    public static String apiResponseCreativeId(ApiAdResponse apiAdResponse) {
        int i10 = guardB + 7;
        guardA = i10 % 128;
        if (i10 % 2 != 0) {
            apiAdResponse.getCreativeId();
            throw null;
        }
        String creativeId = apiAdResponse.getCreativeId();
        guardA = (guardB + 69) % 128;
        return creativeId;
    }

    /**
     * Outer accessor for the image-URL handler; imageUrl writes only guardA, so both this method's
     * checks derive from the guardB value on entry.
     */
    public static String responseImageUrl(AdResponse adResponse) {
        guardA = (guardB + 57) % 128;
        String imageUrl = imageUrl(adResponse);
        int i10 = guardB + 51;
        guardA = i10 % 128;
        if (i10 % 2 != 0) {
            throw null;
        }
        return imageUrl;
    }

    /**
     * Outer accessor for the interstitial session-id handler; delegates to baseSessionId, which
     * writes guardB, and then sets guardA from that updated guardB.
     */
    public static String baseSessionIdValue(InterstitialAdBase interstitialAdBase) {
        guardB = (guardA + 49) % 128;
        String sessionId = baseSessionId(interstitialAdBase);
        guardA = (guardB + 29) % 128;
        return sessionId;
    }

    /**
     * Inner accessor behind richMediaContentValue, returning RichMediaAdObject.getContent(). With
     * guardA at 0 the sum 29 is odd, so guardB becomes 29 and the content is read once.
     */
    public static String richMediaObjectContent(RichMediaAdObject richMediaAdObject) {
        int i10 = guardA + 29;
        guardB = i10 % 128;
        if (i10 % 2 == 0) {
            richMediaAdObject.getContent();
            throw null;
        }
        String content = richMediaAdObject.getContent();
        return content;
    }

    /**
     * Inner accessor behind beaconUri, reading the same public uri field as beaconUriOf. With
     * guardB at 1 the sum 36 is even, so guardA becomes 36 and the URI is returned.
     */
    public static String beaconUriText(VastBeacon vastBeacon) {
        int i10 = (guardB + 35) % 128;
        guardA = i10;
        int i11 = i10 % 2;
        String str = vastBeacon.uri;
        if (i11 != 0) {
            throw null;
        }
        return str;
    }

    /**
     * Inner accessor behind creativeDataAdId, reading the public adId field. guardA is read once
     * into a local, so with guardA at 0 guardB becomes 55 and then 5.
     */
    public static String creativeDataAdIdValue(VastScenarioCreativeData vastScenarioCreativeData) {
        int i10 = guardA;
        guardB = (i10 + 55) % 128;
        String str = vastScenarioCreativeData.adId;
        guardB = (i10 + 5) % 128;
        return str;
    }

    /**
     * Outer accessor for the click-tracking-beacons handler; the parity of guardB + 107 is fixed
     * before clickTrackingBeacons runs, and that inner call writes only guardA.
     */
    public static List clickTrackingList(VideoClicks videoClicks) {
        int i10 = guardB + 107;
        guardA = i10 % 128;
        int i11 = i10 % 2;
        List clickTrackingBeacons = clickTrackingBeacons(videoClicks);
        if (i11 != 0) {
            int length = 12 / 0;
        }
        return clickTrackingBeacons;
    }

    /**
     * Outer step of the banner-listener handler; delegates to setBannerListener, then sets guardB
     * from the guardA the inner call wrote.
     */
    public static void bindBannerListener(BannerView bannerView, BannerView.EventListener eventListener) {
        int i10 = guardA + 95;
        guardB = i10 % 128;
        int i11 = i10 % 2;
        setBannerListener(bannerView, eventListener);
        if (i11 == 0) {
            throw null;
        }
        guardB = (guardA + 3) % 128;
    }

    /**
     * Outer step of the interactor state-listener handler; both counter writes are unconditional,
     * and the second uses the guardA left by addInteractorStateListener.
     */
    public static void addStateListener(AdInteractor adInteractor, StateMachine.Listener listener) {
        guardA = (guardB + 35) % 128;
        addInteractorStateListener(adInteractor, listener);
        guardB = (guardA + 75) % 128;
    }

    /**
     * Outer step of the interstitial event-listener handler; the parity of guardB + 123 is taken
     * before bindEventListener runs and rewrites both counters.
     */
    public static void bindNotificationsListener(EventListenerNotificationsInterface eventListenerNotificationsInterface, EventListener eventListener) {
        int i10 = guardB + 123;
        guardA = i10 % 128;
        int i11 = i10 % 2;
        bindEventListener(eventListenerNotificationsInterface, eventListener);
        if (i11 != 0) {
            int length = 86 / 0;
        }
    }

    // Maps an encoded class key to the matching SDK class.
    @Override
    public final Class resolveClass(String str) {
        // Switching on hashCode narrows each lookup to a single case; the equals check then
        // rejects other strings that share that hash, and both such a mismatch and a hash with no
        // case yield null.
        switch (str.hashCode()) {
            case -2049897434: {
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                // Each case builds the xor char, table offset and length for decodeString from
                // platform calls, decodes and compares; nothing is cached, so every lookup decodes
                // again and takes DecodeState.lock.
                if (str.equals(decodeString((char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1),
                        (ViewConfiguration.getTapTimeout() >> 16) + 626, KeyEvent.normalizeMetaState(0) + 11).intern())) {
                    return VideoClicks.class;
                }
                return null;
            }
            case -1900544603: {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                char c10 = (char) ((scrollFriction > 0.0f ? 1 : scrollFriction == 0.0f ? 0 : -1) - 1);
                int i10 = ExpandableListView.getPackedPositionType(0L) + 1344;
                float complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
                if (str.equals(decodeString(c10, i10, (complexToFraction > 0.0f ? 1 : complexToFraction == 0.0f ? 0 : -1) + 26).intern())) {
                    // On a match this case chooses between two classes by the parity of guardB +
                    // 93 and also stores that sum modulo 128 in guardA; with guardB at 1 the sum
                    // 94 is even, so InterstitialAdBaseDelegate is returned.
                    int i11 = guardB + 93;
                    guardA = i11 % 128;
                    if (i11 % 2 != 0) {
                        return Advertiser.class;
                    }
                    return InterstitialAdBaseDelegate.class;
                }
                return null;
            }
            case -1861698122:
                if (str.equals(decodeString((char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 15462),
                        (ViewConfiguration.getDoubleTapTimeout() >> 16) + 368,
                        28 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern())) {
                    return InterstitialVideoAdPresenter.class;
                }
                return null;
            case -1769924254:
                if (str.equals(decodeString((char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 35630),
                        771 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                        (ViewConfiguration.getScrollBarSize() >> 8) + 8).intern())) {
                    return AdObject.class;
                }
                return null;
            case -1677935844:
                if (str.equals(decodeString((char) (TextUtils.getOffsetAfter("", 0) + 39382),
                        511 - ExpandableListView.getPackedPositionGroup(0L), 11 - Color.green(0)).intern())) {
                    // On a match the class depends on guardB + 125: with guardB at 1 the sum 126
                    // is even, so VideoPlayer is returned and guardA becomes 126.
                    int i10 = guardB + 125;
                    guardA = i10 % 128;
                    if (i10 % 2 != 0) {
                        return InterstitialAdBaseDelegate.class;
                    }
                    return VideoPlayer.class;
                }
                return null;
            case -1675718270: {
                char c10 = (char) TextUtils.getCapsMode("", 0, 0);
                float complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
                if (str.equals(decodeString(c10, 2118 - (complexToFraction > 0.0f ? 1 : complexToFraction == 0.0f ? 0 : -1),
                        (android.os.Process.myTid() >> 22) + 25).intern())) {
                    return EventListener.class;
                }
                return null;
            }
            case -1674650815:
                if (str.equals(decodeString((char) TextUtils.getOffsetAfter("", 0), 330 - Color.red(0),
                        27 - (ViewConfiguration.getPressedStateDuration() >> 16)).intern())) {
                    return InterstitialModuleInterface.class;
                }
                return null;
            case -1605194088:
                if (str.equals(decodeString((char) ExpandableListView.getPackedPositionGroup(0L),
                        747 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                        (ViewConfiguration.getScrollBarSize() >> 8) + 24).intern())) {
                    return RewardedVideoAdPresenter.class;
                }
                return null;
            case -1584225191:
                if (str.equals(decodeString((char) (TextUtils.indexOf("", "") + 17860),
                        806 - (ViewConfiguration.getKeyRepeatDelay() >> 16), 38 - TextUtils.lastIndexOf("", '0', 0, 0))
                        .intern())) {
                    return BannerView.class;
                }
                return null;
            case -1583575161: {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                if (str.equals(decodeString((char) (37110 - (scrollFriction > 0.0f ? 1 : scrollFriction == 0.0f ? 0 : -1)),
                        420 - TextUtils.getTrimmedLength(""), 52 - (ViewConfiguration.getDoubleTapTimeout() >> 16))
                        .intern())) {
                    return SmaatoSdkBrowserActivity.class;
                }
                return null;
            }
            case -1571835843:
                if (str.equals(decodeString((char) (KeyEvent.normalizeMetaState(0) + 12305),
                        1158 - TextUtils.lastIndexOf("", '0', 0, 0), TextUtils.getTrimmedLength("") + 16).intern())) {
                    return InterstitialBase.class;
                }
                return null;
            case -1503687848: {
                float maxVolume = AudioTrack.getMaxVolume();
                if (str.equals(decodeString((char) ((maxVolume > 0.0f ? 1 : maxVolume == 0.0f ? 0 : -1) + 25953),
                        486 - TextUtils.indexOf("", '0', 0, 0), 23 - (byte) KeyEvent.getModifierMetaStateMask())
                        .intern())) {
                    return VastVideoPlayerPresenter.class;
                }
                return null;
            }
            case -1440136784: {
                char c10 = (char) (38482 - ExpandableListView.getPackedPositionGroup(0L));
                int i10 = 585 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                if (str.equals(decodeString(c10, i10, (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 20).intern())) {
                    return VastCompanionScenario.class;
                }
                return null;
            }
            case -1436015311: {
                long uptimeMillis = SystemClock.uptimeMillis();
                if (str.equals(decodeString((char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 7853),
                        (android.os.Process.getThreadPriority(0) + 20 >> 6) + 1453,
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 16).intern())) {
                    return SomaRemoteSource.class;
                }
                return null;
            }
            case -1402220894: {
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                if (str.equals(decodeString((char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)
                        + 1), ExpandableListView.getPackedPositionType(0L) + 1955,
                        ExpandableListView.getPackedPositionGroup(0L) + 20).intern())) {
                    // Fully qualified because the imported VideoPlayer.LifecycleListener, resolved
                    // by case -1219148258, belongs to a different package.
                    return com.smaato.sdk.video.vast.vastplayer.VideoPlayer.LifecycleListener.class;
                }
                return null;
            }
            case -1341412401: {
                char c10 = (char) (60083 - ExpandableListView.getPackedPositionType(0L));
                float scrollFriction = ViewConfiguration.getScrollFriction();
                if (str.equals(decodeString(c10, 1371 - (scrollFriction > 0.0f ? 1 : scrollFriction == 0.0f ? 0 : -1),
                        21 - TextUtils.getCapsMode("", 0, 0)).intern())) {
                    return SmaatoSdkViewDelegate.class;
                }
                return null;
            }
            case -1233246005: {
                char c10 = (char) View.combineMeasuredStates(0, 0);
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                if (str.equals(decodeString(c10, 699 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                        (ViewConfiguration.getFadingEdgeLength() >> 16) + 29).intern())) {
                    return RetainedAdPresenterRepository.class;
                }
                return null;
            }
            case -1219148258:
                if (str.equals(decodeString((char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 20888),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 779, android.os.Process.getGidForName("") + 18)
                        .intern())) {
                    return VideoPlayer.LifecycleListener.class;
                }
                return null;
            case -1087751373:
                if (str.equals(decodeString((char) (62656 - (ViewConfiguration.getKeyRepeatDelay() >> 16)),
                        858 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                        22 - (ViewConfiguration.getScrollBarSize() >> 8)).intern())) {
                    return RichMediaAdContentView.class;
                }
                return null;
            case -1071862731: {
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                char c10 = (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)
                        + 4195);
                int i10 = 2034 - TextUtils.lastIndexOf("", '0', 0, 0);
                long uptimeMillis = SystemClock.uptimeMillis();
                if (str.equals(decodeString(c10, i10, 25 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)).intern())) {
                    return VastScenarioCreativeData.class;
                }
                return null;
            }
            case -1040892388:
                if (str.equals(decodeString((char) (18115 - TextUtils.indexOf("", "")), View.resolveSizeAndState(0, 0, 0) + 1992,
                        KeyEvent.normalizeMetaState(0) + 12).intern())) {
                    return VastScenario.class;
                }
                return null;
            case -1025547468:
                if (str.equals(decodeString((char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 33307),
                        1322 - KeyEvent.normalizeMetaState(0), 22 - TextUtils.getOffsetBefore("", 0)).intern())) {
                    return InterstitialAdDelegate.class;
                }
                return null;
            case -1013665366:
                if (str.equals(decodeString((char) (ViewConfiguration.getTouchSlop() >> 8), 923 - View.MeasureSpec.getMode(0),
                        TextUtils.getOffsetBefore("", 0) + 17).intern())) {
                    return RichMediaAdObject.class;
                }
                return null;
            case -920640106:
                if (str.equals(decodeString((char) View.MeasureSpec.makeMeasureSpec(0, 0), Gravity.getAbsoluteGravity(0, 0) + 1582,
                        18 - Drawable.resolveOpacity(0, 0)).intern())) {
                    return RewardedAdDelegate.class;
                }
                return null;
            case -787846165: {
                float minVolume = AudioTrack.getMinVolume();
                char c10 = (char) (49541 - (minVolume > 0.0f ? 1 : minVolume == 0.0f ? 0 : -1));
                int i10 = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1546;
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                if (str.equals(decodeString(c10, i10, 37 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1))
                        .intern())) {
                    return RewardedAdEventListenerNotifications.class;
                }
                return null;
            }
            case -742272100: {
                char c10 = (char) Gravity.getAbsoluteGravity(0, 0);
                float complexToFloat = TypedValue.complexToFloat(0);
                if (str.equals(decodeString(c10, 1790 - (complexToFloat > 0.0f ? 1 : complexToFloat == 0.0f ? 0 : -1),
                        (ViewConfiguration.getScrollBarSize() >> 8) + 39).intern())) {
                    return VideoWrappedInRichMediaAdResponseParser.class;
                }
                return null;
            }
            case -712253219:
                if (str.equals(decodeString((char) (android.os.Process.myPid() >> 22), (android.os.Process.myTid() >> 22) + 900,
                        (ViewConfiguration.getLongPressTimeout() >> 16) + 23).intern())) {
                    return BannerView.EventListener.class;
                }
                return null;
            case -589175173:
                if (str.equals(decodeString((char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 11452),
                        TextUtils.indexOf("", "", 0, 0) + 845, (ViewConfiguration.getTapTimeout() >> 16) + 13).intern())) {
                    return AdContentView.class;
                }
                return null;
            case -572702516:
                if (str.equals(decodeString((char) (android.os.Process.getGidForName("") + 61917),
                        1747 - (ViewConfiguration.getScrollBarSize() >> 8), 8 - TextUtils.lastIndexOf("", '0', 0, 0))
                        .intern())) {
                    return AdRequest.class;
                }
                return null;
            case -541270242:
                if (str.equals(decodeString((char) (View.combineMeasuredStates(0, 0) + 8830), 972 - KeyEvent.getDeadChar(0, 0),
                        12 - TextUtils.lastIndexOf("", '0', 0)).intern())) {
                    // On a match ApiAdResponse is returned only when guardA + 109 is odd; with
                    // guardA at 0 the sum is 109, so guardB becomes 109 and the class is returned.
                    int i10 = guardA + 109;
                    guardB = i10 % 128;
                    if (i10 % 2 == 0) {
                        return null;
                    }
                    return ApiAdResponse.class;
                }
                return null;
            case -520974940:
                if (str.equals(decodeString((char) Gravity.getAbsoluteGravity(0, 0), 1736 - TextUtils.indexOf("", '0', 0),
                        (ViewConfiguration.getDoubleTapTimeout() >> 16) + 10).intern())) {
                    return AdResponse.class;
                }
                return null;
            case -385360049: {
                char c10 = (char) (11585 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
                int i10 = 691 - Drawable.resolveOpacity(0, 0);
                float complexToFloat = TypedValue.complexToFloat(0);
                if (str.equals(decodeString(c10, i10, (complexToFloat > 0.0f ? 1 : complexToFloat == 0.0f ? 0 : -1) + 8).intern())) {
                    return Metadata.class;
                }
                return null;
            }
            case -323297896: {
                char c10 = (char) (TextUtils.indexOf("", "") + 14658);
                int i10 = View.resolveSizeAndState(0, 0, 0) + 606;
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                if (str.equals(decodeString(c10, i10, (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 19).intern())) {
                    return VastElementPresenter.class;
                }
                return null;
            }
            case -284636416: {
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                if (str.equals(decodeString((char) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)
                        + 57099), 1669 - View.combineMeasuredStates(0, 0), View.resolveSizeAndState(0, 0, 0) + 15)
                        .intern())) {
                    return BannerAdRequest.class;
                }
                return null;
            }
            case -273562919:
                if (str.equals(decodeString((char) (ViewConfiguration.getPressedStateDuration() >> 16),
                        View.resolveSizeAndState(0, 0, 0) + 955, 16 - TextUtils.indexOf("", '0', 0)).intern())) {
                    return BannerAdPresenter.class;
                }
                return null;
            case -270120119:
                if (str.equals(decodeString((char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                        1868 - (KeyEvent.getMaxKeyCode() >> 16),
                        (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 28).intern())) {
                    return MvvmCommonInterface.class;
                }
                return null;
            case -19118816:
                if (str.equals(decodeString((char) (39153 - Drawable.resolveOpacity(0, 0)),
                        1829 - (ViewConfiguration.getPressedStateDuration() >> 16), 18 - KeyEvent.normalizeMetaState(0))
                        .intern())) {
                    return ImageAdContentView.class;
                }
                return null;
            case -6319260: {
                float length = PointF.length(0.0f, 0.0f);
                if (str.equals(decodeString((char) (length > 0.0f ? 1 : length == 0.0f ? 0 : -1),
                        TextUtils.indexOf("", "") + 1216, 27 - (android.os.Process.myTid() >> 22)).intern())) {
                    return InterstitialAdBaseViewModel.class;
                }
                return null;
            }
            case 8254577:
                if (str.equals(decodeString((char) (TextUtils.indexOf("", '0', 0) + 22851),
                        (ViewConfiguration.getJumpTapTimeout() >> 16) + 316, (android.os.Process.myTid() >> 22) + 14)
                        .intern())) {
                    return DiInterstitial.class;
                }
                return null;
            case 35040560: {
                char c10 = (char) Color.argb(0, 0, 0, 0);
                float length = PointF.length(0.0f, 0.0f);
                if (str.equals(decodeString(c10, (length > 0.0f ? 1 : length == 0.0f ? 0 : -1) + 472, 15 - Color.alpha(0))
                        .intern())) {
                    return VastVideoPlayer.class;
                }
                return null;
            }
            case 38686469:
                if (str.equals(decodeString((char) (47489 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)),
                        1011 - View.combineMeasuredStates(0, 0), 55 - Color.red(0)).intern())) {
                    return InterstitialAdActivity.class;
                }
                return null;
            case 73990117: {
                char c10 = (char) (39285 - android.os.Process.getGidForName(""));
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if (str.equals(decodeString(c10, 1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                        9 - View.MeasureSpec.getMode(0)).intern())) {
                    return SmaatoSdk.class;
                }
                return null;
            }
            case 114527097: {
                char c10 = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 33262);
                long uptimeMillis = SystemClock.uptimeMillis();
                if (str.equals(decodeString(c10, 1773 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                        TextUtils.getOffsetAfter("", 0) + 18).intern())) {
                    return VideoResourceCache.class;
                }
                return null;
            }
            case 144295720:
                if (str.equals(decodeString((char) (ViewConfiguration.getTapTimeout() >> 16),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 1915, View.MeasureSpec.getMode(0) + 27).intern())) {
                    // Fully qualified because the imported VastVideoPlayerPresenter, resolved by
                    // case -1503687848, belongs to a different package.
                    return com.smaato.sdk.video.vast.vastplayer.VastVideoPlayerPresenter.class;
                }
                return null;
            case 181475721: {
                char c10 = (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 5607);
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                if (str.equals(decodeString(c10, (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 879,
                        20 - Color.alpha(0)).intern())) {
                    return WatermarkImageButton.class;
                }
                return null;
            }
            case 204897024:
                if (str.equals(decodeString((char) (Color.red(0) + 20607), (ViewConfiguration.getTapTimeout() >> 16) + 1391,
                        View.resolveSize(0, 0) + 21).intern())) {
                    return InterstitialAdRequest.class;
                }
                return null;
            case 216348240:
                if (str.equals(decodeString((char) (KeyEvent.keyCodeFromString("") + 6548), View.getDefaultSize(0, 0) + 1896,
                        17 - TextUtils.indexOf("", '0', 0, 0)).intern())) {
                    // On a match the class depends on guardB + 49: with guardB at 1 the sum 50 is
                    // even, so the vastplayer VastVideoPlayer class is returned.
                    int i10 = guardB + 49;
                    guardA = i10 % 128;
                    if (i10 % 2 != 0) {
                        return InterstitialAdRequest.class;
                    }
                    return com.smaato.sdk.video.vast.vastplayer.VastVideoPlayer.class;
                }
                return null;
            case 280670893:
                if (str.equals(decodeString((char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 60059),
                        194 - TextUtils.indexOf("", '0', 0, 0), TextUtils.lastIndexOf("", '0', 0) + 32).intern())) {
                    return InterstitialAdPresenter.Listener.class;
                }
                return null;
            case 305949075: {
                char c10 = (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 10161);
                int i10 = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 1527;
                long uptimeMillis = SystemClock.uptimeMillis();
                if (str.equals(decodeString(c10, i10, 20 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)).intern())) {
                    return RewardedAdViewModel.class;
                }
                return null;
            }
            case 312751073:
                if (str.equals(decodeString((char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 58373),
                        1975 - View.combineMeasuredStates(0, 0), (ViewConfiguration.getTouchSlop() >> 8) + 17).intern())) {
                    return VastParsingResult.class;
                }
                return null;
            case 320151695: {
                char c10 = (char) ((ViewConfiguration.getTouchSlop() >> 8) + 38713);
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                long packedPositionForChild1 = ExpandableListView.getPackedPositionForChild(0, 0);
                if (str.equals(decodeString(c10, (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 227,
                        (packedPositionForChild1 < 0L ? -1 : packedPositionForChild1 == 0L ? 0 : 1) + 15).intern())) {
                    // A match also updates guardB, but the returned class does not depend on it.
                    guardB = (guardA + 23) % 128;
                    return InterstitialAd.class;
                }
                return null;
            }
            case 349056031:
                if (str.equals(decodeString((char) (11691 - TextUtils.indexOf("", '0', 0)), 1287 - KeyEvent.getDeadChar(0, 0),
                        83 - AndroidCharacter.getMirror('0')).intern())) {
                    return EventListenerNotificationsInterface.class;
                }
                return null;
            case 452090875:
                if (str.equals(decodeString((char) (45424 - (ViewConfiguration.getFadingEdgeLength() >> 16)),
                        1506 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                        20 - TextUtils.indexOf("", '0', 0, 0)).intern())) {
                    return SimpleModuleInterface.class;
                }
                return null;
            case 488451095:
                if (str.equals(decodeString((char) (28556 - (KeyEvent.getMaxKeyCode() >> 16)), View.resolveSize(0, 0) + 283,
                        7 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern())) {
                    return AdEvent.class;
                }
                return null;
            case 496581789:
                if (str.equals(decodeString((char) (TextUtils.lastIndexOf("", '0') + 55919),
                        1469 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                        37 - (ViewConfiguration.getScrollBarSize() >> 8)).intern())) {
                    return InterstitialModuleInterface.class;
                }
                return null;
            case 578263171:
                if (str.equals(decodeString((char) View.resolveSizeAndState(0, 0, 0), 985 - View.getDefaultSize(0, 0),
                        26 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern())) {
                    return InterstitialAdActivity.class;
                }
                return null;
            case 588580693: {
                char c10 = (char) TextUtils.getCapsMode("", 0, 0);
                float scrollFriction = ViewConfiguration.getScrollFriction();
                if (str.equals(decodeString(c10, 291 - (scrollFriction > 0.0f ? 1 : scrollFriction == 0.0f ? 0 : -1),
                        26 - (android.os.Process.myTid() >> 22)).intern())) {
                    return InterstitialAdLoaderPlugin.class;
                }
                return null;
            }
            case 597879523:
                if (str.equals(decodeString((char) ((KeyEvent.getMaxKeyCode() >> 16) + 20386),
                        1755 - MotionEvent.axisFromString(""), 16 - (ViewConfiguration.getJumpTapTimeout() >> 16))
                        .intern())) {
                    return AdResponseParser.class;
                }
                return null;
            case 623119894:
                if (str.equals(decodeString((char) (ViewConfiguration.getScrollDefaultDelay() >> 16),
                        522 - KeyEvent.getDeadChar(0, 0), 17 - KeyEvent.keyCodeFromString("")).intern())) {
                    return SystemMediaPlayer.class;
                }
                return null;
            case 650807658: {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                if (str.equals(decodeString((char) ((scrollFriction > 0.0f ? 1 : scrollFriction == 0.0f ? 0 : -1) + 58494),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 672,
                        20 - (ViewConfiguration.getLongPressTimeout() >> 16)).intern())) {
                    // As in case 320151695, the counter write on a match does not affect which
                    // class is returned.
                    guardA = (guardB + 27) % 128;
                    return StateMachine.Listener.class;
                }
                return null;
            }
            case 675758650:
                if (str.equals(decodeString((char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                        (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 1261, 25 - TextUtils.indexOf("", '0', 0))
                        .intern())) {
                    return EventListenerNotifications.class;
                }
                return null;
            case 676623548: {
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                float complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
                if (str.equals(decodeString((char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                        2083 - (complexToFraction > 0.0f ? 1 : complexToFraction == 0.0f ? 0 : -1),
                        14 - TextUtils.getTrimmedLength("")).intern())) {
                    return StaticResource.class;
                }
                return null;
            }
            case 702241176:
                if (str.equals(decodeString((char) View.combineMeasuredStates(0, 0), 1636 - Color.green(0), 15 - Color.blue(0))
                        .intern())) {
                    return BannerViewModel.class;
                }
                return null;
            case 794130622:
                if (str.equals(decodeString((char) Drawable.resolveOpacity(0, 0), View.getDefaultSize(0, 0) + 9,
                        (android.os.Process.myTid() >> 22) + 22).intern())) {
                    // The interstitial package's own InterstitialAdActivity, distinct from the
                    // imported view class; this key and case 847197472 both resolve to it.
                    return com.smaato.sdk.interstitial.InterstitialAdActivity.class;
                }
                return null;
            case 812241244: {
                float complexToFloat = TypedValue.complexToFloat(0);
                if (str.equals(decodeString((char) (12140 - (complexToFloat > 0.0f ? 1 : complexToFloat == 0.0f ? 0 : -1)),
                        TextUtils.indexOf("", '0', 0) + 540, 21 - TextUtils.lastIndexOf("", '0', 0, 0)).intern())) {
                    return CompanionPresenterImpl.class;
                }
                return null;
            }
            case 835423389: {
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                if (str.equals(decodeString((char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)
                        - 1), (android.os.Process.myTid() >> 22) + 1706, 31 - Drawable.resolveOpacity(0, 0))
                        .intern())) {
                    return BannerModuleInterface.class;
                }
                return null;
            }
            case 846122526:
                if (str.equals(decodeString((char) Color.green(0), TextUtils.getCapsMode("", 0, 0) + 1847,
                        21 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)).intern())) {
                    guardB = (guardA + 23) % 128;
                    return ImageAdResponseParser.class;
                }
                return null;
            case 847197472:
                if (str.equals(decodeString((char) (android.os.Process.myTid() >> 22), 31 - TextUtils.indexOf("", "", 0),
                        50 - KeyEvent.getDeadChar(0, 0)).intern())) {
                    return com.smaato.sdk.interstitial.InterstitialAdActivity.class;
                }
                return null;
            case 847587288:
                if (str.equals(decodeString((char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 46523),
                        561 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                        24 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern())) {
                    return VastElementPresenterImpl.class;
                }
                return null;
            case 884316988: {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if (str.equals(decodeString((char) (1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                        (ViewConfiguration.getScrollDefaultDelay() >> 16) + 647,
                        12 - TextUtils.getOffsetAfter("", 0)).intern())) {
                    // On a match the class depends on guardB + 65: with guardB at 1 the sum 66 is
                    // even, so AdInteractor is returned.
                    int i10 = guardB + 65;
                    guardA = i10 % 128;
                    if (i10 % 2 != 0) {
                        return InterstitialModuleInterface.class;
                    }
                    return AdInteractor.class;
                }
                return null;
            }
            case 916971807:
                if (str.equals(decodeString((char) TextUtils.indexOf("", "", 0),
                        1243 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                        TextUtils.getOffsetAfter("", 0) + 18).intern())) {
                    guardB = (guardA + 111) % 128;
                    return SmaatoSdkViewModel.class;
                }
                return null;
            case 961844241: {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                if (str.equals(decodeString((char) (1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                        (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 796,
                        9 - TextUtils.lastIndexOf("", '0', 0, 0)).intern())) {
                    // A second key that also resolves to BannerView, alongside case -1584225191.
                    return BannerView.class;
                }
                return null;
            }
            case 967684716: {
                char c10 = (char) (View.combineMeasuredStates(0, 0) + 12352);
                int i10 = (ViewConfiguration.getEdgeSlop() >> 16) + 81;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if (str.equals(decodeString(c10, i10, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 29).intern())) {
                    return RewardedInterstitialAdActivity.class;
                }
                return null;
            }
            case 973798583: {
                char c10 = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
                float minVolume = AudioTrack.getMinVolume();
                if (str.equals(decodeString(c10, 728 - (minVolume > 0.0f ? 1 : minVolume == 0.0f ? 0 : -1), Color.green(0) + 19)
                        .intern())) {
                    return RewardedAdPresenter.class;
                }
                return null;
            }
            case 1060616468:
                if (str.equals(decodeString((char) (View.combineMeasuredStates(0, 0) + 46266),
                        2059 - (ViewConfiguration.getScrollBarSize() >> 8), AndroidCharacter.getMirror('0') - 24)
                        .intern())) {
                    return VastScenarioResourceData.class;
                }
                return null;
            case 1119630518:
                if (str.equals(decodeString((char) Drawable.resolveOpacity(0, 0), 1651 - View.MeasureSpec.getMode(0),
                        18 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern())) {
                    return BannerViewDelegate.class;
                }
                return null;
            case 1162892950: {
                char c10 = (char) (AndroidCharacter.getMirror('0') - 48);
                float scrollFriction = ViewConfiguration.getScrollFriction();
                if (str.equals(decodeString(c10, 660 - (scrollFriction > 0.0f ? 1 : scrollFriction == 0.0f ? 0 : -1),
                        Color.blue(0) + 12).intern())) {
                    return StateMachine.class;
                }
                return null;
            }
            case 1178278880: {
                char c10 = (char) (TextUtils.indexOf("", "", 0) + 13533);
                int i10 = TextUtils.indexOf("", "", 0) + 2097;
                float maxVolume = AudioTrack.getMaxVolume();
                if (str.equals(decodeString(c10, i10, 22 - (maxVolume > 0.0f ? 1 : maxVolume == 0.0f ? 0 : -1)).intern())) {
                    return com.smaato.sdk.rewarded.EventListener.class;
                }
                return null;
            }
            case 1266924544:
                if (str.equals(decodeString((char) Color.blue(0), (ViewConfiguration.getJumpTapTimeout() >> 16) + 1175,
                        KeyEvent.normalizeMetaState(0) + 18).intern())) {
                    return InterstitialAdBase.class;
                }
                return null;
            case 1348788149: {
                char c10 = (char) (MotionEvent.axisFromString("") + 1);
                int i10 = 1193 - Color.alpha(0);
                float maxVolume = AudioTrack.getMaxVolume();
                if (str.equals(decodeString(c10, i10, 24 - (maxVolume > 0.0f ? 1 : maxVolume == 0.0f ? 0 : -1)).intern())) {
                    return InterstitialAdViewModel.class;
                }
                return null;
            }
            case 1404027096: {
                char c10 = (char) View.getDefaultSize(0, 0);
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                if (str.equals(decodeString(c10, (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 239,
                        (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 43).intern())) {
                    return InterstitialServerAdFormatResolvingFunction.class;
                }
                return null;
            }
            case 1467009488: {
                float maxVolume = AudioTrack.getMaxVolume();
                if (str.equals(decodeString((char) ((maxVolume > 0.0f ? 1 : maxVolume == 0.0f ? 0 : -1) + 54099),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 638, 9 - TextUtils.indexOf("", '0', 0, 0)).intern())) {
                    return VastBeacon.class;
                }
                return null;
            }
            case 1512520214:
                if (str.equals(decodeString((char) (42249 - TextUtils.lastIndexOf("", '0', 0)),
                        (ViewConfiguration.getTapTimeout() >> 16) + 111,
                        (android.os.Process.getThreadPriority(0) + 20 >> 6) + 61).intern())) {
                    return RewardedInterstitialAdActivity.class;
                }
                return null;
            case 1529031602:
                if (str.equals(decodeString((char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                        396 - TextUtils.indexOf("", "", 0), 24 - (ViewConfiguration.getEdgeSlop() >> 16)).intern())) {
                    return SmaatoSdkBrowserActivity.class;
                }
                return null;
            case 1607887623: {
                char c10 = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                if (str.equals(decodeString(c10, (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 1599,
                        36 - (ViewConfiguration.getTouchSlop() >> 8)).intern())) {
                    return RewardedAdsModuleInterface.class;
                }
                return null;
            }
            case 1682698788:
                if (str.equals(decodeString((char) ExpandableListView.getPackedPositionType(0L),
                        2003 - TextUtils.lastIndexOf("", '0', 0, 0), TextUtils.lastIndexOf("", '0', 0) + 22).intern())) {
                    return VastMediaFileScenario.class;
                }
                return null;
            case 1737707748: {
                char c10 = (char) TextUtils.getOffsetBefore("", 0);
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                if (str.equals(decodeString(c10, (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 1940,
                        14 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern())) {
                    return com.smaato.sdk.video.vast.vastplayer.VideoPlayer.class;
                }
                return null;
            }
            case 1758259732: {
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                char c10 = (char) (16973 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1));
                int i10 = Color.red(0) + 940;
                float scrollFriction = ViewConfiguration.getScrollFriction();
                if (str.equals(decodeString(c10, i10, (scrollFriction > 0.0f ? 1 : scrollFriction == 0.0f ? 0 : -1) + 14).intern())) {
                    return BaseAdPresenter.class;
                }
                return null;
            }
            case 1839156017: {
                float minVolume = AudioTrack.getMinVolume();
                if (str.equals(decodeString((char) (minVolume > 0.0f ? 1 : minVolume == 0.0f ? 0 : -1),
                        View.MeasureSpec.getSize(0) + 1066, Color.alpha(0) + 34).intern())) {
                    // This case and case 2025864597 leave the switch on a match instead of
                    // returning, so both reach the shared return after it.
                    break;
                }
                return null;
            }
            case 1943455869:
                if (str.equals(decodeString((char) View.MeasureSpec.getSize(0), TextUtils.indexOf("", "") + 1425,
                        27 - TextUtils.indexOf("", '0', 0)).intern())) {
                    return InterstitialSomaRemoteSource.class;
                }
                return null;
            case 2016637657: {
                char c10 = (char) (android.os.Process.myTid() >> 22);
                int i10 = 172 - View.MeasureSpec.getSize(0);
                float maxVolume = AudioTrack.getMaxVolume();
                if (str.equals(decodeString(c10, i10, 24 - (maxVolume > 0.0f ? 1 : maxVolume == 0.0f ? 0 : -1)).intern())) {
                    return InterstitialAdPresenter.class;
                }
                return null;
            }
            case 2025864597: {
                float length = PointF.length(0.0f, 0.0f);
                if (str.equals(decodeString((char) (length > 0.0f ? 1 : length == 0.0f ? 0 : -1),
                        1100 - View.MeasureSpec.getMode(0), TextUtils.indexOf("", '0', 0) + 60).intern())) {
                    break;
                }
                return null;
            }
            case 2065545547:
                if (str.equals(decodeString((char) View.MeasureSpec.getMode(0),
                        (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 2025,
                        (ViewConfiguration.getWindowTouchSlop() >> 8) + 10).intern())) {
                    return Advertiser.class;
                }
                return null;
            case 2067789221:
                if (str.equals(decodeString((char) (Color.blue(0) + 55487), 357 - KeyEvent.keyCodeFromString(""),
                        (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 11).intern())) {
                    return AdPresenter.class;
                }
                return null;
            case 2106788284:
                if (str.equals(decodeString((char) (-1 - TextUtils.indexOf("", '0')), TextUtils.indexOf("", '0', 0) + 1413,
                        13 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern())) {
                    return SomaAdRequest.class;
                }
                return null;
            case 2127198333:
                if (str.equals(decodeString((char) ((byte) KeyEvent.getModifierMetaStateMask() + 16081),
                        1684 - Color.argb(0, 0, 0, 0), 22 - Color.blue(0)).intern())) {
                    int i10 = guardA + 91;
                    guardB = i10 % 128;
                    // On a match the class depends on guardA + 91: with guardA at 0 the sum 91 is
                    // odd, so BannerSomaRemoteSource is returned and guardB becomes 91.
                    return i10 % 2 == 0 ? InterstitialAdBaseViewModel.class : BannerSomaRemoteSource.class;
                }
                return null;
            default:
                return null;
        }
        // Reached only through the two break statements above; every other path returns inside the
        // switch.
        return com.smaato.sdk.rewarded.view.RewardedInterstitialAdActivity.class;
    }

    // Bridge functions keyed by their decoded names.
    @Override
    public final Map getHandlers() {
        // A new map is built on each call, so a caller may change it without affecting later
        // calls; keys are interned decoded names, and a repeated name would replace the earlier
        // callback because HashMap.put overwrites.
        HashMap hashMap = new HashMap();
        // Takes no arguments: the list is ignored and the value comes from the SDK's static state
        // through publisherIdValue.
        hashMap.put(decodeString((char) (30485 - AndroidCharacter.getMirror('0')), 2143 - Color.argb(0, 0, 0, 0),
                62 - AndroidCharacter.getMirror('0')).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.publisherIdValue();
            }
        });
        float complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
        hashMap.put(decodeString((char) (49821 - (complexToFraction > 0.0f ? 1 : complexToFraction == 0.0f ? 0 : -1)),
                TextUtils.getOffsetBefore("", 0) + 2157, 60 - AndroidCharacter.getMirror('0')).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Single-argument handlers cast list.get(0): an empty list throws
                // IndexOutOfBoundsException, and an element of another type throws
                // ClassCastException before any SDK call is made.
                return SmaatoBridgeRegistry.presenterAdSpaceId((AdPresenter) list.get(0));
            }
        });
        hashMap.put(decodeString((char) (ViewConfiguration.getFadingEdgeLength() >> 16),
                2169 - (ViewConfiguration.getJumpTapTimeout() >> 16), 12 - View.resolveSize(0, 0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.presenterSessionIdValue((AdPresenter) list.get(0));
            }
        });
        hashMap.put(decodeString((char) (-1 - TextUtils.lastIndexOf("", '0', 0)), (ViewConfiguration.getWindowTouchSlop() >> 8) + 2181,
                13 - KeyEvent.normalizeMetaState(0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.presenterCreativeIdValue((AdPresenter) list.get(0));
            }
        });
        hashMap.put(decodeString((char) (45018 - (ViewConfiguration.getDoubleTapTimeout() >> 16)),
                2194 - (ViewConfiguration.getWindowTouchSlop() >> 8), 30 - TextUtils.indexOf("", "", 0, 0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.baseAdSpaceIdValue((InterstitialAdBase) list.get(0));
            }
        });
        char c1 = (char) View.MeasureSpec.getMode(0);
        float complexToFloat = TypedValue.complexToFloat(0);
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        hashMap.put(decodeString(c1, (complexToFloat > 0.0f ? 1 : complexToFloat == 0.0f ? 0 : -1) + 2224,
                29 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.baseSessionIdValue((InterstitialAdBase) list.get(0));
            }
        });
        hashMap.put(decodeString((char) TextUtils.indexOf("", ""), View.MeasureSpec.getSize(0) + 2254,
                ExpandableListView.getPackedPositionGroup(0L) + 31).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.baseCreativeIdValue((InterstitialAdBase) list.get(0));
            }
        });
        float scrollFriction = ViewConfiguration.getScrollFriction();
        hashMap.put(decodeString((char) ((scrollFriction > 0.0f ? 1 : scrollFriction == 0.0f ? 0 : -1) - 1),
                (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 2285,
                (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 24).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.companionClickThroughValue((VastCompanionScenario) list.get(0));
            }
        });
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        float maxVolume = AudioTrack.getMaxVolume();
        hashMap.put(decodeString((char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1),
                2310 - (maxVolume > 0.0f ? 1 : maxVolume == 0.0f ? 0 : -1), (android.os.Process.myTid() >> 22) + 16).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.beaconUriValue((VastBeacon) list.get(0));
            }
        });
        hashMap.put(decodeString((char) (View.getDefaultSize(0, 0) + 12208), TextUtils.indexOf("", "") + 2325,
                22 - TextUtils.indexOf("", "", 0, 0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.bannerAdSpaceIdOf((BannerView) list.get(0));
            }
        });
        char c2 = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
        float length = PointF.length(0.0f, 0.0f);
        hashMap.put(decodeString(c2, (length > 0.0f ? 1 : length == 0.0f ? 0 : -1) + 2347, TextUtils.indexOf("", "") + 27).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.richMediaContentValue((RichMediaAdObject) list.get(0));
            }
        });
        char c3 = (char) (ExpandableListView.getPackedPositionType(0L) + 2518);
        float minVolume = AudioTrack.getMinVolume();
        hashMap.put(decodeString(c3, (minVolume > 0.0f ? 1 : minVolume == 0.0f ? 0 : -1) + 2374, 39 - KeyEvent.keyCodeFromString("")).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Two-argument form: element 0 is the presenter and element 1 its listener, each
                // cast to its own type, so the order in the list matters; the handler returns null
                // because it only sets state.
                SmaatoBridgeRegistry.attachPresenterListener((InterstitialVideoAdPresenter) list.get(0), (InterstitialAdPresenter.Listener) list.get(1));
                return null;
            }
        });
        hashMap.put(decodeString((char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 56959),
                (ViewConfiguration.getWindowTouchSlop() >> 8) + 2413, 26 - (ViewConfiguration.getTapTimeout() >> 16)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Same two-argument layout as the presenter handler: the banner view first, then
                // its BannerView.EventListener.
                SmaatoBridgeRegistry.bindBannerListener((BannerView) list.get(0), (BannerView.EventListener) list.get(1));
                return null;
            }
        });
        hashMap.put(decodeString((char) Color.green(0), (ViewConfiguration.getTouchSlop() >> 8) + 2439,
                TextUtils.indexOf("", '0', 0, 0) + 17).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Element 0 must be the AdInteractor and element 1 the StateMachine.Listener added
                // to it.
                SmaatoBridgeRegistry.addStateListener((AdInteractor) list.get(0), (StateMachine.Listener) list.get(1));
                return null;
            }
        });
        float complexToFraction1 = TypedValue.complexToFraction(0, 0.0f, 0.0f);
        float length1 = PointF.length(0.0f, 0.0f);
        hashMap.put(decodeString((char) (complexToFraction1 > 0.0f ? 1 : complexToFraction1 == 0.0f ? 0 : -1),
                2455 - (length1 > 0.0f ? 1 : length1 == 0.0f ? 0 : -1), View.resolveSizeAndState(0, 0, 0) + 15).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Returns the raw body bytes of an ApiAdResponse, the one handler here whose
                // result is a byte array.
                return SmaatoBridgeRegistry.responseBody((ApiAdResponse) list.get(0));
            }
        });
        float complexToFloat1 = TypedValue.complexToFloat(0);
        hashMap.put(decodeString((char) (18273 - (complexToFloat1 > 0.0f ? 1 : complexToFloat1 == 0.0f ? 0 : -1)),
                (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 2470,
                21 - (ViewConfiguration.getScrollBarSize() >> 8)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.apiCreativeId((ApiAdResponse) list.get(0));
            }
        });
        hashMap.put(decodeString((char) (41211 - (ViewConfiguration.getKeyRepeatDelay() >> 16)), 2491 - KeyEvent.getDeadChar(0, 0),
                21 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.responseClickUrl((AdResponse) list.get(0));
            }
        });
        hashMap.put(decodeString((char) (ViewConfiguration.getTouchSlop() >> 8),
                2512 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                21 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.responseImageUrl((AdResponse) list.get(0));
            }
        });
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        hashMap.put(decodeString((char) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                2533 - TextUtils.indexOf("", ""), 23 - (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Returns the VAST object as a plain Object, leaving any cast to the caller.
                return SmaatoBridgeRegistry.vastObjectOrThrow((AdResponse) list.get(0));
            }
        });
        hashMap.put(decodeString((char) TextUtils.indexOf("", ""), ExpandableListView.getPackedPositionType(0L) + 2556,
                28 - TextUtils.indexOf("", '0', 0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.richMediaContentOf((AdResponse) list.get(0));
            }
        });
        hashMap.put(decodeString((char) TextUtils.getOffsetBefore("", 0), 2585 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                (ViewConfiguration.getWindowTouchSlop() >> 8) + 30).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.responseClickTrackingUrls((AdResponse) list.get(0));
            }
        });
        long elapsedRealtime = SystemClock.elapsedRealtime();
        hashMap.put(decodeString((char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 58415),
                2615 - (ViewConfiguration.getJumpTapTimeout() >> 16), 35 - (ViewConfiguration.getScrollBarSize() >> 8)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.impressionTrackingList((AdResponse) list.get(0));
            }
        });
        char c4 = (char) KeyEvent.keyCodeFromString("");
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        hashMap.put(decodeString(c4, (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 2649,
                63 - AndroidCharacter.getMirror('0')).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Entry point of the VAST handlers: turns a VastParsingResult into the
                // VastScenario that the companion and media-file handlers take.
                return SmaatoBridgeRegistry.parsingVastScenario((VastParsingResult) list.get(0));
            }
        });
        long elapsedCpuTime1 = android.os.Process.getElapsedCpuTime();
        char c5 = (char) (1 - (elapsedCpuTime1 < 0L ? -1 : elapsedCpuTime1 == 0L ? 0 : 1));
        int i1 = 2665 - (ViewConfiguration.getEdgeSlop() >> 16);
        long elapsedCpuTime2 = android.os.Process.getElapsedCpuTime();
        hashMap.put(decodeString(c5, i1, 25 - (elapsedCpuTime2 < 0L ? -1 : elapsedCpuTime2 == 0L ? 0 : 1)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Companion branch, step one: VastScenario to VastCompanionScenario, whose
                // click-through and resource data have their own handlers.
                return SmaatoBridgeRegistry.companionScenario((VastScenario) list.get(0));
            }
        });
        char c6 = (char) (ViewConfiguration.getScrollBarSize() >> 8);
        int i2 = 2689 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        hashMap.put(decodeString(c6, i2, 28 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Companion branch, step two: resource data, which the next handler turns into a
                // StaticResource.
                return SmaatoBridgeRegistry.companionResourceData((VastCompanionScenario) list.get(0));
            }
        });
        float scrollFriction1 = ViewConfiguration.getScrollFriction();
        hashMap.put(decodeString((char) (1 - (scrollFriction1 > 0.0f ? 1 : scrollFriction1 == 0.0f ? 0 : -1)),
                ExpandableListView.getPackedPositionType(0L) + 2716, 17 - Gravity.getAbsoluteGravity(0, 0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Companion branch, step three: the StaticResource whose uri the following handler
                // returns.
                return SmaatoBridgeRegistry.resourceStaticResource((VastScenarioResourceData) list.get(0));
            }
        });
        hashMap.put(decodeString((char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), KeyEvent.getDeadChar(0, 0) + 2733,
                20 - (ViewConfiguration.getEdgeSlop() >> 16)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.staticResourceUriValue((StaticResource) list.get(0));
            }
        });
        hashMap.put(decodeString((char) (11906 - KeyEvent.keyCodeFromString("")), 2753 - ExpandableListView.getPackedPositionGroup(0L),
                27 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Media-file branch: VastMediaFileScenario to its creative data, read afterwards
                // by the id and adId handlers.
                return SmaatoBridgeRegistry.mediaFileCreativeDataOf((VastMediaFileScenario) list.get(0));
            }
        });
        char c7 = (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 34015);
        long zoomControlsTimeout1 = ViewConfiguration.getZoomControlsTimeout();
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        hashMap.put(decodeString(c7, (zoomControlsTimeout1 < 0L ? -1 : zoomControlsTimeout1 == 0L ? 0 : 1) + 2779,
                (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 29).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Reads the creative data's id field; the next handler reads the adId field of the
                // same object.
                return SmaatoBridgeRegistry.creativeDataId((VastScenarioCreativeData) list.get(0));
            }
        });
        hashMap.put(decodeString((char) (3323 - KeyEvent.normalizeMetaState(0)), View.MeasureSpec.makeMeasureSpec(0, 0) + 2809,
                AndroidCharacter.getMirror('0') - 17).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return SmaatoBridgeRegistry.creativeDataAdId((VastScenarioCreativeData) list.get(0));
            }
        });
        char c8 = (char) (ExpandableListView.getPackedPositionChild(0L) + 1);
        int i3 = (KeyEvent.getMaxKeyCode() >> 16) + 2840;
        float minVolume1 = AudioTrack.getMinVolume();
        hashMap.put(decodeString(c8, i3, (minVolume1 > 0.0f ? 1 : minVolume1 == 0.0f ? 0 : -1) + 24).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Media-file branch, first step: VastScenario to VastMediaFileScenario, shared by
                // the creative-data and VideoClicks handlers.
                return SmaatoBridgeRegistry.scenarioMediaFile((VastScenario) list.get(0));
            }
        });
        hashMap.put(decodeString((char) View.resolveSizeAndState(0, 0, 0), 2864 - Gravity.getAbsoluteGravity(0, 0),
                MotionEvent.axisFromString("") + 15).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // VastMediaFileScenario to VideoClicks, the input of the click-through and
                // click-tracking handlers.
                return SmaatoBridgeRegistry.mediaFileClicks((VastMediaFileScenario) list.get(0));
            }
        });
        hashMap.put(decodeString((char) (TextUtils.lastIndexOf("", '0', 0) + 1), 2877 - TextUtils.lastIndexOf("", '0', 0),
                26 - TextUtils.getCapsMode("", 0, 0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // VideoClicks to its single click-through VastBeacon, whose URI either beacon-URI
                // handler returns.
                return SmaatoBridgeRegistry.clickThroughBeaconOf((VideoClicks) list.get(0));
            }
        });
        hashMap.put(decodeString((char) View.getDefaultSize(0, 0), 2904 - KeyEvent.getDeadChar(0, 0),
                TextUtils.indexOf("", "", 0) + 31).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // VideoClicks to its list of click-tracking beacons, returned as a raw List.
                return SmaatoBridgeRegistry.clickTrackingList((VideoClicks) list.get(0));
            }
        });
        long zoomControlsTimeout2 = ViewConfiguration.getZoomControlsTimeout();
        hashMap.put(decodeString((char) (53149 - (zoomControlsTimeout2 < 0L ? -1 : zoomControlsTimeout2 == 0L ? 0 : 1)),
                (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 2935, Color.alpha(0) + 12).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Second handler name that yields a beacon's uri field, through beaconUri rather
                // than beaconUriValue.
                return SmaatoBridgeRegistry.beaconUri((VastBeacon) list.get(0));
            }
        });
        long elapsedCpuTime3 = android.os.Process.getElapsedCpuTime();
        float complexToFloat2 = TypedValue.complexToFloat(0);
        long elapsedRealtime1 = SystemClock.elapsedRealtime();
        hashMap.put(decodeString((char) (7123 - (elapsedCpuTime3 < 0L ? -1 : elapsedCpuTime3 == 0L ? 0 : 1)),
                2947 - (complexToFloat2 > 0.0f ? 1 : complexToFloat2 == 0.0f ? 0 : -1),
                (elapsedRealtime1 < 0L ? -1 : elapsedRealtime1 == 0L ? 0 : 1) + 51).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Element 0 is the rewarded notifications object and element 1 the
                // rewarded-package EventListener, not the interstitial one used by the next
                // handler.
                SmaatoBridgeRegistry.bindRewardedListener((RewardedAdEventListenerNotifications) list.get(0), (com.smaato.sdk.rewarded.EventListener) list.get(1));
                return null;
            }
        });
        hashMap.put(decodeString((char) (ViewConfiguration.getFadingEdgeLength() >> 16), Gravity.getAbsoluteGravity(0, 0) + 2999,
                55 - TextUtils.lastIndexOf("", '0', 0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Element 0 is the interstitial notifications object and element 1 the
                // interstitial-package EventListener.
                SmaatoBridgeRegistry.bindNotificationsListener((EventListenerNotificationsInterface) list.get(0), (EventListener) list.get(1));
                return null;
            }
        });
        hashMap.put(decodeString((char) (ViewConfiguration.getFadingEdgeLength() >> 16),
                (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 3055,
                ExpandableListView.getPackedPositionChild(0L) + 24).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                // Last entry: the banner view's creative id via bannerCreativeIdValue.
                return SmaatoBridgeRegistry.bannerCreativeIdValue((BannerView) list.get(0));
            }
        });
        // Counter update after the map is filled; with guardB at 1 the sum 40 is even, so guardA
        // becomes 40 and the map is returned.
        int i10 = guardB + 39;
        guardA = i10 % 128;
        if (i10 % 2 != 0) {
            throw null;
        }
        return hashMap;
    }

    /**
     * Reports SmaatoSdk.getVersion() when guardB + 93 is even; with guardB at 1 the sum 94 is
     * even, so guardA becomes 94 and the version string is returned.
     */
    @Override
    public final String getSdkVersion() {
        int i10 = guardB + 93;
        guardA = i10 % 128;
        if (i10 % 2 == 0) {
            return SmaatoSdk.getVersion();
        }
        SmaatoSdk.getVersion();
        throw null;
    }

    /**
     * Rethrows any Throwable without declaring it: the cast to T is unchecked and erased at
     * runtime, so a checked exception passes as if unchecked, and the RuntimeException return type
     * only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th2) throws T {
        throw (T) th2;
    }
}
