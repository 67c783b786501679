/*
 * Adapts a set of ad SDK objects to a generic bridge. getFunctionMap returns name-keyed Callback2
 * objects that unpack a positional argument list and run a static wrapper; getSdkVersion reports
 * the SDK version with one fallback; findActivityClass turns a name into a Class object for
 * activities, views, listener interfaces, and ad and config types. Every map key, and every name
 * that findActivityClass compares, is rebuilt at run time by decryptString from the static
 * charTable, which the static initializer fills before any method can run. A callback calls a
 * public read or bind wrapper, which calls a second accessor, which finally calls the SDK object.
 * Most methods also rewrite the shared static counters counter, cursorB and cursorA, and each
 * stays in 0 to 127 through a modulo 128 step.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.nio.ByteBuffer;
import android.view.View;
import com.bytedance.sdk.openadsdk.R;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdWrapperListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.core.bannerexpress.BannerExpressView;
import java.util.Map;
import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import java.util.HashMap;
import java.util.List;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import com.bytedance.pangle.activity.GenerateProxyActivity;
import com.bytedance.pangle.plugin.Plugin;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadInfo;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.bytedance.sdk.openadsdk.activity.AdActivity;
import com.bytedance.sdk.openadsdk.activity.TTAdActivity;
import com.bytedance.sdk.openadsdk.activity.TTAppOpenAdActivity;
import com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity;
import com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity;
import com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity;
import com.bytedance.sdk.openadsdk.activity.base.TTBaseVideoActivity;
import com.bytedance.sdk.openadsdk.activity.base.TTMiddlePageActivity;
import com.bytedance.sdk.openadsdk.activity.base.TTPlayableWebPageActivity;
import com.bytedance.sdk.openadsdk.activity.base.TTVideoScrollWebPageActivity;
import com.bytedance.sdk.openadsdk.activity.base.TTVideoWebPageActivity;
import com.bytedance.sdk.openadsdk.activity.base.TTWebPageActivity;
import com.bytedance.sdk.openadsdk.activity.direct.TTDelegateDirectActivity;
import com.bytedance.sdk.openadsdk.activity.direct.TTFullScreenVideoDirectActivity;
import com.bytedance.sdk.openadsdk.activity.direct.TTPlayableWebPageDirectActivity;
import com.bytedance.sdk.openadsdk.activity.direct.TTRewardVideoDirectActivity;
import com.bytedance.sdk.openadsdk.activity.direct.TTVideoWebPageDirectActivity;
import com.bytedance.sdk.openadsdk.activity.direct.TTWebPageDirectActivity;
import com.bytedance.sdk.openadsdk.adapter.activity.TTStandardActivity;
import com.bytedance.sdk.openadsdk.adapter.activity.TTStandardDelegateActivity;
import com.bytedance.sdk.openadsdk.adapter.activity.TTStandardLandscapeActivity;
import com.bytedance.sdk.openadsdk.adapter.activity.TTStandardOrientationActivity;
import com.bytedance.sdk.openadsdk.adapter.activity.TTStandardPortraitActivity;
import com.bytedance.sdk.openadsdk.api.PAGAdListener;
import com.bytedance.sdk.openadsdk.api.PAGClientBidding;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener;
import com.bytedance.sdk.openadsdk.core.activity.base.TTDelegateActivity;
import com.bytedance.sdk.openadsdk.core.activity.base.TTFullScreenVideoActivity;
import com.bytedance.sdk.openadsdk.core.bannerexpress.BannerExpressBackupView;
import com.bytedance.sdk.openadsdk.core.bannerexpress.BannerExpressVideoView;
import com.bytedance.sdk.openadsdk.core.bannerexpress.VastBannerBackupView;
import com.bytedance.sdk.openadsdk.core.nativeexpress.BackupView;
import com.bytedance.sdk.openadsdk.core.nativeexpress.BrandBannerController;
import com.bytedance.sdk.openadsdk.core.nativeexpress.ExpressVideoView;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;
import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeVideoTsView;
import com.bytedance.sdk.openadsdk.core.video.renderview.SSRenderTextureView;
import com.bytedance.sdk.openadsdk.core.video.renderview.SSSurfaceView;
import com.bytedance.sdk.openadsdk.multipro.TTMultiProvider;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Activity;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_SingleTask_Activity;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_SingleTask_Activity_T;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Activity;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Activity_T;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Landscape_Activity;
import com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity;
import com.bytedance.sdk.openadsdk.widget.SSWebView;
import com.ss.android.downloadlib.AdWebViewDownloadManagerImpl;

/**
 * Subclass of BaseAdapter2 that adds only the three overrides below and some static helpers. It
 * declares no instance fields, so all the state its methods share lives in the static fields.
 */
public final class DeferredRepositoryStarter extends BaseAdapter2 {

    /**
     * Filled once by the static initializer and never resized. decryptString reads charTable[start
     * + index], so every start and length passed to it must keep start + length within the 5671
     * slots; otherwise the read throws ArrayIndexOutOfBoundsException.
     */
    public static char[] charTable;
    /**
     * Multiplied by the position inside a slice during decoding. The product is a long, and only
     * its low 16 bits survive the final cast to char, so the key affects each position differently
     * rather than acting once per call.
     */
    public static long decodeKey;
    /**
     * Shared rolling counter, starting at 0. Each update takes a value already in 0..127, adds a
     * small positive constant and reduces modulo 128, so it stays in 0..127. Example: with cursorB
     * at 1, readAppId sets it to (1 + 39) % 128 = 40.
     */
    public static int counter;
    /**
     * Partner of counter, starting at 1 and kept in 0..127 the same way. Methods alternately
     * derive one counter from the other, so the value a method sees depends on every wrapper call
     * made before it.
     */
    public static int cursorB;

    static {
        // The whole setup runs inside one try so that any failure leaves class initialization
        // through rethrow without needing a throws clause. That includes the checked
        // UnsupportedEncodingException that getBytes(String) declares.
        try {
            counter = 0;
            cursorB = 1;
            String encodedChars = "";
            // The destination holds exactly 5671 chars, which is the bound every decryptString
            // slice in this class must respect.
            char[] charArray = new char[5671];

            // ISO-8859-1 maps each string char to one byte, and asCharBuffer reads those bytes in
            // pairs in the default big-endian order, so two source chars become one table char.
            // get needs 5671 chars (11342 bytes) remaining, or it throws BufferUnderflowException,
            // which the catch below passes on.
            ByteBuffer.wrap(encodedChars.getBytes("ISO-8859-1")).asCharBuffer().get(charArray, 0, 5671);

            // Assigned only after the copy has succeeded, so charTable is never seen partly
            // filled.
            charTable = charArray;
            decodeKey = -7446498602172675072L;

        } catch (Throwable throwable) {
            // rethrow never returns; writing the call as a throw statement lets the compiler
            // accept the block. The escaping exception then fails class initialization, and the
            // JVM wraps any non-Error throwable in ExceptionInInitializerError.
            throw rethrow(throwable);
        }
    }


    // Members from the first commit's DeferredRepositoryStarter.2.java:



    public static String readConfigData(TTAdConfig config) {

        // Returns TTAdConfig.getData through getConfigData. This counter step runs before the
        // nested call, so getConfigData derives counter from the cursorB set here. A null config
        // fails with NullPointerException inside getConfigData.
        cursorB = (counter + 55) % 128;
        if ((cursorB % 2) == 0) {
            getConfigData(config);
            throw null;
        }

        return getConfigData(config);
    }

    /**
     * Returns TTAdConfig.getAppId through getAppId. Worked run from the start values counter 0 and
     * cursorB 1: counter becomes 40, getAppId sets cursorB to (40 + 93) % 128 = 5, and the step
     * after the call overwrites cursorB with (40 + 31) % 128 = 71. The app id is returned
     * unchanged.
     */
    public static String readAppId(TTAdConfig config) {

        counter = (cursorB + 39) % 128;
        String local = getAppId(config);
        cursorB = (counter + 31) % 128;
        return local;
    }

    /**
     * Returns PAGRewardItem.getRewardName by way of readRewardNameOf. The inner method recomputes
     * counter from cursorB, so the counter value stored here is replaced before the name is read.
     */
    public static String readRewardName(PAGRewardItem item) {

        int item1 = (cursorB + 85) % 128;
        counter = item1;
        if ((item1 % 2) != 0) {
            readRewardNameOf(item);
            throw null;
        }

        return readRewardNameOf(item);
    }

    /**
     * Returns the int from PAGRewardItem.getRewardAmount through getRewardAmount. The value is
     * held in a local before the trailing counter steps, so those steps cannot change what is
     * returned.
     */
    public static int readRewardAmount(PAGRewardItem item) {

        cursorB = (counter + 125) % 128;
        int local = getRewardAmount(item);
        int item2 = (cursorB + 107) % 128;
        counter = item2;
        if ((item2 % 2) != 0) {
            int i = 31 / 0;
        }

        return local;
    }

    /**
     * Returns the resource id R.id.tt_insert_ad_img from the SDK's R class through
     * loadInsertAdImageId. It takes no arguments, which is why its Callback2 ignores the argument
     * list.
     */
    public static int getInsertAdImageId() {

        int item = (cursorB + 85) % 128;
        counter = item;
        if ((item % 2) != 0) {
            int i = loadInsertAdImageId();
            int i2 = 58 / 0;
            return i;
        }
        
        return loadInsertAdImageId();
    }

    /**
     * Reads the id between two counter steps: the first sets cursorB from counter, and the second
     * derives counter from that new cursorB. Example: counter 40 gives cursorB (40 + 111) % 128 =
     * 23, then counter (23 + 83) % 128 = 106.
     */
    private static int loadInsertAdImageId() {

        int item = (counter + 111) % 128;
        cursorB = item;
        int tt_insert_ad_img = R.id.tt_insert_ad_img;
        counter = (item + 83) % 128;

        return tt_insert_ad_img;
    }

    /**
     * Sets the banner ad's interaction listener through applyBannerInteractionListener and returns
     * nothing. Both counter steps here read cursorB, so the inner call's change to cursorB feeds
     * the second step.
     */
    public static void bindBannerInteractionListener(PAGBannerAd ad, PAGBannerAdInteractionListener listener) {

        counter = (cursorB + 109) % 128;
        applyBannerInteractionListener(ad, listener);
        counter = (cursorB + 113) % 128;
    }

