/*
 * Connects the FiveAd ad SDK to BaseAdapter2. findClass turns a name into a FiveAd SDK class,
 * getSDKVersion reports the SDK's semantic version, and getHandlers builds a map from names to
 * Callback2 objects. Each Callback2 unpacks its argument list and calls a public accessor, which
 * calls a second static method that reads or writes the FiveAd object (listener, slot id, creative
 * type, ad parameter, tag, app id, advertiser name). Almost every method steps the two shared
 * static counters modulo 128 and branches on their parity, so results depend on the order of calls
 * across the class. The names are built by decodeString and decodeInts, each holding its own lock
 * on shared cipher state.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.PointF;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.five_corp.ad.AdActivity;
import com.five_corp.ad.CreativeType;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdInterstitialEventListener;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdLoadListener;
import com.five_corp.ad.FiveAdState;
import com.five_corp.ad.FiveAdVideoReward;
import com.five_corp.ad.FiveAdVideoRewardEventListener;
import com.five_corp.ad.FiveAdViewEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FiveAdBridge extends BaseAdapter2 {
    /**
     * First of the two shared counters. It starts at 1 and is only ever reassigned to (customerKey
     * + k) % 128, so it stays in 0..127 as long as customerKey does.
     */
    public static int ICustomerProperties = 1;
    /**
     * Second shared counter. It starts at 0 and is rewritten from ICustomerProperties in the same
     * way, so each method's branch depends on which methods ran before it.
     */
    public static int customerKey = 0;
    /**
     * XORed into every char by decodeString; the char cast keeps only the low 16 bits of the long
     * result, so the high bits of this constant never reach the output.
     */
    public static long dataEventFilter = -920403318056324780L;
    /**
     * Key schedule for decodeInts. Each call clones it and reads entries 0 to 17 of the copy, and
     * only the copy is passed to prepareKeys, so decoding never changes this field.
     */
    public static int[] deviceIdKey = {};

    /**
     * Resolves a name by switching on its hashCode first and then confirming with equals against a
     * decoded name, so a different string with a colliding hash still gets null. Unknown names
     * return null. Two cases leave the switch with break instead of returning and end at the
     * shared FiveAd.class return.
     */
    @Override
    public final Class findClass(String str) {
        switch (str.hashCode()) {
            case -1836618638:
                if (str.equals(decodeString("", (ViewConfiguration.getTapTimeout() >> 16) + 23021).intern())) {
                    // Only advances the counter; the class returned for this name does not depend
                    // on it.
                    ICustomerProperties = (customerKey + 13) % 128;
                    return AdActivity.class;
                }
                return null;
            case -1782131271: {
                float fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f);
                if (str.equals(decodeInts(new int[0], 30 - (fraction > 0.0f ? 1 : fraction == 0.0f ? 0 : -1)).intern())) {
                    return FiveAdVideoRewardEventListener.class;
                }
                return null;
            }
            case -962125644:
                if (str.equals(decodeString("", 6343 - View.resolveSizeAndState(0, 0, 0)).intern())) {
                    return FiveAdViewEventListener.class;
                }
                return null;
            case -939888073:
                if (str.equals(decodeString("", 62981 - (ViewConfiguration.getPressedStateDuration() >> 16)).intern())) {
                    // The parity of the step picks the result. With the starting
                    // ICustomerProperties of 1, step is 106, which is even, so FiveAdConfig is
                    // returned and customerKey becomes 106.
                    int step = ICustomerProperties + 105;
                    customerKey = step % 128;
                    if (step % 2 != 0) {
                        return FiveAdFormat.class;
                    }
                    return FiveAdConfig.class;
                }
                return null;
            case -853874964:
                if (str.equals(decodeString("", TextUtils.indexOf("", "") + 43481).intern())) {
                    return FiveAdFormat.class;
                }
                return null;
            case -735613671:
                if (str.equals(decodeInts(new int[0], 26 - MotionEvent.axisFromString("")).intern())) {
                    return AdActivity.class;
                }
                return null;
            case -624329424: {
                long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
                if (str.equals(decodeString("", 42830 - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1)).intern())) {
                    return FiveAdCustomLayout.class;
                }
                return null;
            }
            case -295916403:
                if (str.equals(decodeInts(new int[0], 31 - TextUtils.getTrimmedLength("")).intern())) {
                    return FiveAdInterstitialEventListener.class;
                }
                return null;
            case -189625759:
                if (str.equals(decodeInts(new int[0], ((Process.getThreadPriority(0) + 20) >> 6) + 18).intern())) {
                    return FiveAdInterstitial.class;
                }
                return null;
            case -6611420:
                if (str.equals(decodeString("", 39883 - TextUtils.indexOf("", "", 0)).intern())) {
                    return FiveAdInterface.class;
                }
                return null;
            case 636996201:
                if (str.equals(decodeInts(new int[0], 14 - (KeyEvent.getMaxKeyCode() >> 16)).intern())) {
                    // With the starting customerKey of 0, step is 57, which is odd, so
                    // FiveAdListener is returned and ICustomerProperties becomes 57; an even step
                    // makes this name return null.
                    int step = customerKey + 57;
                    ICustomerProperties = step % 128;
                    if (step % 2 == 0) {
                        return null;
                    }
                    return FiveAdListener.class;
                }
                return null;
            case 890103511:
                if (str.equals(decodeInts(new int[0], 35 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)).intern())) {
                    customerKey = (ICustomerProperties + 77) % 128;
                    return FiveAdCustomLayout.class;
                }
                return null;
            case 1252059573:
                if (str.equals(decodeInts(new int[0], View.MeasureSpec.getSize(0) + 17).intern())) {
                    return FiveAdVideoReward.class;
                }
                return null;
            case 1508614908:
                if (str.equals(decodeString("", TextUtils.getCapsMode("", 0, 0) + 20663).intern())) {
                    return FiveAdState.class;
                }
                return null;
            case 1835584239:
                if (str.equals(decodeString("", ((Process.getThreadPriority(0) + 20) >> 6) + 797).intern())) {
                    return FiveAdLoadListener.class;
                }
                return null;
            case 1942443945:
                if (str.equals(decodeString("", TextUtils.indexOf("", '0', 0, 0) + 42612).intern())) {
                    // With ICustomerProperties 1, step is 28, which is even, so CreativeType is
                    // returned; an odd step breaks out to the FiveAd.class return below instead.
                    int step = ICustomerProperties + 27;
                    customerKey = step % 128;
                    if (step % 2 != 0) {
                        break;
                    }
                    return CreativeType.class;
                }
                return null;
            case 2104624789:
                if (str.equals(decodeString("", (ViewConfiguration.getKeyRepeatDelay() >> 16) + 28961).intern())) {
                    // A match breaks out of the switch rather than returning here, so this name
                    // resolves to FiveAd.class.
                    break;
                }
                return null;
            default:
                return null;
        }
        // Reached only by the two break paths above; every other case returns inside the switch.
        return FiveAd.class;
    }

    /**
     * Reads the version through the FiveAd static call. From the starting counters,
     * ICustomerProperties becomes 75 and step is 194, which is even, so the version string is
     * returned.
     */
    @Override
    public final String getSDKVersion() {
        ICustomerProperties = (customerKey + 75) % 128;
        String sdkSemanticVersion = FiveAd.getSdkSemanticVersion();
        int step = ICustomerProperties + 119;
        customerKey = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return sdkSemanticVersion;
    }

    /**
     * Builds a new map on each call. Each key is a decoded name and each value is an anonymous
     * Callback2 that casts entries of the list it receives. Getters take the FiveAd object at
     * index 0 and return a value; setters also take the listener at index 1 and return null. An
     * argument of the wrong type raises ClassCastException, and a list that is too short raises
     * IndexOutOfBoundsException.
     */
    @Override
    public final Map getHandlers() {
        Map hashMap = new HashMap();
        // Reads the app id from a FiveAdConfig passed as the only list entry.
        hashMap.put(decodeString("", (ViewConfiguration.getEdgeSlop() >> 16) + 26431).intern(), new Callback2() {
            @Override // com.ironsource.adqualitysdk.sdk.bridge.BaseAdapter2.Callback2
            public final Object call(List list, ListEventCallback callback) {
                return FiveAdBridge.getAppIdFromConfig((FiveAdConfig) list.get(0));
            }
        });
        hashMap.put(decodeInts(new int[0], 24 - View.MeasureSpec.getMode(0)).intern(), new Callback2() {
            @Override // com.ironsource.adqualitysdk.sdk.bridge.BaseAdapter2.Callback2
            public final Object call(List list, ListEventCallback callback) {
                return FiveAdBridge.getSlotIdFromAd((FiveAdInterface) list.get(0));
            }
        });
        long elapsedCpuTime = Process.getElapsedCpuTime();
        hashMap.put(decodeInts(new int[0], (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 20).intern(), new Callback2() {
            @Override // com.ironsource.adqualitysdk.sdk.bridge.BaseAdapter2.Callback2
            public final Object call(List list, ListEventCallback callback) {
                return FiveAdBridge.getFiveAdTagChecked((FiveAdInterface) list.get(0));
            }
        });
        hashMap.put(decodeString("", View.MeasureSpec.getSize(0) + 29927).intern(), new Callback2() {
            @Override // com.ironsource.adqualitysdk.sdk.bridge.BaseAdapter2.Callback2
            public final Object call(List list, ListEventCallback callback) {
                return FiveAdBridge.getCreativeTypeChecked((FiveAdInterface) list.get(0));
            }
        });
        long uptimeMillis = SystemClock.uptimeMillis();
        hashMap.put(decodeInts(new int[0], 30 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)).intern(), new Callback2() {
            @Override // com.ironsource.adqualitysdk.sdk.bridge.BaseAdapter2.Callback2
            public final Object call(List list, ListEventCallback callback) {
                return FiveAdBridge.readAdParameter((FiveAdInterface) list.get(0));
            }
        });
        // The byte cast keeps only the low 8 bits of the meta-state mask before it is subtracted
        // to form the key.
        hashMap.put(decodeString("", 15148 - (byte) KeyEvent.getModifierMetaStateMask()).intern(), new Callback2() {
            @Override // com.ironsource.adqualitysdk.sdk.bridge.BaseAdapter2.Callback2
            public final Object call(List list, ListEventCallback callback) {
                return FiveAdBridge.getListenerChecked((FiveAdInterface) list.get(0));
            }
        });
        // Setter: installs the FiveAdListener at index 1 on the ad at index 0.
        hashMap.put(decodeString("", (ViewConfiguration.getScrollBarSize() >> 8) + 49261).intern(), new Callback2() {
            @Override // com.ironsource.adqualitysdk.sdk.bridge.BaseAdapter2.Callback2
            public final Object call(List list, ListEventCallback callback) {
                FiveAdBridge.setListenerChecked((FiveAdInterface) list.get(0), (FiveAdListener) list.get(1));
                return null;
            }
        });
        // Ignores the list and returns the process-wide FiveAd singleton.
        hashMap.put(decodeString("", 41777 - TextUtils.indexOf("", "", 0)).intern(), new Callback2() {
            @Override // com.ironsource.adqualitysdk.sdk.bridge.BaseAdapter2.Callback2
            public final Object call(List list, ListEventCallback callback) {
                return FiveAdBridge.getAdInstance();
            }
        });
        // The only handler that takes a FiveAdCustomLayout instead of a FiveAdInterface.
        hashMap.put(decodeInts(new int[0], (ViewConfiguration.getTouchSlop() >> 8) + 35).intern(), new Callback2() {
            @Override // com.ironsource.adqualitysdk.sdk.bridge.BaseAdapter2.Callback2
            public final Object call(List list, ListEventCallback callback) {
                return FiveAdBridge.getAdvertiserNameChecked((FiveAdCustomLayout) list.get(0));
            }
        });
        float length = PointF.length(0.0f, 0.0f);
        hashMap.put(decodeInts(new int[0], (length > 0.0f ? 1 : length == 0.0f ? 0 : -1) + 15).intern(), new Callback2() {
            @Override // com.ironsource.adqualitysdk.sdk.bridge.BaseAdapter2.Callback2
            public final Object call(List list, ListEventCallback callback) {
                FiveAdBridge.setLoadListenerChecked((FiveAdInterface) list.get(0), (FiveAdLoadListener) list.get(1));
                return null;
            }
        });
        hashMap.put(decodeString("", (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 57649).intern(), new Callback2() {
            @Override // com.ironsource.adqualitysdk.sdk.bridge.BaseAdapter2.Callback2
            public final Object call(List list, ListEventCallback callback) {
                FiveAdBridge.setViewEventListenerChecked((FiveAdInterface) list.get(0), (FiveAdViewEventListener) list.get(1));
                return null;
            }
        });
        // Advances the counter once per map build, after all eleven handlers are registered.
        ICustomerProperties = (customerKey + 1) % 128;
        return hashMap;
    }

    /**
     * Goes through getAdSingleton. From the starting counters, customerKey becomes 68, then
     * getAdSingleton's step is 62 (even), and this method's own step is 30 (even), so the
     * singleton is returned.
     */
    public static FiveAd getAdInstance() {
        customerKey = (ICustomerProperties + 67) % 128;
        FiveAd adSingleton = getAdSingleton();
        int step = ICustomerProperties + 29;
        customerKey = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return adSingleton;
    }

    /**
     * Public entry used by the listener-getter handler; the read itself happens in getListener.
     */
    public static FiveAdListener getListenerChecked(FiveAdInterface fiveAdInterface) {
        customerKey = (ICustomerProperties + 105) % 128;
        FiveAdListener listener = getListener(fiveAdInterface);
        int step = ICustomerProperties + 19;
        customerKey = step % 128;
        if (step % 2 != 0) {
            int trap = 92 / 0;
        }
        return listener;
    }

    /**
     * The parity is taken before setListener runs, so the listener is installed before the parity
     * test.
     */
    public static void setListenerChecked(FiveAdInterface fiveAdInterface, FiveAdListener fiveAdListener) {
        int step = customerKey + 77;
        ICustomerProperties = step % 128;
        int parity = step % 2;
        setListener(fiveAdInterface, fiveAdListener);
        if (parity == 0) {
            throw null;
        }
    }

    /**
     * With customerKey 0, step is 39, which is odd, so control reaches the getAppId call below,
     * which reads the app id from the config.
     */
    public static String getAppIdFromConfig(FiveAdConfig fiveAdConfig) {
        int step = customerKey + 39;
        ICustomerProperties = step % 128;
        if (step % 2 == 0) {
            getAppId(fiveAdConfig);
            throw null;
        }
        String appId = getAppId(fiveAdConfig);
        int next = customerKey + 85;
        ICustomerProperties = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return appId;
    }

    /**
     * With customerKey 0, step is 83, which is odd, so the slot id is read once below and
     * returned.
     */
    public static String getSlotIdFromAd(FiveAdInterface fiveAdInterface) {
        int step = customerKey + 83;
        ICustomerProperties = step % 128;
        if (step % 2 == 0) {
            getSlotId(fiveAdInterface);
            throw null;
        }
        String slotId = getSlotId(fiveAdInterface);
        customerKey = (ICustomerProperties + 43) % 128;
        return slotId;
    }

    /**
     * Has no parity branch: it always delegates to getFiveAdTag and returns its result unchanged.
     */
    public static String getFiveAdTagChecked(FiveAdInterface fiveAdInterface) {
        ICustomerProperties = (customerKey + 11) % 128;
        String fiveAdTag = getFiveAdTag(fiveAdInterface);
        ICustomerProperties = (customerKey + 111) % 128;
        return fiveAdTag;
    }

    /**
     * Two parity tests surround the read. With customerKey 0, step is 35 (odd), which reaches
     * getCreativeType below; the second step is then ICustomerProperties + 89.
     */
    public static CreativeType getCreativeTypeChecked(FiveAdInterface fiveAdInterface) {
        int step = customerKey + 35;
        ICustomerProperties = step % 128;
        if (step % 2 == 0) {
            getCreativeType(fiveAdInterface);
            throw null;
        }
        CreativeType creativeType = getCreativeType(fiveAdInterface);
        int next = ICustomerProperties + 89;
        customerKey = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return creativeType;
    }

    /**
     * Entry used by the ad-parameter handler. The read happens in getAdParameter, which steps the
     * counters again before this method takes its own step.
     */
    public static String readAdParameter(FiveAdInterface fiveAdInterface) {
        ICustomerProperties = (customerKey + 91) % 128;
        String adParameter = getAdParameter(fiveAdInterface);
        int step = ICustomerProperties + 23;
        customerKey = step % 128;
        if (step % 2 != 0) {
            int trap = 93 / 0;
        }
        return adParameter;
    }

    /**
     * Reads the listener currently set on the ad. The parity is fixed before the read, and
     * ICustomerProperties is updated only after the read returns.
     */
    public static FiveAdListener getListener(FiveAdInterface fiveAdInterface) {
        int step = ICustomerProperties + 105;
        customerKey = step % 128;
        int parity = step % 2;
        FiveAdListener listener = fiveAdInterface.getListener();
        if (parity != 0) {
            int trap = 12 / 0;
        }
        ICustomerProperties = (customerKey + 3) % 128;
        return listener;
    }

    /**
     * Forwards the listener straight to the ad object; both counter updates are taken from
     * ICustomerProperties, so the second one overwrites the first.
     */
    public static void setListener(FiveAdInterface fiveAdInterface, FiveAdListener fiveAdListener) {
        customerKey = (ICustomerProperties + 121) % 128;
        fiveAdInterface.setListener(fiveAdListener);
        customerKey = (ICustomerProperties + 43) % 128;
    }

    /**
     * With customerKey 0, step is 87, which is odd, so the advertiser name is read once by the
     * final return.
     */
    public static String getAdvertiserNameChecked(FiveAdCustomLayout fiveAdCustomLayout) {
        int step = customerKey + 87;
        ICustomerProperties = step % 128;
        if (step % 2 == 0) {
            getAdvertiserName(fiveAdCustomLayout);
            throw null;
        }
        return getAdvertiserName(fiveAdCustomLayout);
    }

    /**
     * As in setListenerChecked, the load listener is installed by setLoadListener before the
     * parity test runs.
     */
    public static void setLoadListenerChecked(FiveAdInterface fiveAdInterface, FiveAdLoadListener fiveAdLoadListener) {
        int step = customerKey + 103;
        ICustomerProperties = step % 128;
        int parity = step % 2;
        setLoadListener(fiveAdInterface, fiveAdLoadListener);
        if (parity == 0) {
            throw null;
        }
    }

    /**
     * The view-event listener is set before the parity step, so the step only affects what happens
     * after the listener is in place.
     */
    public static void setViewEventListenerChecked(FiveAdInterface fiveAdInterface, FiveAdViewEventListener fiveAdViewEventListener) {
        customerKey = (ICustomerProperties + 33) % 128;
        setViewEventListener(fiveAdInterface, fiveAdViewEventListener);
        int step = ICustomerProperties + 101;
        customerKey = step % 128;
        if (step % 2 != 0) {
            int trap = 62 / 0;
        }
    }

    /**
     * Reads FiveAd.getSingleton(); with ICustomerProperties 1, step is 62, which is even, so the
     * singleton is returned directly.
     */
    public static FiveAd getAdSingleton() {
        int step = ICustomerProperties + 61;
        customerKey = step % 128;
        if (step % 2 != 0) {
            FiveAd.getSingleton();
            throw null;
        }
        return FiveAd.getSingleton();
    }

    /**
     * Reads the slot id with no branch; both counter writes come from ICustomerProperties, so only
     * the second one lasts.
     */
    public static String getSlotId(FiveAdInterface fiveAdInterface) {
        customerKey = (ICustomerProperties + 5) % 128;
        String slotId = fiveAdInterface.getSlotId();
        customerKey = (ICustomerProperties + 25) % 128;
        return slotId;
    }

    /**
     * Same unbranched read pattern as getSlotId, but for the ad's creative type.
     */
    public static CreativeType getCreativeType(FiveAdInterface fiveAdInterface) {
        customerKey = (ICustomerProperties + 97) % 128;
        CreativeType creativeType = fiveAdInterface.getCreativeType();
        customerKey = (ICustomerProperties + 55) % 128;
        return creativeType;
    }

    /**
     * Reads the ad parameter behind two parity tests; with ICustomerProperties 1, the first step
     * is 32 and the second is 46, both even, so the value is returned.
     */
    public static String getAdParameter(FiveAdInterface fiveAdInterface) {
        int step = ICustomerProperties + 31;
        customerKey = step % 128;
        if (step % 2 != 0) {
            fiveAdInterface.getAdParameter();
            throw null;
        }
        String adParameter = fiveAdInterface.getAdParameter();
        int next = ICustomerProperties + 45;
        customerKey = next % 128;
        if (next % 2 != 0) {
            int trap = 97 / 0;
        }
        return adParameter;
    }

    /**
     * Unbranched read of the ad's tag; customerKey ends at ICustomerProperties + 83 modulo 128.
     */
    public static String getFiveAdTag(FiveAdInterface fiveAdInterface) {
        customerKey = (ICustomerProperties + 81) % 128;
        String fiveAdTag = fiveAdInterface.getFiveAdTag();
        customerKey = (ICustomerProperties + 83) % 128;
        return fiveAdTag;
    }

    /**
     * Reads the public appId field of the config, not a getter. The parity is computed before the
     * read, and customerKey is rewritten afterwards.
     */
    public static String getAppId(FiveAdConfig fiveAdConfig) {
        int step = ICustomerProperties + 75;
        customerKey = step % 128;
        int parity = step % 2;
        String str = fiveAdConfig.appId;
        if (parity != 0) {
            int trap = 52 / 0;
        }
        customerKey = (ICustomerProperties + 13) % 128;
        return str;
    }

    /**
     * Unbranched read of the advertiser name from a custom-layout ad.
     */
    public static String getAdvertiserName(FiveAdCustomLayout fiveAdCustomLayout) {
        customerKey = (ICustomerProperties + 17) % 128;
        String advertiserName = fiveAdCustomLayout.getAdvertiserName();
        customerKey = (ICustomerProperties + 61) % 128;
        return advertiserName;
    }

    /**
     * Sets the load listener on the ad, then updates ICustomerProperties from the new customerKey.
     */
    public static void setLoadListener(FiveAdInterface fiveAdInterface, FiveAdLoadListener fiveAdLoadListener) {
        int step = ICustomerProperties + 13;
        customerKey = step % 128;
        int parity = step % 2;
        fiveAdInterface.setLoadListener(fiveAdLoadListener);
        if (parity != 0) {
            int trap = 51 / 0;
        }
        ICustomerProperties = (customerKey + 107) % 128;
    }

    /**
     * Sets the view-event listener. ICustomerProperties is written before and after the call, and
     * the second write decides the parity.
     */
    public static void setViewEventListener(FiveAdInterface fiveAdInterface, FiveAdViewEventListener fiveAdViewEventListener) {
        ICustomerProperties = (customerKey + 93) % 128;
        fiveAdInterface.setViewEventListener(fiveAdViewEventListener);
        int step = customerKey + 55;
        ICustomerProperties = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }

    /**
     * Passes the adapter name to BaseAdapter2 unchanged.
     */
    public FiveAdBridge(String str) {
        super(str);
    }

    // XOR-decodes an obfuscated string using a position-dependent key.
    public static String decodeString(String str, int i) {
        // A null str leaves source null, so the array allocation below throws
        // NullPointerException.
        char[] source = str != null ? str.toCharArray() : null;
        // The lock serializes use of the shared key and index fields, so two threads decoding at
        // the same time cannot mix each other's key.
        synchronized (CharXorState.lock) {
            CharXorState.key = i;
            char[] decoded = new char[source.length];
            CharXorState.index = 0;
            while (true) {
                int index = CharXorState.index;
                if (index >= source.length) {
                    return new String(decoded);
                }
                // Multiplication binds tighter than XOR, so each char is XORed with key * index
                // and then with dataEventFilter. At index 0 the product is 0, so only the filter
                // changes the first char; with key 10, index 2 XORs in 20.
                decoded[index] = (char) (source[index] ^ CharXorState.key * index ^ dataEventFilter);
                CharXorState.index++;
            }
        }
    }

    // Decodes packed ints with a 16-round Feistel network, two ints per block.
    public static String decodeInts(int[] data, int origLength) {
        // A separate lock from decodeString, so the two decoders can run at the same time but each
        // one runs only one call at a time.
        synchronized (BlockCipherState.lock) {
            char[] block = new char[4];
            // Two output chars per input int; the final String is cut to origLength, so origLength
            // must not exceed twice data.length.
            char[] result = new char[data.length << 1];
            int[] key = deviceIdKey.clone();
            BlockCipherState.index = 0;
            while (true) {
                int index = BlockCipherState.index;
                if (index >= data.length) {
                    return new String(result, 0, origLength);
                }
                int value = data[index];
                // Each block consumes data[index] and data[index + 1], so an odd-length array
                // makes the last block read past the end and throw ArrayIndexOutOfBoundsException.
                char charOne = block[0] = (char) (value >> 16);
                char charTwo = block[1] = (char) value;
                char charThree = block[2] = (char) (data[index + 1] >> 16);
                index++;
                char charFour = block[3] = (char) data[index];
                // Because chars are unsigned, joining the high and low halves rebuilds the
                // original ints, so left equals data[index] and right equals data[index + 1].
                BlockCipherState.left = (charOne << 16) + charTwo;
                BlockCipherState.right = (charThree << 16) + charFour;
                BlockCipherState.prepareKeys(key);
                // Each of the 16 rounds XORs left with the next key word, mixes round(left) into
                // right, and then swaps the halves.
                for (int i = 0; i < 16; i++) {
                    BlockCipherState.right = BlockCipherState.round(BlockCipherState.left ^= key[i]) ^ BlockCipherState.right;
                    int previousLeft = BlockCipherState.left;
                    BlockCipherState.left = BlockCipherState.right;
                    BlockCipherState.right = previousLeft;
                }
                // Undoes the swap from the last round, then XORs in key[16] and key[17] as the
                // final whitening step.
                int previousLeft = BlockCipherState.left;
                BlockCipherState.left = BlockCipherState.right;
                BlockCipherState.right = previousLeft;
                BlockCipherState.right = previousLeft ^ key[16];
                BlockCipherState.left ^= key[17];
                int left = BlockCipherState.left;
                // The unsigned shift keeps the high char free of sign bits, so each 32-bit half
                // splits back into two 16-bit chars.
                block[0] = (char) (left >>> 16);
                block[1] = (char) left;
                int right = BlockCipherState.right;
                block[2] = (char) (right >>> 16);
                block[3] = (char) right;
                BlockCipherState.prepareKeys(key);
                // BlockCipherState.index counts ints consumed, and each int yields two chars, so
                // the block starting at int 2 writes chars 4 to 7.
                int offset = BlockCipherState.index;
                result[offset << 1] = block[0];
                result[(offset << 1) + 1] = block[1];
                result[(offset << 1) + 2] = block[2];
                result[(offset << 1) + 3] = block[3];
                BlockCipherState.index = offset + 2;
            }
        }
    }
}
