package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.api.PangleAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdWrapperListener;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.core.bannerexpress.BannerExpressView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridge that exposes, by name, callbacks reading fields from Pangle ad objects (TTAdSdk and PAG
 * APIs), and reports the Pangle SDK version.
 */
public final class DeferredRepositoryStarter extends BaseAdapter2 {
    /**
     * Both counters are reassigned from each other on every getFunctionMap and getSdkVersion call,
     * and always hold a value from 0 to 127 because of the % 128.
     */
    public static int counter;
    public static int cursorB = 1;

    @Override
    public final Map<String, Callback2> getFunctionMap() {
        // A new map is built on every call, so callers never share or see each other's changes.
        Map<String, Callback2> functions = new HashMap<>();
        // Keys come from decryptString; intern() makes equal keys the same String instance.
        functions.put(decryptString((char) (22155 - (ExpandableListView.getPackedPositionForChild(0, 0) < 0L ? -1 : (ExpandableListView.getPackedPositionForChild(0, 0) == 0L ? 0 : 1))), 5508 + TextUtils.lastIndexOf("", '0', 0), 16 + (ViewConfiguration.getLongPressTimeout() >> 16)).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                // Arguments are read by position and cast. A wrong type throws ClassCastException
                // and a shorter list throws IndexOutOfBoundsException. The callback parameter is
                // never used.
                return DeferredRepositoryStarter.readAppId((TTAdConfig) args.get(0));
            }
        });
        functions.put(decryptString((char) View.getDefaultSize(0, 0), 5523 + View.combineMeasuredStates(0, 0), 14 - TextUtils.indexOf("", '0')).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                return DeferredRepositoryStarter.readConfigData((TTAdConfig) args.get(0));
            }
        });
        functions.put(decryptString((char) (1233 + View.getDefaultSize(0, 0)), 5538 - (ViewConfiguration.getPressedStateDuration() >> 16), 21 - TextUtils.indexOf("", '0')).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                return DeferredRepositoryStarter.getInsertAdImageId();
            }
        });

        functions.put(decryptString((char) (KeyEvent.normalizeMetaState(0)), 5560 - (ExpandableListView.getPackedPositionForGroup(0) < 0L ? -1 : (ExpandableListView.getPackedPositionForGroup(0) == 0L ? 0 : 1)), (ViewConfiguration.getGlobalActionKeyTimeout() < 0L ? -1 : (ViewConfiguration.getGlobalActionKeyTimeout() == 0L ? 0 : 1)) + 16).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                return DeferredRepositoryStarter.readMediaExtraInfo((PangleAd) args.get(0));
            }
        });
        functions.put(decryptString((char) (46963 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)), 5577 + ExpandableListView.getPackedPositionType(0L), 15 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                return DeferredRepositoryStarter.readRewardAmount((PAGRewardItem) args.get(0));
            }
        });
        functions.put(decryptString((char) (25426 + ((TypedValue.complexToFraction(0, 0.0f, 0.0f) > 0.0f ? 1 : (TypedValue.complexToFraction(0, 0.0f, 0.0f) == 0.0f ? 0 : -1)))), 5592 - (ViewConfiguration.getDoubleTapTimeout() >> 16), 13 + ((AudioTrack.getMinVolume() > 0.0f ? 1 : (AudioTrack.getMinVolume() == 0.0f ? 0 : -1)))).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                return DeferredRepositoryStarter.readRewardName((PAGRewardItem) args.get(0));
            }
        });
        functions.put(decryptString((char) (9761 - KeyEvent.keyCodeFromString("")), 5605 + View.resolveSizeAndState(0, 0, 0), 24 - (ViewConfiguration.getTouchSlop() >> 8)).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                // Binding entries take the ad at index 0 and its listener at index 1, and return
                // null because binding has no result.
                PAGBannerAd intListenerParam0 = (PAGBannerAd) args.get(0);
                PAGBannerAdInteractionListener intListenerParam1 = (PAGBannerAdInteractionListener) args.get(1);
                DeferredRepositoryStarter.bindBannerInteractionListener(intListenerParam0, intListenerParam1); return null;
            }
        });
        functions.put(decryptString((char) (38992 + (ViewConfiguration.getKeyRepeatTimeout() >> 16)), 5629 - Color.alpha(0), 29 + Color.blue(0)).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                // Express binding expects a BannerExpressView rather than a PAGBannerAd at index
                // 0.
                BannerExpressView intListenerParam0 = (BannerExpressView) args.get(0);
                PAGBannerAdWrapperListener intListenerParam1 = (PAGBannerAdWrapperListener) args.get(1);
                DeferredRepositoryStarter.bindExpressInteractionListener(intListenerParam0, intListenerParam1); return null;
            }
        });
        functions.put(decryptString((char) (ViewConfiguration.getMinimumFlingVelocity() >> 16), 5658 - TextUtils.getOffsetBefore("", 0), 13 + (ViewConfiguration.getEdgeSlop() >> 16)).intern(), new Callback2() {
            @Override
            public final Object call(List args, ListEventCallback callback) {
                return DeferredRepositoryStarter.findBannerView((PAGBannerAd) args.get(0));
            }
        });
        int i = cursorB + 107;
        counter = i % 128;
        if (!(i % 2 == 0)) {
            throw null;
        }
        return functions;
    }

    @Override
    public final String getSdkVersion() {
        int i = cursorB + 123;
        counter = i % 128;
        int i2 = i % 2;
        String str;
        // TTAdSdk is tried first. Catching Throwable also covers linkage errors when the classes
        // are missing at runtime. If PAGSdk fails too, the method returns null, so callers must
        // handle a null version.
        try {
            if (!(i2 == 0)) {
                TTAdSdk.getAdManager().getSDKVersion();
                throw null;
            }
            str = TTAdSdk.getAdManager().getSDKVersion();
        } catch (Throwable th) {
            // Fall back to the PAG SDK when the TTAdSdk version is unavailable
            try {
                return PAGSdk.getSDKVersion();
            } catch (Throwable th2) {
                return null;
            }
        }
        int i3 = counter + 97;
        cursorB = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 20 / 0;
        }
        return str;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