    /**
     * Returns the map from PangleAd.getMediaExtraInfo through getMediaExtraInfo, passed on as the
     * same reference with no copy made here. The raw Map type gives the Callback2 caller no key or
     * value types.
     */
    public static Map readMediaExtraInfo(PangleAd ad) {

        cursorB = (counter + 67) % 128;
        Map local = getMediaExtraInfo(ad);
        int item1 = (counter + 73) % 128;
        cursorB = item1;
        if ((item1 % 2) == 0) {
            int i = 22 / 0;
        }

        return local;
    }

    /**
     * Returns the View from PAGBannerAd.getBannerView through getBannerView. counter is rebuilt
     * after the call from the cursorB that getBannerView has just set.
     */
    public static View findBannerView(PAGBannerAd ad) {

        cursorB = (counter + 95) % 128;
        View local = getBannerView(ad);
        counter = (cursorB + 101) % 128;
        return local;
    }

    /**
     * Installs a PAGBannerAdWrapperListener on a BannerExpressView through
     * applyExpressInteractionListener. The final step derives cursorB from counter; the inner call
     * leaves counter unchanged because it writes only cursorB.
     */
    public static void bindExpressInteractionListener(BannerExpressView view, PAGBannerAdWrapperListener listener) {

        int item2 = (cursorB + 21) % 128;
        counter = item2;
        int item1 = item2 % 2;
        applyExpressInteractionListener(view, listener);
        if (item1 != 0) {
            int i = 18 / 0;
        }

        cursorB = (counter + 11) % 128;
    }

    /**
     * Passes the string straight to BaseAdapter2. This class adds no instance state, so
     * construction does nothing else.
     */
    public DeferredRepositoryStarter(String local) {
        super(local);
    }

    /**
     * Calls TTAdConfig.getData. Both counter steps derive counter from cursorB, so the second
     * simply replaces the first.
     */
    public static String getConfigData(TTAdConfig config) {

        counter = (cursorB + 11) % 128;
        String local = config.getData();
        counter = (cursorB + 17) % 128;

        return local;
    }

    /**
     * Calls TTAdConfig.getAppId after storing the next cursorB. A null config throws
     * NullPointerException at the getAppId call, after cursorB has already changed.
     */
    public static String getAppId(TTAdConfig config) {

        int item = (counter + 93) % 128;
        cursorB = item;
        int item1 = item % 2;
        String local = config.getAppId();
        if (item1 == 0) {
            int i = 46 / 0;
        }

        return local;
    }

    /**
     * Innermost reward-name accessor: it updates counter from cursorB and then reads the name from
     * the item.
     */
    public static String readRewardNameOf(PAGRewardItem item) {

        int item1 = (cursorB + 27) % 128;
        counter = item1;
        if ((item1 % 2) != 0) {
            item.getRewardName();
            throw null;
        }

        return item.getRewardName();
    }

    /**
     * Innermost reward-amount accessor: it sets cursorB from counter before reading the amount
     * from the item.
     */
    public static int getRewardAmount(PAGRewardItem item) {

        int item1 = (counter + 79) % 128;
        cursorB = item1;
        if ((item1 % 2) == 0) {
            item.getRewardAmount();
            throw null;
        }

        return item.getRewardAmount();
    }

    /**
     * Calls PangleAd.getMediaExtraInfo between two counter steps: counter is set first and cursorB
     * is then derived from it. Example: cursorB 71 gives counter (71 + 49) % 128 = 120, then
     * cursorB (120 + 23) % 128 = 15.
     */
    public static Map getMediaExtraInfo(PangleAd ad) {

        counter = (cursorB + 49) % 128;
        Map local = ad.getMediaExtraInfo();
        cursorB = (counter + 23) % 128;

        return local;
    }

    /**
     * Calls PAGBannerAd.getBannerView. Example: cursorB 15 gives counter (15 + 91) % 128 = 106,
     * then cursorB (106 + 33) % 128 = 11.
     */
    public static View getBannerView(PAGBannerAd ad) {

        counter = (cursorB + 91) % 128;
        View local = ad.getBannerView();
        cursorB = (counter + 33) % 128;

        return local;
    }

    /**
     * Registers the listener on the banner ad. Both counter steps read counter, so the final
     * cursorB is (counter + 103) % 128 whatever the first step wrote; for example, counter 10
     * gives 113.
     */
    public static void applyBannerInteractionListener(PAGBannerAd ad, PAGBannerAdInteractionListener listener) {

        int item1 = (counter + 43) % 128;
        cursorB = item1;
        int item2 = item1 % 2;
        ad.setAdInteractionListener(listener);
        if (item2 == 0) {
            throw null;
        }

        cursorB = (counter + 103) % 128;
    }

    /**
     * Registers the wrapper listener on the express view. The step before the call and the step
     * after it both write cursorB from counter.
     */
    public static void applyExpressInteractionListener(BannerExpressView view, PAGBannerAdWrapperListener listener) {

        cursorB = (counter + 109) % 128;
        view.setExpressInteractionListener(listener);
        int item1 = (counter + 105) % 128;
        cursorB = item1;
        if ((item1 % 2) == 0) {
            throw null;
        }

    }

    // Decodes a slice of the character table with the rolling key.
    private static String decryptString(char offset, int start, int length) {
        // Holding DecodeState.lock keeps two decodes from using DecodeState.index at the same
        // time; here the index is touched only while the lock is held.
        synchronized (DecodeState.lock) {

            // The shared index is reset on every call, so a decode never resumes where an earlier
            // one stopped.
            DecodeState.index = 0;
            // A length of 0 yields an empty string. A negative length throws
            // NegativeArraySizeException here, before the table is read.
            char[] chars = new char[length];

            while (DecodeState.index < length) {
                // Each output char is the table char XOR (index * decodeKey) XOR offset, computed
                // as a long and cut to 16 bits by the cast. At index 0 the product is 0, so the
                // first char depends only on the table and the offset. For start 100 and length 3,
                // the loop reads slots 100, 101 and 102 with index 0, 1 and 2.
                chars[DecodeState.index] = (char) (charTable[start + DecodeState.index] ^ DecodeState.index * decodeKey ^ offset);
                ++DecodeState.index;
            }

            // Builds a fresh String on every call. Callers intern it, so equal names from repeated
            // calls share one pooled instance.
            return new String(chars);
        }
    }


    // Members from the first commit's DeferredRepositoryStarter.4.java:


