package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ogury.sdk.Ogury;

import io.presage.Presage;
import io.presage.common.AdConfig;
import io.presage.common.PresageSdk;
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;
import io.presage.interstitial.optinvideo.PresageOptinVideo;
import io.presage.interstitial.optinvideo.PresageOptinVideoCallback;
import io.presage.interstitial.ui.InterstitialActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PresageBridge extends BaseAdapter2 {
    public static int shiftKey = 106;
    public static boolean useTableA = true;
    public static boolean useTableB = true;
    // Rolling counters; an odd sum takes the throwing branches.
    public static int stateA;
    public static int stateB = 1;
    public static char[] charTable = {};
    public static char modulus = '\u0006';
    public static char[] charGrid = {};

    public static Presage getPresage() {
        int counter = stateB + 115;
        stateA = counter % 128;
        if (counter % 2 != 0) {
            Presage.getInstance();
            throw null;
        }
        Presage instance = Presage.getInstance();
        int next = stateA + 79;
        stateB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return instance;
    }

    public static Presage getPresageInstance() {
        int counter = stateB + 9;
        stateA = counter % 128;
        if (counter % 2 != 0) {
            getPresage();
            throw null;
        }
        return getPresage();
    }

    public static void bindInterstitial(PresageInterstitial presageInterstitial, PresageInterstitialCallback presageInterstitialCallback) {
        stateA = (stateB + 49) % 128;
        bindInterstitialCallback(presageInterstitial, presageInterstitialCallback);
        int counter = stateB + 7;
        stateA = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
    }

    public static void bindInterstitialCallback(PresageInterstitial presageInterstitial, PresageInterstitialCallback presageInterstitialCallback) {
        int counter = stateB + 23;
        stateA = counter % 128;
        int parity = counter % 2;
        presageInterstitial.setInterstitialCallback(presageInterstitialCallback);
        if (parity != 0) {
            int unused = 43 / 0;
        }
        stateA = (stateB + 125) % 128;
    }

    public static void bindOptinVideo(PresageOptinVideo presageOptinVideo, PresageOptinVideoCallback presageOptinVideoCallback) {
        stateA = (stateB + 59) % 128;
        presageOptinVideo.setOptinVideoCallback(presageOptinVideoCallback);
        stateA = (stateB + 117) % 128;
    }

    public static void bindOptinVideoCallback(PresageOptinVideo presageOptinVideo, PresageOptinVideoCallback presageOptinVideoCallback) {
        stateB = (stateA + 25) % 128;
        bindOptinVideo(presageOptinVideo, presageOptinVideoCallback);
        stateA = (stateB + 35) % 128;
    }

    public PresageBridge(String str) {
        super(str);
    }

    @Override
    public final Class resolveClass(String str) {
        switch (str.hashCode()) {
            case -2101347995:
                if (str.equals(decodeByTable(null, (ViewConfiguration.getFadingEdgeLength() >> 16) + 127, null, "").intern())) {
                    int counter = stateA + 69;
                    stateB = counter % 128;
                    if (counter % 2 == 0) {
                        return InterstitialActivity.class;
                    }
                    return AdConfig.class;
                }
                return null;
            case -1907784110:
                if (str.equals(decodeIdentifier(Color.green(0) + 17, "", (byte) (83 - KeyEvent.keyCodeFromString(""))).intern())) {
                    return PresageOptinVideo.class;
                }
                return null;
            case -1704786309:
                if (str.equals(decodeIdentifier(TextUtils.getCapsMode("", 0, 0) + 20, "", (byte) ((byte) KeyEvent.getModifierMetaStateMask() + 113)).intern())) {
                    break;
                }
                return null;
            case -938422005:
                if (str.equals(decodeByTable(null, 126 - TextUtils.lastIndexOf("", '0'), null, "").intern())) {
                    stateB = (stateA + 23) % 128;
                    stateA = (stateB + 39) % 128;
                    return PresageSdk.class;
                }
                return null;
            case -610604286: {
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                if (str.equals(decodeByTable(null, (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 126, null, "").intern())) {
                    return RewardItem.class;
                }
                return null;
            }
            case -126768170:
                if (str.equals(decodeByTable(null, 127 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), null, "").intern())) {
                    stateA = (stateB + 7) % 128;
                    break;
                }
                return null;
            case 76142724:
                if (str.equals(decodeByTable(null, 127 - View.resolveSizeAndState(0, 0, 0), null, "").intern())) {
                    return Ogury.class;
                }
                return null;
            case 698887547:
                if (str.equals(decodeByTable(null, (ViewConfiguration.getKeyRepeatDelay() >> 16) + 127, null, "").intern())) {
                    return PresageInterstitial.class;
                }
                return null;
            case 1067648736:
                if (str.equals(decodeIdentifier(View.resolveSizeAndState(0, 0, 0) + 27, "", (byte) ((byte) KeyEvent.getModifierMetaStateMask() + 11)).intern())) {
                    return PresageInterstitialCallback.class;
                }
                return null;
            case 1346371759: {
                int length = 7 - Color.green(0);
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                if (str.equals(decodeIdentifier(length, "", (byte) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 49)).intern())) {
                    return Presage.class;
                }
                return null;
            }
            case 1871097647: {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                if (str.equals(decodeByTable(null, 128 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), null, "").intern())) {
                    stateB = (stateA + 15) % 128;
                    return InterstitialActivity.class;
                }
                return null;
            }
            case 2109755994:
                if (str.equals(decodeByTable(null, 127 - Color.argb(0, 0, 0, 0), null, "").intern())) {
                    return InterstitialActivity.class;
                }
                return null;
            case 2128976055: {
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                if (str.equals(decodeIdentifier((packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 26, "", (byte) (47 - (ViewConfiguration.getWindowTouchSlop() >> 8))).intern())) {
                    return PresageOptinVideoCallback.class;
                }
                return null;
            }
            default:
                return null;
        }
        Class<io.presage.interstitial.InterstitialActivity> activityClass = io.presage.interstitial.InterstitialActivity.class;
        stateB = (stateA + 93) % 128;
        return activityClass;
    }

    /**
     * Decodes a reversed, table-shifted string from the bytes, chars or ints given.
     */
    private static String decodeByTable(String str, int i, int[] iArr, String encoded) {
        try {
            byte[] bytes = encoded != null ? encoded.getBytes("") : null;
            char[] charArray = str != null ? str.toCharArray() : null;
            synchronized (DecodeState3.lock) {
                char[] table = charTable;
                int shift = shiftKey;
                if (useTableB) {
                    char[] decoded = new char[(DecodeState3.length = bytes.length)];
                    for (DecodeState3.index = 0; DecodeState3.index < DecodeState3.length; DecodeState3.index++) {
                        decoded[DecodeState3.index] = (char) (table[bytes[(DecodeState3.length - 1) - DecodeState3.index] + i] - shift);
                    }
                    return new String(decoded);
                }
                if (useTableA) {
                    char[] decoded = new char[(DecodeState3.length = charArray.length)];
                    for (DecodeState3.index = 0; DecodeState3.index < DecodeState3.length; DecodeState3.index++) {
                        decoded[DecodeState3.index] = (char) (table[charArray[(DecodeState3.length - 1) - DecodeState3.index] - i] - shift);
                    }
                    return new String(decoded);
                }
                char[] decoded = new char[(DecodeState3.length = iArr.length)];
                for (DecodeState3.index = 0; DecodeState3.index < DecodeState3.length; DecodeState3.index++) {
                    decoded[DecodeState3.index] = (char) (table[iArr[(DecodeState3.length - 1) - DecodeState3.index] - i] - shift);
                }
                return new String(decoded);
            }
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public final Map getFactories() {
        Map hashMap = new HashMap<>();
        int length = 18 - KeyEvent.getDeadChar(0, 0);
        float minVolume = AudioTrack.getMinVolume();
        hashMap.put(decodeIdentifier(length, "", (byte) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 114)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return PresageBridge.getPresageInstance();
            }
        });
        hashMap.put(decodeIdentifier((ViewConfiguration.getScrollDefaultDelay() >> 16) + 23, "", (byte) (1 - (android.os.Process.myPid() >> 22))).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                PresageBridge.bindInterstitial((PresageInterstitial) list.get(0), (PresageInterstitialCallback) list.get(1));
                return null;
            }
        });
        hashMap.put(decodeByTable(null, 127 - (ViewConfiguration.getFadingEdgeLength() >> 16), null, "").intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                PresageBridge.bindOptinVideoCallback((PresageOptinVideo) list.get(0), (PresageOptinVideoCallback) list.get(1));
                return null;
            }
        });
        stateA = (stateB + 99) % 128;
        return hashMap;
    }

    @Override
    public final String getSdkVersion() {
        stateB = (stateA + 81) % 128;
        String version;
        try {
            version = (String) Class.forName(decodeIdentifier(46 - TextUtils.indexOf("", '0', 0, 0), "", (byte) (16 - TextUtils.getTrimmedLength(""))).intern()).getMethod(decodeIdentifier(-TextUtils.indexOf("", '0', 0), "", (byte) (TextUtils.indexOf("", "") + 48)).intern(), new Class[0]).invoke(null, new Object[0]);
        } catch (Exception e) {
            try {
                return PresageSdk.getAdsSdkVersion();
            } catch (Throwable th) {
                return null;
            }
        }
        int counter = stateB + 5;
        stateA = counter % 128;
        if (counter % 2 != 0) {
            int unused = 96 / 0;
        }
        return version;
    }

    @Override
    public final String getSdkVersionName() {
        stateA = (stateB + 49) % 128;
        String sdkVersion = getSdkVersion();
        if (sdkVersion != null) {
            int counter = stateB + 43;
            stateA = counter % 128;
            if (counter % 2 != 0) {
                float minVolume = AudioTrack.getMinVolume();
                return sdkVersion.split(decodeByTable(null, 84 / (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), null, "").intern())[1];
            }
            float minVolume = AudioTrack.getMinVolume();
            return sdkVersion.split(decodeByTable(null, 127 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), null, "").intern())[0];
        }
        stateA = (stateB + 47) % 128;
        return null;
    }

    /**
     * Decodes a string of the given length by pair substitution over charGrid.
     */
    public static String decodeIdentifier(int i, String str, byte b) {
        char[] charArray = str != null ? str.toCharArray() : null;
        String result;
        synchronized (CipherState2.lock) {
            char[] grid = charGrid;
            char mod = modulus;
            char[] decoded = new char[i];
            if (i % 2 != 0) {
                i--;
                decoded[i] = (char) (charArray[i] - b);
            }
            if (i > 1) {
                for (CipherState2.pairIndex = 0; CipherState2.pairIndex < i; CipherState2.pairIndex += 2) {
                    CipherState2.firstChar = charArray[CipherState2.pairIndex];
                    CipherState2.secondChar = charArray[CipherState2.pairIndex + 1];
                    if (CipherState2.firstChar == CipherState2.secondChar) {
                        decoded[CipherState2.pairIndex] = (char) (CipherState2.firstChar - b);
                        decoded[CipherState2.pairIndex + 1] = (char) (CipherState2.secondChar - b);
                    } else {
                        CipherState2.firstRow = CipherState2.firstChar / mod;
                        CipherState2.firstCol = CipherState2.firstChar % mod;
                        CipherState2.secondRow = CipherState2.secondChar / mod;
                        CipherState2.secondCol = CipherState2.secondChar % mod;
                        if (CipherState2.firstCol == CipherState2.secondCol) {
                            CipherState2.firstRow = (CipherState2.firstRow + mod - 1) % mod;
                            CipherState2.secondRow = (CipherState2.secondRow + mod - 1) % mod;
                            decoded[CipherState2.pairIndex] = grid[(CipherState2.firstRow * mod) + CipherState2.firstCol];
                            decoded[CipherState2.pairIndex + 1] = grid[(CipherState2.secondRow * mod) + CipherState2.secondCol];
                        } else if (CipherState2.firstRow == CipherState2.secondRow) {
                            CipherState2.firstCol = (CipherState2.firstCol + mod - 1) % mod;
                            CipherState2.secondCol = (CipherState2.secondCol + mod - 1) % mod;
                            decoded[CipherState2.pairIndex] = grid[(CipherState2.firstRow * mod) + CipherState2.firstCol];
                            decoded[CipherState2.pairIndex + 1] = grid[(CipherState2.secondRow * mod) + CipherState2.secondCol];
                        } else {
                            decoded[CipherState2.pairIndex] = grid[(CipherState2.firstRow * mod) + CipherState2.secondCol];
                            decoded[CipherState2.pairIndex + 1] = grid[(CipherState2.secondRow * mod) + CipherState2.firstCol];
                        }
                    }
                }
            }
            result = new String(decoded);
        }
        return result;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