    @Override
    public final Map<String, Callback2> getFunctionMap() {
        // A new HashMap is built on every call, so each caller gets its own map. Each call also
        // decodes all nine keys again; nothing is cached.
        Map<String, Callback2> functions = new HashMap<>();
        // Each key is decoded from a (key char, start, length) triple whose parts mix a literal
        // with platform calls. The literal starts here run from 5508 to 5658, above every literal
        // start used in findActivityClass. This callback casts element 0 to TTAdConfig, so a short
        // list throws IndexOutOfBoundsException and a wrong type throws ClassCastException.
        functions.put(decryptString((char) (22155 - (ExpandableListView.getPackedPositionForChild(0, 0) < 0L ? -1 : (ExpandableListView.getPackedPositionForChild(0, 0) == 0L ? 0 : 1))), 5508 + TextUtils.lastIndexOf("", '0', 0), 16 + (ViewConfiguration.getLongPressTimeout() >> 16)).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                // The ListEventCallback argument is unused here and in every other entry; each
                // result is returned directly.
                return DeferredRepositoryStarter.readAppId((TTAdConfig) args.get(0));
            }
        });
        // Routes to readConfigData. Element 0 must be the same TTAdConfig type as in the app id
        // entry, so one config object can serve both keys.
        functions.put(decryptString((char) View.getDefaultSize(0, 0), 5523 + View.combineMeasuredStates(0, 0), 14 - TextUtils.indexOf("", '0')).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                return DeferredRepositoryStarter.readConfigData((TTAdConfig) args.get(0));
            }
        });
        // This entry never reads the argument list, so even an empty list works. It returns a
        // boxed Integer from getInsertAdImageId.
        functions.put(decryptString((char) (1233 + View.getDefaultSize(0, 0)), 5538 - (ViewConfiguration.getPressedStateDuration() >> 16), 21 - TextUtils.indexOf("", '0')).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                return DeferredRepositoryStarter.getInsertAdImageId();
            }
        });

        // Casts element 0 to PangleAd, so any subtype passes the cast. The map comes back as the
        // same reference the SDK returned.
        functions.put(decryptString((char) (KeyEvent.normalizeMetaState(0)), 5560 - (ExpandableListView.getPackedPositionForGroup(0) < 0L ? -1 : (ExpandableListView.getPackedPositionForGroup(0) == 0L ? 0 : 1)), (ViewConfiguration.getGlobalActionKeyTimeout() < 0L ? -1 : (ViewConfiguration.getGlobalActionKeyTimeout() == 0L ? 0 : 1)) + 16).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                return DeferredRepositoryStarter.readMediaExtraInfo((PangleAd) args.get(0));
            }
        });
        // Returns the reward amount boxed as an Integer, so callers receive an Object rather than
        // an int.
        functions.put(decryptString((char) (46963 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)), 5577 + ExpandableListView.getPackedPositionType(0L), 15 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                return DeferredRepositoryStarter.readRewardAmount((PAGRewardItem) args.get(0));
            }
        });
        // Reads the reward name from the same PAGRewardItem type that the amount entry uses.
        functions.put(decryptString((char) (25426 + ((TypedValue.complexToFraction(0, 0.0f, 0.0f) > 0.0f ? 1 : (TypedValue.complexToFraction(0, 0.0f, 0.0f) == 0.0f ? 0 : -1)))), 5592 - (ViewConfiguration.getDoubleTapTimeout() >> 16), 13 + ((AudioTrack.getMinVolume() > 0.0f ? 1 : (AudioTrack.getMinVolume() == 0.0f ? 0 : -1)))).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                return DeferredRepositoryStarter.readRewardName((PAGRewardItem) args.get(0));
            }
        });
        // Takes two elements: the banner ad at index 0 and the interaction listener at index 1.
        // Both are cast before the call, so a bad second element fails before anything is
        // registered.
        functions.put(decryptString((char) (9761 - KeyEvent.keyCodeFromString("")), 5605 + View.resolveSizeAndState(0, 0, 0), 24 - (ViewConfiguration.getTouchSlop() >> 8)).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                PAGBannerAd intListenerParam0 = (PAGBannerAd) args.get(0);
                PAGBannerAdInteractionListener intListenerParam1 = (PAGBannerAdInteractionListener) args.get(1);
                // Returns null because the wrapper is void; for this key a null result does not
                // signal failure.
                DeferredRepositoryStarter.bindBannerInteractionListener(intListenerParam0, intListenerParam1); return null;
            }
        });
        // Same two-argument shape for express views: index 0 must be a BannerExpressView and index
        // 1 a PAGBannerAdWrapperListener.
        functions.put(decryptString((char) (38992 + (ViewConfiguration.getKeyRepeatTimeout() >> 16)), 5629 - Color.alpha(0), 29 + Color.blue(0)).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                BannerExpressView intListenerParam0 = (BannerExpressView) args.get(0);
                PAGBannerAdWrapperListener intListenerParam1 = (PAGBannerAdWrapperListener) args.get(1);
                DeferredRepositoryStarter.bindExpressInteractionListener(intListenerParam0, intListenerParam1); return null;
            }
        });
        // Last entry. Its literal start 5658 plus its literal length 13 equals 5671, the table
        // size, so it reads up to the final slot, and any growth in either part would run past the
        // end.
        functions.put(decryptString((char) (ViewConfiguration.getMinimumFlingVelocity() >> 16), 5658 - TextUtils.getOffsetBefore("", 0), 13 + (ViewConfiguration.getEdgeSlop() >> 16)).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                return DeferredRepositoryStarter.findBannerView((PAGBannerAd) args.get(0));
            }
        });
        // decryptString does not touch counter or cursorB, so the nine decodes above leave both
        // counters as they were on entry until this step.
        int i = cursorB + 107;
        counter = i % 128;
        if (!(i % 2 == 0)) {
            throw null;
        }
        return functions;
    }

    /**
     * Returns the version string from TTAdSdk.getAdManager().getSDKVersion() when that chain
     * succeeds, otherwise from PAGSdk.getSDKVersion(), and otherwise null.
     */
    @Override
    public final String getSdkVersion() {
        int i = cursorB + 123;
        counter = i % 128;
        int i2 = i % 2;
        String str;
        // The catch takes any Throwable, so a missing class (NoClassDefFoundError) or a null
        // manager (NullPointerException) leads to the fallback instead of escaping.
        try {
            if (!(i2 == 0)) {
                TTAdSdk.getAdManager().getSDKVersion();
                throw null;
            }
            str = TTAdSdk.getAdManager().getSDKVersion();
        } catch (Throwable th) {
            // Fall back to the PAG SDK when the TTAdSdk version is unavailable
            try {
                // Returning from inside the catch skips the counter step after the try, so only
                // the first path updates cursorB at the end.
                return PAGSdk.getSDKVersion();
            } catch (Throwable th2) {
                // null means that neither SDK entry point produced a version.
                return null;
            }
        }
        // Uses the counter set at the start of the method. Example: cursorB 10 gives counter (10 +
        // 123) % 128 = 5, then cursorB (5 + 97) % 128 = 102.
        int i3 = counter + 97;
        cursorB = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 20 / 0;
        }
        return str;
    }

    /**
     * The cast to T is unchecked and erased, so the original Throwable propagates unchanged, and
     * callers need no throws clause because T is inferred as unchecked. The RuntimeException
     * return type exists only so callers can write throw rethrow(t); the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    // Members from the first commit's DeferredRepositoryStarter.3.java:


    // Rolling counters updated on some lookups
    public static int cursorA;

    // Maps an encoded class name to its class, selected by the name's hash
    @Override
    public final Class findActivityClass(String className) {
        // Dispatches on String.hashCode, which Java defines exactly, so these labels hold across
        // runs and devices; renaming a looked-up name means recomputing its label. A null
        // className throws NullPointerException here. Each case still compares the whole string
        // with equals, because different names can share a hash, and returns null when they
        // differ. Results include views, listener interfaces, and ad and config types, not only
        // activities.
        switch (className.hashCode()) {
            // Resolves to TTFullScreenVideoActivity as imported, from the core.activity.base
            // package. The case for -2084440530 maps a second name to the same class.
            case -2147482553:
                if (className.equals(decryptString((char) ((android.os.Process.myPid() >> 22) + 42820), 4385 - Color.green(0),
                        72 - TextUtils.indexOf("", "", 0, 0)).intern())) {
                    return TTFullScreenVideoActivity.class;
                }
                return null;
            // Returns the TTFullScreenVideoActivity in the activity.base package, written fully
            // qualified because the import already binds the simple name to the core.activity.base
            // class. Using the simple name here would return the other class.
            case -2084483744:
                {
                    char key = (char) (59701 - Color.argb(0, 0, 0, 0));
                    int offset = 105 - KeyEvent.getDeadChar(0, 0);
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (className.equals(decryptString(key, offset,
                            28 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)).intern())) {
                        return com.bytedance.sdk.openadsdk.activity.base.TTFullScreenVideoActivity.class;
                    }
                    return null;
                }
            // Second name for the imported core.activity.base TTFullScreenVideoActivity.
            case -2084440530:
                if (className.equals(decryptString((char) (20950 - TextUtils.indexOf("", '0', 0, 0)),
                        TextUtils.getOffsetBefore("", 0) + 4356, 29 - TextUtils.indexOf("", "", 0)).intern())) {
                    return TTFullScreenVideoActivity.class;
                }
                return null;
            // TTRewardVideoActivity here is the import from the activity package. The case for
            // -976477695 also resolves to it.
            case -2080197861:
                {
                    char key = (char) TextUtils.getOffsetBefore("", 0);
                    int offset = TextUtils.getTrimmedLength("") + 466;
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    if (className.equals(decryptString(key, offset, (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 20)
                            .intern())) {
                        return TTRewardVideoActivity.class;
                    }
                    return null;
                }
            // Returns the abstract dislike dialog type. Like most cases it changes no counters, so
            // a match leaves shared state untouched.
            case -2073361553:
                {
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    if (className.equals(decryptString((char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 11331),
                            5185 - (ViewConfiguration.getTouchSlop() >> 8),
                            ExpandableListView.getPackedPositionGroup(0L) + 23).intern())) {
                        return TTDislikeDialogAbstract.class;
                    }
                    return null;
                }
            // Resolves to the imported activity.base TTMiddlePageActivity without touching
            // counters. The case for -1710811530 returns the same class but also writes cursorB.
            case -2006952045:
                if (className.equals(decryptString((char) TextUtils.getOffsetAfter("", 0), 2385 - TextUtils.indexOf("", "", 0),
                        20 - ExpandableListView.getPackedPositionGroup(0L)).intern())) {
                    return TTMiddlePageActivity.class;
                }
                return null;
            // A name that lands on this hash but differs from the decoded string returns null;
            // there is no fallback to a similar class.
            case -1935156672:
                if (className.equals(decryptString((char) (-1 - TextUtils.indexOf("", '0', 0, 0)), 2327 - Color.red(0),
                        18 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern())) {
                    return TTAdManagerFactory.class;
                }
                return null;
            // TTLandingPageActivity; the case for -808912197 is the second name for it.
            case -1912632363:
                {
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (className.equals(decryptString((char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                            978 - (byte) KeyEvent.getModifierMetaStateMask(), TextUtils.indexOf("", "", 0, 0) + 21)
                            .intern())) {
                        return TTLandingPageActivity.class;
                    }
                    return null;
                }
            // A match also sets cursorB from cursorA before returning; for example, cursorA 0
            // gives cursorB 33. Only a few cases change counters like this.
            case -1901307053:
                {
                    char key = (char) (26219 - TextUtils.indexOf("", ""));
                    int offset = (android.os.Process.myPid() >> 22) + 3805;
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (className.equals(decryptString(key, offset, 7 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)).intern())) {
                        cursorB = (cursorA + 33) % 128;
                        return Plugin.class;
                    }
                    return null;
                }
            // The activity.base TTRewardVideoActivity, fully qualified to keep it apart from the
            // imported one. The case for -1489776488 returns it too.
            case -1894963060:
                if (className.equals(decryptString((char) (ViewConfiguration.getKeyRepeatDelay() >> 16),
                        545 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                        25 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern())) {
                    return com.bytedance.sdk.openadsdk.activity.base.TTRewardVideoActivity.class;
                }
                return null;
            // The core.activity.base TTRewardVideoActivity, also reached through 462373235. This
            // method returns TTRewardVideoActivity classes from three packages, chosen by which
            // name matched.
            case -1894919846:
                {
                    char key = (char) (KeyEvent.normalizeMetaState(0) + 1013);
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    if (className.equals(decryptString(key, (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 4262,
                            25 - KeyEvent.keyCodeFromString("")).intern())) {
                        return com.bytedance.sdk.openadsdk.core.activity.base.TTRewardVideoActivity.class;
                    }
                    return null;
                }
            // The activity.base TTVideoScrollWebPageActivity; the case for -562343315 is its
            // second name.
            case -1882970486:
                if (className.equals(decryptString((char) KeyEvent.normalizeMetaState(0), 2467 - View.combineMeasuredStates(0, 0),
                        (KeyEvent.getMaxKeyCode() >> 16) + 28).intern())) {
                    return TTVideoScrollWebPageActivity.class;
                }
                return null;
            // TTStandardDelegateActivity, also reached through 985782065.
            case -1855814164:
                if (className.equals(decryptString((char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 17376),
                        View.resolveSize(0, 0) + 2725, 70 - TextUtils.lastIndexOf("", '0', 0, 0)).intern())) {
                    return TTStandardDelegateActivity.class;
                }
                return null;
            // AdActivity, also reached through 361648460.
            case -1836618638:
                if (className.equals(decryptString((char) (TextUtils.indexOf("", '0') + 5892), 5314 - View.resolveSize(0, 0),
                        10 - TextUtils.indexOf("", "", 0, 0)).intern())) {
                    return AdActivity.class;
                }
                return null;
            // TTVideoWebPageDirectActivity, also reached through 1496888875.
            case -1812280864:
                {
                    char key = (char) (56591 - (ViewConfiguration.getEdgeSlop() >> 16));
                    float length = PointF.length(0.0F, 0.0F);
                    if (className.equals(decryptString(key, (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 1233,
                            28 - View.resolveSizeAndState(0, 0, 0)).intern())) {
                        return TTVideoWebPageDirectActivity.class;
                    }
                    return null;
                }
            // TTStandardOrientationActivity, also reached through -1563756446.
            case -1751610425:
                {
                    char key = (char) (37599 - KeyEvent.keyCodeFromString(""));
                    int offset = View.resolveSizeAndState(0, 0, 0) + 2924;
                    float minVolume = AudioTrack.getMinVolume();
                    if (className.equals(decryptString(key, offset, 74 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)).intern())) {
                        return TTStandardOrientationActivity.class;
                    }
                    return null;
                }
            // Second name for the activity.base TTMiddlePageActivity. Unlike the first, a match
            // here sets cursorB to (cursorA + 63) % 128; for example, cursorA 2 gives 65.
            case -1710811530:
                if (className.equals(decryptString((char) View.getDefaultSize(0, 0), 2405 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        ImageFormat.getBitsPerPixel(0) + 63).intern())) {
                    cursorB = (cursorA + 63) % 128;
                    return TTMiddlePageActivity.class;
                }
                return null;
            // Stub_SingleTask_Activity_T, also reached through 817018885.
            case -1638377655:
                {
                    char key = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (className.equals(decryptString(key, (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 3350,
                            67 - TextUtils.indexOf("", '0', 0, 0)).intern())) {
                        return Stub_SingleTask_Activity_T.class;
                    }
                    return null;
                }
            case -1563756446:
                {
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (className.equals(decryptString((char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1),
                            2895 - Color.red(0), 29 - KeyEvent.keyCodeFromString("")).intern())) {
                        return TTStandardOrientationActivity.class;
                    }
                    return null;
                }
            // TTStandardActivity, also reached through -778612409.
            case -1555384436:
                if (className.equals(decryptString((char) ((ViewConfiguration.getTapTimeout() >> 16) + 7132),
                        View.MeasureSpec.getMode(0) + 2618, 18 - (ViewConfiguration.getPressedStateDuration() >> 16))
                        .intern())) {
                    return TTStandardActivity.class;
                }
                return null;
            // Resolves the reward item type, the same type the reward name and amount callbacks
            // cast their first argument to.
            case -1542093832:
                {
                    char key = (char) KeyEvent.getDeadChar(0, 0);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (className.equals(decryptString(key, 4775 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                            13 - TextUtils.getOffsetBefore("", 0)).intern())) {
                        return PAGRewardItem.class;
                    }
                    return null;
                }
            // Resolves the rewarded ad type; no other case returns it.
            case -1541276185:
                {
                    char key = (char) (-1 - android.os.Process.getGidForName(""));
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (className.equals(decryptString(key,
                            4694 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                            KeyEvent.normalizeMetaState(0) + 13).intern())) {
                        return PAGRewardedAd.class;
                    }
                    return null;
                }
            // The activity.base TTPlayableWebPageActivity, also reached through 1739338785.
            case -1519379164:
                if (className.equals(decryptString((char) TextUtils.indexOf("", ""), ExpandableListView.getPackedPositionChild(0L) + 1500,
                        TextUtils.indexOf("", "", 0, 0) + 25).intern())) {
                    return TTPlayableWebPageActivity.class;
                }
                return null;
            // Resolves an interface type; the returned Class object cannot be instantiated
            // directly.
            case -1502683615:
                if (className.equals(decryptString((char) (-16777216 - Color.rgb(0, 0, 0)),
                        (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 4706,
                        (ViewConfiguration.getTouchSlop() >> 8) + 36).intern())) {
                    return PAGInterstitialAdInteractionListener.class;
                }
                return null;
            case -1489776488:
                if (className.equals(decryptString((char) (ViewConfiguration.getEdgeSlop() >> 16), TextUtils.getOffsetAfter("", 0) + 570,
                        63 - TextUtils.getOffsetAfter("", 0)).intern())) {
                    return com.bytedance.sdk.openadsdk.activity.base.TTRewardVideoActivity.class;
                }
                return null;
            // SSRenderTextureView, also reached through 1607560298.
            case -1463580076:
                {
                    char key = (char) View.combineMeasuredStates(0, 0);
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    if (className.equals(decryptString(key, (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 2242,
                            69 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern())) {
                        return SSRenderTextureView.class;
                    }
                    return null;
                }
            // The activity.base TTWebPageActivity, also reached through 1818181007.
            case -1414407790:
                if (className.equals(decryptString((char) (49030 - (KeyEvent.getMaxKeyCode() >> 16)), 1333 - View.resolveSize(0, 0),
                        17 - (ViewConfiguration.getTapTimeout() >> 16)).intern())) {
                    return TTWebPageActivity.class;
                }
                return null;
            // Returns the nested interface TTInteractionAd.AdInteractionListener, not its outer
            // class, which has its own case at 1725157173.
            case -1360683101:
                if (className.equals(decryptString((char) (View.MeasureSpec.getSize(0) + 29554), TextUtils.getOffsetAfter("", 0) + 880,
                        (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 21).intern())) {
                    return TTInteractionAd.AdInteractionListener.class;
                }
                return null;
            // Another nested callback type, returned through its outer class TTAdDislike.
            case -1323162830:
                if (className.equals(decryptString((char) (android.os.Process.myPid() >> 22), 5159 - KeyEvent.keyCodeFromString(""),
                        Gravity.getAbsoluteGravity(0, 0) + 26).intern())) {
                    return TTAdDislike.DislikeInteractionCallback.class;
                }
                return null;
            // PAGBannerRequest; no counter change on a match.
            case -1299821331:
                {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (className.equals(decryptString((char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 45825),
                            TextUtils.getTrimmedLength("") + 5130, (KeyEvent.getMaxKeyCode() >> 16) + 16).intern())) {
                        return PAGBannerRequest.class;
                    }
                    return null;
                }
            // Nested listener inside TTFullScreenVideoAd; the outer ad class has its own case at
            // -251976957.
            case -1258012061:
                if (className.equals(decryptString((char) (Color.green(0) + 27204), View.MeasureSpec.makeMeasureSpec(0, 0) + 750,
                        36 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern())) {
                    return TTFullScreenVideoAd.FullScreenVideoAdInteractionListener.class;
                }
                return null;
            // TTStandardLandscapeActivity, also reached through 982603533.
            case -1207533646:
                if (className.equals(decryptString((char) (ViewConfiguration.getScrollBarSize() >> 8),
                        2823 - TextUtils.getTrimmedLength(""), (android.os.Process.getThreadPriority(0) + 20 >> 6) + 72)
                        .intern())) {
                    return TTStandardLandscapeActivity.class;
                }
                return null;
            // A match writes cursorA from cursorB; for example, cursorB 1 gives cursorA 2, which
            // later cases that read cursorA then build on. Returns the TTFullScreenVideoActivity
            // from the activity package, a third class with that simple name, also reached through
            // 144567765.
            case -1198366225:
                {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (className.equals(decryptString((char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1),
                            17 - TextUtils.indexOf("", '0', 0, 0), 24 - (byte) KeyEvent.getModifierMetaStateMask())
                            .intern())) {
                        cursorA = (cursorB + 1) % 128;
                        return com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity.class;
                    }
                    return null;
                }
            // Stub_Standard_Activity_T, also reached through -346013451.
            case -1179852487:
                if (className.equals(decryptString((char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 3529,
                        (ViewConfiguration.getPressedStateDuration() >> 16) + 66).intern())) {
                    return Stub_Standard_Activity_T.class;
                }
                return null;
            // TTRewardVideoDirectActivity, also reached through 800555300.
            case -1170907271:
                {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (className.equals(decryptString((char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) - 1),
                            660 - TextUtils.indexOf("", ""), View.MeasureSpec.getSize(0) + 71).intern())) {
                        return TTRewardVideoDirectActivity.class;
                    }
                    return null;
                }
            // NativeVideoTsView, also reached through 68374888.
            case -1156421119:
                if (className.equals(decryptString((char) (ViewConfiguration.getScrollBarSize() >> 8),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 2008,
                        (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 68).intern())) {
                    return NativeVideoTsView.class;
                }
                return null;
            // The imported activity.base TTBaseVideoActivity, also reached through 449069354.
            case -1043389578:
                {
                    char key = (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 18760);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (className.equals(decryptString(key, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 404,
                            (ViewConfiguration.getWindowTouchSlop() >> 8) + 61).intern())) {
                        return TTBaseVideoActivity.class;
                    }
                    return null;
                }
            // TTAppDownloadInfo, a data type rather than a screen.
            case -1031004297:
                {
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    if (className.equals(decryptString((char) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                            (ViewConfiguration.getWindowTouchSlop() >> 8) + 1944, 17 - TextUtils.getTrimmedLength(""))
                            .intern())) {
                        return TTAppDownloadInfo.class;
                    }
                    return null;
                }
            // GenerateProxyActivity from the pangle package. The case for 367566052 returns it too
            // but also writes cursorB.
            case -1023179768:
                {
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    char key = (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1);
                    int offset = 3095 - Color.red(0);
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (className.equals(decryptString(key, offset, 22 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)).intern())) {
                        return GenerateProxyActivity.class;
                    }
                    return null;
                }
            // Nested listener inside TTAdNative; the outer type is returned separately by
            // 1666207930.
            case -1011913335:
                if (className.equals(decryptString((char) View.resolveSizeAndState(0, 0, 0), View.resolveSize(0, 0) + 859,
                        21 - View.getDefaultSize(0, 0)).intern())) {
                    return TTAdNative.InteractionAdListener.class;
                }
                return null;
            case -976477695:
                {
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    float complexToFloat = TypedValue.complexToFloat(0);
                    if (className.equals(decryptString((char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                            (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 487,
                            KeyEvent.keyCodeFromString("") + 58).intern())) {
                        return TTRewardVideoActivity.class;
                    }
                    return null;
                }
            // BannerExpressBackupView; no counter change.
            case -952850133:
                if (className.equals(decryptString((char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 45562),
                        (ViewConfiguration.getTouchSlop() >> 8) + 5228, -16777193 - Color.rgb(0, 0, 0)).intern())) {
                    return BannerExpressBackupView.class;
                }
                return null;
            // TTFullScreenVideoDirectActivity, also reached through 151153869.
            case -940195592:
                if (className.equals(decryptString((char) (23026 - (ViewConfiguration.getWindowTouchSlop() >> 8)),
                        View.getDefaultSize(0, 0) + 201, 30 - TextUtils.indexOf("", '0', 0)).intern())) {
                    return TTFullScreenVideoDirectActivity.class;
                }
                return null;
            // PAGBannerAdLoadListener interface.
            case -937243809:
                {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    if (className.equals(decryptString((char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                            (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 5050,
                            (KeyEvent.getMaxKeyCode() >> 16) + 23).intern())) {
                        return PAGBannerAdLoadListener.class;
                    }
                    return null;
                }
            // Another nested TTAdNative listener, for full-screen video loads.
            case -937176233:
                if (className.equals(decryptString((char) (57947 - TextUtils.getOffsetAfter("", 0)),
                        900 - TextUtils.lastIndexOf("", '0', 0), 24 - TextUtils.lastIndexOf("", '0')).intern())) {
                    return TTAdNative.FullScreenVideoAdListener.class;
                }
                return null;
            // The imported core.activity.base TTDelegateActivity, also reached through 1555367955.
            case -907411716:
                if (className.equals(decryptString((char) (Color.alpha(0) + 63221), 4198 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                        65 - (ViewConfiguration.getDoubleTapTimeout() >> 16)).intern())) {
                    return TTDelegateActivity.class;
                }
                return null;
            // Stub_Standard_Activity, also reached through 1223351908.
            case -903152352:
                {
                    char key = (char) Color.blue(0);
                    int offset = 3419 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (className.equals(decryptString(key, offset, 23 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)).intern())) {
                        return Stub_Standard_Activity.class;
                    }
                    return null;
                }
            // NativeExpressView without counter changes. The case for -640236353 returns the same
            // class and also writes cursorB.
            case -826443394:
                if (className.equals(decryptString((char) (35571 - ExpandableListView.getPackedPositionType(0L)),
                        MotionEvent.axisFromString("") + 4869, 17 - Color.argb(0, 0, 0, 0)).intern())) {
                    return NativeExpressView.class;
                }
                return null;
            case -808912197:
                {
                    char key = (char) (25313 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
                    float length = PointF.length(0.0F, 0.0F);
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (className.equals(decryptString(key, 1000 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                            (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 57).intern())) {
                        return TTLandingPageActivity.class;
                    }
                    return null;
                }
            // TTAdActivity, also reached through -203663630.
            case -792892084:
                if (className.equals(decryptString((char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 35368),
                        5457 - ExpandableListView.getPackedPositionChild(0L), 49 - (android.os.Process.myTid() >> 22))
                        .intern())) {
                    return TTAdActivity.class;
                }
                return null;
            // TTAdManager; TTAdManagerFactory has its own case at -1935156672.
            case -780459158:
                {
                    char key = (char) (36987 - TextUtils.getTrimmedLength(""));
                    int offset = 6 - TextUtils.indexOf("", '0', 0);
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (className.equals(decryptString(key, offset,
                            (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 10).intern())) {
                        return TTAdManager.class;
                    }
                    return null;
                }
            case -778612409:
                {
                    char key = (char) (Color.rgb(0, 0, 0) + 16806831);
                    int offset = 2635 - TextUtils.lastIndexOf("", '0');
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (className.equals(decryptString(key, offset, 64 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)).intern())) {
                        return TTStandardActivity.class;
                    }
                    return null;
                }
            // Second name for NativeExpressView. A match sets cursorB to (cursorA + 93) % 128; for
            // example, cursorA 2 gives 95.
            case -640236353:
                {
                    char key = (char) (25535 - TextUtils.indexOf("", "", 0, 0));
                    int offset = Color.blue(0) + 4885;
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (className.equals(decryptString(key, offset, 65 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)).intern())) {
                        cursorB = (cursorA + 93) % 128;
                        return NativeExpressView.class;
                    }
                    return null;
                }
            // SSSurfaceView has three routes: this case, -488645006, and 251491772 when its parity
            // test comes out odd.
            case -611240996:
                if (className.equals(decryptString((char) (-16777216 - Color.rgb(0, 0, 0)), (KeyEvent.getMaxKeyCode() >> 16) + 2089,
                        63 - TextUtils.indexOf("", "", 0, 0)).intern())) {
                    return SSSurfaceView.class;
                }
                return null;
            case -562343315:
                if (className.equals(decryptString((char) (56814 - Gravity.getAbsoluteGravity(0, 0)), 2495 - View.MeasureSpec.getMode(0),
                        ExpandableListView.getPackedPositionGroup(0L) + 70).intern())) {
                    return TTVideoScrollWebPageActivity.class;
                }
                return null;
            // BannerExpressView, the type the express-listener callback casts its first argument
            // to. A match sets cursorA to (cursorB + 67) % 128; for example, cursorB 71 gives 138
            // % 128 = 10. The case for -128562923 returns the same class without this write.
            case -498500791:
                {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (className.equals(decryptString((char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 28154),
                            Color.red(0) + 4787, 17 - (ViewConfiguration.getTapTimeout() >> 16)).intern())) {
                        cursorA = (cursorB + 67) % 128;
                        return BannerExpressView.class;
                    }
                    return null;
                }
            case -488645006:
                {
                    char key = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
                    int offset = TextUtils.lastIndexOf("", '0') + 2077;
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (className.equals(decryptString(key, offset,
                            (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 14).intern())) {
                        return SSSurfaceView.class;
                    }
                    return null;
                }
            // TTRewardVideoAd; its nested listener is returned by 1257823156.
            case -426064593:
                {
                    char key = (char) ExpandableListView.getPackedPositionGroup(0L);
                    int offset = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 786;
                    float minVolume = AudioTrack.getMinVolume();
                    if (className.equals(decryptString(key, offset, (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 15).intern())) {
                        return TTRewardVideoAd.class;
                    }
                    return null;
                }
            // PAGBannerAdInteractionListener, the type the banner listener callback casts its
            // second argument to.
            case -387502687:
                if (className.equals(decryptString((char) (Color.rgb(0, 0, 0) + 16777216),
                        5074 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                        29 - android.os.Process.getGidForName("")).intern())) {
                    return PAGBannerAdInteractionListener.class;
                }
                return null;
            case -346013451:
                {
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (className.equals(decryptString((char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                            (ViewConfiguration.getDoubleTapTimeout() >> 16) + 3505,
                            (ViewConfiguration.getWindowTouchSlop() >> 8) + 24).intern())) {
                        return Stub_Standard_Activity_T.class;
                    }
                    return null;
                }
            // Stub_Standard_Landscape_Activity, also reached through 29745412.
            case -341836472:
                if (className.equals(decryptString((char) (ViewConfiguration.getEdgeSlop() >> 16),
                        (ViewConfiguration.getTouchSlop() >> 8) + 3627, View.MeasureSpec.makeMeasureSpec(0, 0) + 74)
                        .intern())) {
                    return Stub_Standard_Landscape_Activity.class;
                }
                return null;
            // VastBannerBackupView; no counter change.
            case -338016673:
                {
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    char key = (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 20663);
                    int offset = TextUtils.getOffsetBefore("", 0) + 5208;
                    float scrollFriction1 = ViewConfiguration.getScrollFriction();
                    if (className.equals(decryptString(key, offset, (scrollFriction1 > 0.0F ? 1 : scrollFriction1 == 0.0F ? 0 : -1) + 19)
                            .intern())) {
                        return VastBannerBackupView.class;
                    }
                    return null;
                }
            // TTAdSdk, the class getSdkVersion calls first. This is the only slice whose start has
            // no literal base, so it begins at the very start of the table.
            case -291162505:
                {
                    char key = (char) KeyEvent.keyCodeFromString("");
                    float minVolume = AudioTrack.getMinVolume();
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (className.equals(decryptString(key, minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1,
                            (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 6).intern())) {
                        return TTAdSdk.class;
                    }
                    return null;
                }
            // The core.activity.base TTMiddlePageActivity, fully qualified to keep it apart from
            // the imported activity.base one. The case for 714373586 returns it too.
            case -262365637:
                if (className.equals(decryptString((char) Color.alpha(0), 4481 - (ViewConfiguration.getJumpTapTimeout() >> 16),
                        67 - (ViewConfiguration.getScrollBarSize() >> 8)).intern())) {
                    return com.bytedance.sdk.openadsdk.core.activity.base.TTMiddlePageActivity.class;
                }
                return null;
            // TTFullScreenVideoAd, the outer type of the listener returned by -1258012061.
            case -251976957:
                {
                    char key = (char) (53097 - TextUtils.getOffsetAfter("", 0));
                    int offset = 731 - (ViewConfiguration.getTapTimeout() >> 16);
                    float length = PointF.length(0.0F, 0.0F);
                    if (className.equals(decryptString(key, offset, (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 19).intern())) {
                        return TTFullScreenVideoAd.class;
                    }
                    return null;
                }
            // The core.activity.base TTBaseVideoActivity, also reached through 449112568.
            case -236799324:
                {
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    char key = (char) ((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 45414);
                    int offset = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 3834;
                    float complexToFloat = TypedValue.complexToFloat(0);
                    if (className.equals(decryptString(key, offset, 61 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)).intern())) {
                        return com.bytedance.sdk.openadsdk.core.activity.base.TTBaseVideoActivity.class;
                    }
                    return null;
                }
            // Stub_SingleTask_Activity, also reached through 617609264.
            case -216229772:
                if (className.equals(decryptString((char) (TextUtils.indexOf("", '0', 0, 0) + 1), KeyEvent.normalizeMetaState(0) + 3259,
                        KeyEvent.normalizeMetaState(0) + 66).intern())) {
                    return Stub_SingleTask_Activity.class;
                }
                return null;
            case -203663630:
                if (className.equals(decryptString((char) (37097 - View.resolveSize(0, 0)),
                        (ViewConfiguration.getDoubleTapTimeout() >> 16) + 5446, TextUtils.indexOf("", '0') + 13)
                        .intern())) {
                    return TTAdActivity.class;
                }
                return null;
            // Stub_Standard_Portrait_Activity, also reached through 208252830.
            case -195402654:
                {
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    char key = (char) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 41943);
                    int offset = 3701 - TextUtils.getCapsMode("", 0, 0);
                    float maxVolume = AudioTrack.getMaxVolume();
                    if (className.equals(decryptString(key, offset, 32 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)).intern())) {
                        return Stub_Standard_Portrait_Activity.class;
                    }
                    return null;
                }
            // TTMultiProvider; no counter change.
            case -181326934:
                {
                    char key = (char) (Color.blue(0) + 26503);
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (className.equals(decryptString(key,
                            2313 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                            (android.os.Process.getThreadPriority(0) + 20 >> 6) + 15).intern())) {
                        return TTMultiProvider.class;
                    }
                    return null;
                }
            // Second name for BannerExpressView. Unlike -498500791, a match here leaves cursorA as
            // it is.
            case -128562923:
                if (className.equals(decryptString((char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                        4804 - ExpandableListView.getPackedPositionGroup(0L),
                        64 - (ViewConfiguration.getFadingEdgeLength() >> 16)).intern())) {
                    return BannerExpressView.class;
                }
                return null;
            // TTPlayableWebPageDirectActivity, also returned by 1024601154 when its parity test is
            // even.
            case -66748307:
                if (className.equals(decryptString((char) KeyEvent.keyCodeFromString(""),
                        1591 - (ViewConfiguration.getScrollBarSize() >> 8),
                        31 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern())) {
                    return TTPlayableWebPageDirectActivity.class;
                }
                return null;
            // BrandBannerController; no counter change.
            case -47208081:
                if (className.equals(decryptString((char) (-1 - ImageFormat.getBitsPerPixel(0)), 5261 - View.resolveSizeAndState(0, 0, 0),
                        (ViewConfiguration.getTapTimeout() >> 16) + 21).intern())) {
                    return BrandBannerController.class;
                }
                return null;
            case 29745412:
                if (className.equals(decryptString((char) Drawable.resolveOpacity(0, 0),
                        3595 - (ViewConfiguration.getFadingEdgeLength() >> 16), TextUtils.getTrimmedLength("") + 32)
                        .intern())) {
                    return Stub_Standard_Landscape_Activity.class;
                }
                return null;
            // PAGBannerSize; no counter change.
            case 30265955:
                {
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    if (className.equals(decryptString((char) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                            5146 - TextUtils.getOffsetAfter("", 0), 13 - TextUtils.indexOf("", "", 0, 0)).intern())) {
                        return PAGBannerSize.class;
                    }
                    return null;
                }
            case 68374888:
                {
                    char key = (char) (ViewConfiguration.getTouchSlop() >> 8);
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (className.equals(decryptString(key, (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1992,
                            android.os.Process.getGidForName("") + 18).intern())) {
                        return NativeVideoTsView.class;
                    }
                    return null;
                }
            // Stub_Activity, also returned by 251491772 when its parity test is even.
            case 136876928:
                if (className.equals(decryptString((char) Color.argb(0, 0, 0, 0), (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 3167,
                        13 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern())) {
                    return Stub_Activity.class;
                }
                return null;
            // The core.activity.base TTPlayableWebPageActivity, also reached through 1826471804.
            case 137694947:
                if (className.equals(decryptString((char) TextUtils.getCapsMode("", 0, 0), Color.rgb(0, 0, 0) + 16781111,
                        29 - Color.green(0)).intern())) {
                    return com.bytedance.sdk.openadsdk.core.activity.base.TTPlayableWebPageActivity.class;
                }
                return null;
            // Second name for the activity-package TTFullScreenVideoActivity, without the cursorA
            // write of -1198366225.
            case 144567765:
                {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (className.equals(decryptString((char) (9249 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
                            42 - android.os.Process.getGidForName(""), TextUtils.lastIndexOf("", '0') + 63).intern())) {
                        return com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity.class;
                    }
                    return null;
                }
            case 151153869:
                if (className.equals(decryptString((char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                        (ViewConfiguration.getTouchSlop() >> 8) + 232, 75 - (ViewConfiguration.getScrollBarSize() >> 8))
                        .intern())) {
                    return TTFullScreenVideoDirectActivity.class;
                }
                return null;
            // TTWebPageDirectActivity, also reached through 1542959707.
            case 157549360:
                if (className.equals(decryptString((char) Gravity.getAbsoluteGravity(0, 0), 1431 - android.os.Process.getGidForName(""),
                        View.resolveSize(0, 0) + 67).intern())) {
                    return TTWebPageDirectActivity.class;
                }
                return null;
            // The activity.base TTVideoWebPageActivity, also reached through 1318898426.
            case 195705047:
                if (className.equals(decryptString((char) (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                        1147 - KeyEvent.getDeadChar(0, 0), 22 - TextUtils.indexOf("", "", 0)).intern())) {
                    return TTVideoWebPageActivity.class;
                }
                return null;
            // A match sets cursorA to (cursorB + 17) % 128; for example, cursorB 120 gives 137 %
            // 128 = 9. The case for 425573405 returns the same TTAppOpenAdActivity without this
            // write.
            case 207727747:
                {
                    char key = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (className.equals(decryptString(key,
                            5391 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                            56 - (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern())) {
                        cursorA = (cursorB + 17) % 128;
                        return TTAppOpenAdActivity.class;
                    }
                    return null;
                }
            case 208252830:
                if (className.equals(decryptString((char) Gravity.getAbsoluteGravity(0, 0), View.resolveSize(0, 0) + 3732,
                        TextUtils.indexOf("", "", 0) + 73).intern())) {
                    return Stub_Standard_Portrait_Activity.class;
                }
                return null;
            // The activity-package TTDelegateActivity, fully qualified. Three TTDelegateActivity
            // classes (core.activity.base, activity.base and activity) come back from this method.
            case 230436436:
                if (className.equals(decryptString((char) TextUtils.getTrimmedLength(""), KeyEvent.normalizeMetaState(0) + 1697,
                        18 - (android.os.Process.myTid() >> 22)).intern())) {
                    return com.bytedance.sdk.openadsdk.activity.TTDelegateActivity.class;
                }
                return null;
            // PAGAdListener interface.
            case 234018573:
                if (className.equals(decryptString((char) (TextUtils.indexOf("", '0', 0, 0) + 1), View.combineMeasuredStates(0, 0) + 4663,
                        12 - TextUtils.indexOf("", '0', 0)).intern())) {
                    return PAGAdListener.class;
                }
                return null;
            // After a name match the class depends on the counters. next = cursorB + 95, and
            // cursorA takes next % 128. An odd next returns SSSurfaceView and an even one returns
            // Stub_Activity. Example: cursorB 1 gives next 96, which is even, so Stub_Activity and
            // cursorA 96; cursorB 40 gives 135, which is odd, so SSSurfaceView and cursorA 7. The
            // same name can therefore resolve differently from call to call.
            case 251491772:
                if (className.equals(decryptString((char) ((byte) KeyEvent.getModifierMetaStateMask() + 1),
                        TextUtils.getCapsMode("", 0, 0) + 3180, Color.argb(0, 0, 0, 0) + 55).intern())) {
                    int next = cursorB + 95;
                    cursorA = next % 128;
                    // The parity test uses next rather than next % 128; because 128 is even, the
                    // two always have the same parity.
                    if (next % 2 != 0) {
                        return SSSurfaceView.class;
                    }
                    return Stub_Activity.class;
                }
                return null;
            // SurfaceView, the platform view class, also reached through 1489489084.
            case 265037010:
                {
                    char key = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                    int offset = (KeyEvent.getMaxKeyCode() >> 16) + 2152;
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (className.equals(decryptString(key, offset, (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 10).intern())) {
                        return SurfaceView.class;
                    }
                    return null;
                }
            // PAGBannerAdWrapperListener, the type the express-listener callback casts its second
            // argument to.
            case 334194850:
                if (className.equals(decryptString((char) (40978 - ExpandableListView.getPackedPositionGroup(0L)),
                        TextUtils.getTrimmedLength("") + 5104, TextUtils.indexOf("", '0', 0, 0) + 27).intern())) {
                    return PAGBannerAdWrapperListener.class;
                }
                return null;
            // Second name for AdActivity.
            case 361648460:
                {
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    char key = (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) - 1);
                    int offset = View.MeasureSpec.getMode(0) + 5324;
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (className.equals(decryptString(key, offset, (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 47)
                            .intern())) {
                        return AdActivity.class;
                    }
                    return null;
                }
            // Second name for GenerateProxyActivity. A match sets cursorB to (cursorA + 107) %
            // 128; for example, cursorA 96 gives 203 % 128 = 75.
            case 367566052:
                {
                    char key = (char) Color.green(0);
                    float complexToFloat = TypedValue.complexToFloat(0);
                    float minVolume = AudioTrack.getMinVolume();
                    if (className.equals(decryptString(key, 3116 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                            51 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)).intern())) {
                        cursorB = (cursorA + 107) % 128;
                        return GenerateProxyActivity.class;
                    }
                    return null;
                }
            // Second name for TTAppOpenAdActivity, with no counter change.
            case 425573405:
                if (className.equals(decryptString((char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                        ImageFormat.getBitsPerPixel(0) + 5372, TextUtils.indexOf("", '0') + 20).intern())) {
                    return TTAppOpenAdActivity.class;
                }
                return null;
            // TTStandardPortraitActivity, also reached through 1898442242.
            case 445071175:
                {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (className.equals(decryptString((char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                            ExpandableListView.getPackedPositionType(0L) + 2998, Color.red(0) + 26).intern())) {
                        return TTStandardPortraitActivity.class;
                    }
                    return null;
                }
            // Second name for the activity.base TTBaseVideoActivity.
            case 449069354:
                if (className.equals(decryptString((char) Color.alpha(0), (ViewConfiguration.getEdgeSlop() >> 16) + 382,
                        22 - MotionEvent.axisFromString("")).intern())) {
                    return TTBaseVideoActivity.class;
                }
                return null;
            // Second name for the core.activity.base TTBaseVideoActivity.
            case 449112568:
                {
                    char key = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (className.equals(decryptString(key,
                            (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 3810,
                            (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 23).intern())) {
                        return com.bytedance.sdk.openadsdk.core.activity.base.TTBaseVideoActivity.class;
                    }
                    return null;
                }
            case 462373235:
                {
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (className.equals(decryptString((char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)
                            + 32212), (ViewConfiguration.getWindowTouchSlop() >> 8) + 4288,
                            (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 68).intern())) {
                        return com.bytedance.sdk.openadsdk.core.activity.base.TTRewardVideoActivity.class;
                    }
                    return null;
                }
            // TTVideoLandingPageActivity, also reached through 1887223962.
            case 568504692:
                {
                    char key = (char) TextUtils.indexOf("", "", 0);
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    if (className.equals(decryptString(key, (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 1083,
                            63 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern())) {
                        return TTVideoLandingPageActivity.class;
                    }
                    return null;
                }
            case 617609264:
                if (className.equals(decryptString((char) (-16777216 - Color.rgb(0, 0, 0)),
                        (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 3235, 24 - View.resolveSize(0, 0)).intern())) {
                    return Stub_SingleTask_Activity.class;
                }
                return null;
            // Second name for the core.activity.base TTMiddlePageActivity.
            case 714373586:
                if (className.equals(decryptString((char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 8951),
                        (ViewConfiguration.getEdgeSlop() >> 16) + 4457, 24 - KeyEvent.keyCodeFromString("")).intern())) {
                    return com.bytedance.sdk.openadsdk.core.activity.base.TTMiddlePageActivity.class;
                }
                return null;
            // The core.activity.base TTVideoScrollWebPageActivity, also reached through
            // 1057178930.
            case 754578761:
                {
                    char key = (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 38559);
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (className.equals(decryptString(key,
                            (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 4547,
                            32 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern())) {
                        return com.bytedance.sdk.openadsdk.core.activity.base.TTVideoScrollWebPageActivity.class;
                    }
                    return null;
                }
            // Second name for TTRewardVideoDirectActivity.
            case 800555300:
                if (className.equals(decryptString((char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1), ImageFormat.getBitsPerPixel(0) + 634,
                        ExpandableListView.getPackedPositionType(0L) + 27).intern())) {
                    return TTRewardVideoDirectActivity.class;
                }
                return null;
            // TTDelegateDirectActivity, also reached through 814331752.
            case 812379549:
                {
                    char key = (char) (ViewConfiguration.getPressedStateDuration() >> 16);
                    int offset = 1852 - (android.os.Process.myPid() >> 22);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (className.equals(decryptString(key, offset, (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 23).intern())) {
                        return TTDelegateDirectActivity.class;
                    }
                    return null;
                }
            case 814331752:
                if (className.equals(decryptString((char) (TextUtils.lastIndexOf("", '0') + 1), 1876 - View.getDefaultSize(0, 0),
                        (ViewConfiguration.getFadingEdgeLength() >> 16) + 68).intern())) {
                    return TTDelegateDirectActivity.class;
                }
                return null;
            case 817018885:
                if (className.equals(decryptString((char) (41540 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)),
                        3325 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                        (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 26).intern())) {
                    return Stub_SingleTask_Activity_T.class;
                }
                return null;
            // SSWebView, also reached through 1817629081.
            case 865259444:
                {
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    char key = (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                    int offset = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 2574;
                    float complexToFloat = TypedValue.complexToFloat(0);
                    if (className.equals(decryptString(key, offset, (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 44).intern())) {
                        return SSWebView.class;
                    }
                    return null;
                }
            // PAGClientBidding; no counter change.
            case 880412762:
                {
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    if (className.equals(decryptString((char) (40227 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1)),
                            Gravity.getAbsoluteGravity(0, 0) + 5298,
                            (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 16).intern())) {
                        return PAGClientBidding.class;
                    }
                    return null;
                }
            // TTAdConstant, a constants holder rather than a screen.
            case 884492167:
                {
                    float complexToFloat = TypedValue.complexToFloat(0);
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (className.equals(decryptString((char) ((complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 47506),
                            2372 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                            11 - ExpandableListView.getPackedPositionChild(0L)).intern())) {
                        return TTAdConstant.class;
                    }
                    return null;
                }
            // BannerExpressVideoView, also reached through 916755356.
            case 900498768:
                {
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (className.equals(decryptString((char) (35467 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                            (ViewConfiguration.getScrollDefaultDelay() >> 16) + 4971, View.MeasureSpec.getMode(0) + 69)
                            .intern())) {
                        return BannerExpressVideoView.class;
                    }
                    return null;
                }
            case 916755356:
                if (className.equals(decryptString((char) (View.combineMeasuredStates(0, 0) + 22609),
                        4949 - TextUtils.indexOf("", "", 0, 0), 22 - TextUtils.getOffsetAfter("", 0)).intern())) {
                    return BannerExpressVideoView.class;
                }
                return null;
            case 982603533:
                if (className.equals(decryptString((char) View.MeasureSpec.makeMeasureSpec(0, 0), 2796 - Gravity.getAbsoluteGravity(0, 0),
                        TextUtils.lastIndexOf("", '0') + 28).intern())) {
                    return TTStandardLandscapeActivity.class;
                }
                return null;
            case 985782065:
                {
                    char key = (char) (View.resolveSize(0, 0) + 17883);
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (className.equals(decryptString(key, (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 2699,
                            26 - Gravity.getAbsoluteGravity(0, 0)).intern())) {
                        return TTStandardDelegateActivity.class;
                    }
                    return null;
                }
            // Depends on the counters, like 251491772. next = cursorB + 103 sets cursorA to next %
            // 128. An odd next gives the core.activity.base TTWebPageActivity and an even one
            // gives TTPlayableWebPageDirectActivity. Example: cursorB 1 gives 104, which is even,
            // so TTPlayableWebPageDirectActivity with cursorA 104; cursorB 2 gives 105, which is
            // odd, so TTWebPageActivity with cursorA 105.
            case 1024601154:
                if (className.equals(decryptString((char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                        1621 - MotionEvent.axisFromString(""), TextUtils.getOffsetBefore("", 0) + 75).intern())) {
                    int next = cursorB + 103;
                    cursorA = next % 128;
                    if (next % 2 != 0) {
                        return com.bytedance.sdk.openadsdk.core.activity.base.TTWebPageActivity.class;
                    }
                    return TTPlayableWebPageDirectActivity.class;
                }
                return null;
            case 1057178930:
                if (className.equals(decryptString((char) TextUtils.getCapsMode("", 0, 0), (ViewConfiguration.getTouchSlop() >> 8) + 4580,
                        75 - View.MeasureSpec.getSize(0)).intern())) {
                    return com.bytedance.sdk.openadsdk.core.activity.base.TTVideoScrollWebPageActivity.class;
                }
                return null;
            // BackupView; no counter change.
            case 1059475367:
                {
                    char key = (char) (56334 - View.MeasureSpec.getMode(0));
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (className.equals(decryptString(key, (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 5250,
                            10 - Gravity.getAbsoluteGravity(0, 0)).intern())) {
                        return BackupView.class;
                    }
                    return null;
                }
            // PAGBannerAd, the type the banner view and banner listener callbacks cast their first
            // argument to.
            case 1112878853:
                {
                    char key = (char) (View.resolveSize(0, 0) + 57236);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    float complexToFloat = TypedValue.complexToFloat(0);
                    if (className.equals(decryptString(key, 5041 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                            (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 11).intern())) {
                        return PAGBannerAd.class;
                    }
                    return null;
                }
            // PangleAd, the type the media-extra callback casts its argument to.
            case 1127063046:
                if (className.equals(decryptString((char) View.getDefaultSize(0, 0), MotionEvent.axisFromString("") + 4656,
                        8 - TextUtils.getOffsetBefore("", 0)).intern())) {
                    return PangleAd.class;
                }
                return null;
            // The core.activity.base TTVideoWebPageActivity, also reached through 1705997695.
            case 1204033814:
                if (className.equals(decryptString((char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                        3996 - (android.os.Process.myTid() >> 22), Color.argb(0, 0, 0, 0) + 26).intern())) {
                    return com.bytedance.sdk.openadsdk.core.activity.base.TTVideoWebPageActivity.class;
                }
                return null;
            case 1223351908:
                if (className.equals(decryptString((char) View.resolveSize(0, 0), (byte) KeyEvent.getModifierMetaStateMask() + 3442,
                        Gravity.getAbsoluteGravity(0, 0) + 64).intern())) {
                    return Stub_Standard_Activity.class;
                }
                return null;
            // Nested listener inside TTRewardVideoAd; the outer type comes from -426064593.
            case 1257823156:
                {
                    char key = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
                    int offset = (ViewConfiguration.getFadingEdgeLength() >> 16) + 801;
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (className.equals(decryptString(key, offset, 28 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)).intern())) {
                        return TTRewardVideoAd.RewardAdInteractionListener.class;
                    }
                    return null;
                }
            case 1318898426:
                {
                    float complexToFloat = TypedValue.complexToFloat(0);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (className.equals(decryptString((char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                            1170 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                            (ViewConfiguration.getWindowTouchSlop() >> 8) + 64).intern())) {
                        return TTVideoWebPageActivity.class;
                    }
                    return null;
                }
            // TTAdConfig, the first-argument type of the app id and config-data callbacks.
            case 1364034533:
                if (className.equals(decryptString((char) (ExpandableListView.getPackedPositionType(0L) + 31724),
                        1981 - TextUtils.getCapsMode("", 0, 0), 9 - TextUtils.indexOf("", '0', 0, 0)).intern())) {
                    return TTAdConfig.class;
                }
                return null;
            // Nested splash listener inside TTAdNative.
            case 1387141086:
                {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (className.equals(decryptString((char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 37271),
                            (ViewConfiguration.getFadingEdgeLength() >> 16) + 947, 15 - ImageFormat.getBitsPerPixel(0))
                            .intern())) {
                        return TTAdNative.SplashAdListener.class;
                    }
                    return null;
                }
            case 1489489084:
                if (className.equals(decryptString((char) (ViewConfiguration.getPressedStateDuration() >> 16),
                        TextUtils.getCapsMode("", 0, 0) + 2163,
                        61 - (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern())) {
                    return SurfaceView.class;
                }
                return null;
            case 1496888875:
                {
                    char key = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                    long uptimeMillis = SystemClock.uptimeMillis();
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    if (className.equals(decryptString(key, 1262 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                            (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 71).intern())) {
                        return TTVideoWebPageDirectActivity.class;
                    }
                    return null;
                }
            // Nested banner listener inside TTAdNative.
            case 1505622627:
                if (className.equals(decryptString((char) (TextUtils.indexOf("", "", 0) + 23023), Color.blue(0) + 963,
                        16 - TextUtils.getOffsetBefore("", 0)).intern())) {
                    return TTAdNative.BannerAdListener.class;
                }
                return null;
            case 1542959707:
                {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (className.equals(decryptString((char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                            (ViewConfiguration.getTapTimeout() >> 16) + 1409, android.os.Process.getGidForName("") + 24)
                            .intern())) {
                        return TTWebPageDirectActivity.class;
                    }
                    return null;
                }
            // The activity.base TTDelegateActivity, fully qualified, also reached through
            // 1656441335.
            case 1555324741:
                {
                    char key = (char) (62898 - View.MeasureSpec.getMode(0));
                    float length = PointF.length(0.0F, 0.0F);
                    if (className.equals(decryptString(key, 1770 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1),
                            21 - ExpandableListView.getPackedPositionChild(0L)).intern())) {
                        return com.bytedance.sdk.openadsdk.activity.base.TTDelegateActivity.class;
                    }
                    return null;
                }
            case 1555367955:
                if (className.equals(decryptString((char) (TextUtils.indexOf("", '0', 0, 0) + 34567),
                        4176 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                        (ViewConfiguration.getWindowTouchSlop() >> 8) + 22).intern())) {
                    return TTDelegateActivity.class;
                }
                return null;
            // TTSplashAd; no counter change.
            case 1596007306:
                if (className.equals(decryptString((char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)), View.MeasureSpec.getSize(0) + 1961,
                        (ViewConfiguration.getTapTimeout() >> 16) + 10).intern())) {
                    return TTSplashAd.class;
                }
                return null;
            case 1607560298:
                {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    long elapsedRealtime1 = SystemClock.elapsedRealtime();
                    if (className.equals(decryptString((char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 34660),
                            (elapsedRealtime1 < 0L ? -1 : elapsedRealtime1 == 0L ? 0 : 1) + 2223,
                            (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 19).intern())) {
                        return SSRenderTextureView.class;
                    }
                    return null;
                }
            case 1608882478:
                if (className.equals(decryptString((char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                        1714 - TextUtils.indexOf("", '0', 0, 0), 55 - (ViewConfiguration.getScrollDefaultDelay() >> 16))
                        .intern())) {
                    return com.bytedance.sdk.openadsdk.activity.TTDelegateActivity.class;
                }
                return null;
            // ExpressVideoView; no counter change.
            case 1648509008:
                {
                    char key = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
                    int offset = ExpandableListView.getPackedPositionGroup(0L) + 5282;
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (className.equals(decryptString(key, offset,
                            15 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)).intern())) {
                        return ExpressVideoView.class;
                    }
                    return null;
                }
            case 1656441335:
                {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (className.equals(decryptString((char) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
                            1792 - (ViewConfiguration.getTouchSlop() >> 8),
                            60 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern())) {
                        return com.bytedance.sdk.openadsdk.activity.base.TTDelegateActivity.class;
                    }
                    return null;
                }
            // The outer TTAdNative type itself, as distinct from the nested listeners returned by
            // other cases.
            case 1666207930:
                {
                    char key = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                    int offset = 834 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (className.equals(decryptString(key, offset, 11 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)).intern())) {
                        return TTAdNative.class;
                    }
                    return null;
                }
            // A match sets cursorB to (cursorA + 83) % 128; for example, cursorA 7 gives 90.
            case 1674205967:
                {
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (className.equals(decryptString((char) (4430
                            - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)),
                            Color.alpha(0) + 1971, 10 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern())) {
                        cursorB = (cursorA + 83) % 128;
                        return TTBannerAd.class;
                    }
                    return null;
                }
            // The core.activity.base TTWebPageActivity, also reached through 1874023402 and
            // through the odd branch of 1024601154.
            case 1699144785:
                {
                    char key = (char) (ViewConfiguration.getEdgeSlop() >> 16);
                    int offset = 4091 - TextUtils.getOffsetBefore("", 0);
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (className.equals(decryptString(key, offset, 22 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)).intern())) {
                        return com.bytedance.sdk.openadsdk.core.activity.base.TTWebPageActivity.class;
                    }
                    return null;
                }
            case 1705997695:
                if (className.equals(decryptString((char) (ViewConfiguration.getTouchSlop() >> 8), 4022 - Color.green(0),
                        69 - KeyEvent.getDeadChar(0, 0)).intern())) {
                    return com.bytedance.sdk.openadsdk.core.activity.base.TTVideoWebPageActivity.class;
                }
                return null;
            case 1720043907:
                {
                    char key = (char) View.getDefaultSize(0, 0);
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (className.equals(decryptString(key,
                            (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 925,
                            21 - TextUtils.getCapsMode("", 0, 0)).intern())) {
                        return TTAdNative.RewardVideoAdListener.class;
                    }
                    return null;
                }
            case 1725157173:
                if (className.equals(decryptString((char) (12702 - Color.blue(0)), 844 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                        14 - android.os.Process.getGidForName("")).intern())) {
                    return TTInteractionAd.class;
                }
                return null;
            case 1739338785:
                {
                    char key = (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 27373);
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    float length = PointF.length(0.0F, 0.0F);
                    if (className.equals(decryptString(key, (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 1525,
                            67 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1)).intern())) {
                        return TTPlayableWebPageActivity.class;
                    }
                    return null;
                }
            // A match does not return here: break leaves the switch, and the method returns the
            // TTBaseVideoActivity from the activity package after it. This is a third
            // TTBaseVideoActivity, besides the activity.base and core.activity.base ones.
            case 1777253151:
                {
                    char key = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 1);
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (className.equals(decryptString(key, (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 327,
                            56 - (KeyEvent.getMaxKeyCode() >> 16)).intern())) {
                        break;
                    }
                    return null;
                }
            case 1817629081:
                if (className.equals(decryptString((char) (53862 - TextUtils.lastIndexOf("", '0', 0, 0)),
                        2565 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                        9 - ExpandableListView.getPackedPositionGroup(0L)).intern())) {
                    return SSWebView.class;
                }
                return null;
            case 1818181007:
                {
                    char key = (char) (TextUtils.getCapsMode("", 0, 0) + 1384);
                    int offset = 1398 - AndroidCharacter.getMirror('0');
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    if (className.equals(decryptString(key, offset,
                            (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 58).intern())) {
                        return TTWebPageActivity.class;
                    }
                    return null;
                }
            case 1826471804:
                {
                    char key = (char) (42614 - MotionEvent.axisFromString(""));
                    float complexToFloat = TypedValue.complexToFloat(0);
                    if (className.equals(decryptString(key, (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 3924,
                            72 - ExpandableListView.getPackedPositionGroup(0L)).intern())) {
                        return com.bytedance.sdk.openadsdk.core.activity.base.TTPlayableWebPageActivity.class;
                    }
                    return null;
                }
            // AdWebViewDownloadManagerImpl is the only result from the com.ss.android package.
            case 1845366671:
                if (className.equals(decryptString((char) (56088 - (ViewConfiguration.getLongPressTimeout() >> 16)),
                        2345 - (ViewConfiguration.getTapTimeout() >> 16), 28 - KeyEvent.keyCodeFromString("")).intern())) {
                    return AdWebViewDownloadManagerImpl.class;
                }
                return null;
            case 1874023402:
                {
                    char key = (char) ((KeyEvent.getMaxKeyCode() >> 16) + 33466);
                    long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    if (className.equals(decryptString(key,
                            (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 4111,
                            (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 63).intern())) {
                        return com.bytedance.sdk.openadsdk.core.activity.base.TTWebPageActivity.class;
                    }
                    return null;
                }
            case 1887223962:
                {
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    if (className.equals(decryptString((char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 58685),
                            Color.blue(0) + 1058, 25 - TextUtils.lastIndexOf("", '0')).intern())) {
                        return TTVideoLandingPageActivity.class;
                    }
                    return null;
                }
            case 1898442242:
                if (className.equals(decryptString((char) ExpandableListView.getPackedPositionGroup(0L),
                        (ViewConfiguration.getWindowTouchSlop() >> 8) + 3024,
                        (ViewConfiguration.getScrollDefaultDelay() >> 16) + 71).intern())) {
                    return TTStandardPortraitActivity.class;
                }
                return null;
            case 1929043839:
                if (className.equals(decryptString((char) (28708 - View.getDefaultSize(0, 0)), AndroidCharacter.getMirror('0') + 4694,
                        31 - TextUtils.lastIndexOf("", '0', 0)).intern())) {
                    return PAGRewardedAdInteractionListener.class;
                }
                return null;
            // AdSlot; no counter change.
            case 1955826913:
                {
                    char key = (char) (42178 - (ViewConfiguration.getTouchSlop() >> 8));
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    if (className.equals(decryptString(key, 827 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                            6 - (KeyEvent.getMaxKeyCode() >> 16)).intern())) {
                        return AdSlot.class;
                    }
                    return null;
                }
            // Second route to the exit after the switch: a match breaks out and gets the same
            // activity-package TTBaseVideoActivity as 1777253151.
            case 1995098809:
                {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (className.equals(decryptString((char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 22155),
                            (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 306,
                            18 - MotionEvent.axisFromString("")).intern())) {
                        break;
                    }
                    return null;
                }
            // PAGInterstitialAd; its listener interface comes from -1502683615.
            case 2047757957:
                if (className.equals(decryptString((char) (18354 - AndroidCharacter.getMirror('0')), TextUtils.indexOf("", '0') + 4677,
                        (ViewConfiguration.getWindowTouchSlop() >> 8) + 17).intern())) {
                    return PAGInterstitialAd.class;
                }
                return null;
            // Second name for the activity.base TTFullScreenVideoActivity.
            case 2060351724:
                if (className.equals(decryptString((char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                        134 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                        67 - (ViewConfiguration.getScrollDefaultDelay() >> 16)).intern())) {
                    return com.bytedance.sdk.openadsdk.activity.base.TTFullScreenVideoActivity.class;
                }
                return null;
            // Any hash without a case returns null, the same result as a matching hash with a
            // different string.
            default:
                return null;
        }
        // Reached only through the two break cases; every other path returns inside the switch.
        return com.bytedance.sdk.openadsdk.activity.TTBaseVideoActivity.class;
    }
}
