package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.BuildConfig;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.ads.internal.DisplayAdController;
import com.facebook.ads.internal.adapters.AdAdapter;
import com.facebook.ads.internal.dynamicloading.DynamicLoader;
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory;
import com.facebook.ads.internal.protocol.AdPlacementType;
import com.facebook.ads.internal.settings.AdSdkVersion;
import com.facebook.ads.internal.view.component.CircularProgressView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class BidCache extends BaseAdapter2 {
    public static char gridSize = '\u0007';
    // Counters that drive the parity checks of the branches below.
    public static int flowCounter;
    public static int flowToggle = 1;
    public static char[] grid = {};
    public static boolean useChars = true;
    public static boolean useBytes = true;
    public static int tableOffset = 101;
    public static char[] table = {};

    public BidCache(String str) {
        super(str);
    }

    @Override
    public final Map createHandlers() {
        HashMap hashMap = new HashMap<>();
        final BidCache self = this;
        hashMap.put(decodeTable(null, (byte) KeyEvent.getModifierMetaStateMask() + 128, null, "").intern(), new Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return viewPlacementId((AdView) list.get(0));
            }
        });
        hashMap.put(decodeGrid(ImageFormat.getBitsPerPixel(0) + 21, "", (byte) (19 - TextUtils.lastIndexOf("", '0'))).intern(), new Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return placementIdOf((Ad) list.get(0));
            }
        });
        hashMap.put(decodeGrid(12 - (byte) KeyEvent.getModifierMetaStateMask(), "", (byte) (90 - View.resolveSizeAndState(0, 0, 0))).intern(), new Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                bindAdListener((AdView) list.get(0), (AdListener) list.get(1));
                return null;
            }
        });
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        hashMap.put(decodeGrid((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 36, "", (byte) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 57)).intern(), new Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return shortLookupKey();
            }
        });
        float scrollFriction = ViewConfiguration.getScrollFriction();
        hashMap.put(decodeGrid(43 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), "", (byte) (89 - (ViewConfiguration.getJumpTapTimeout() >> 16))).intern(), new Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return longLookupKey();
            }
        });
        hashMap.put(decodeGrid((ViewConfiguration.getTapTimeout() >> 16) + 24, "", (byte) (TextUtils.indexOf("", "", 0, 0) + 58)).intern(), new Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                bindInterstitialListener((InterstitialAd) list.get(0), (InterstitialAdListener) list.get(1));
                return null;
            }
        });
        int loaderKeyLength = 16 - View.combineMeasuredStates(0, 0);
        long elapsedCpuTimeAgain = android.os.Process.getElapsedCpuTime();
        hashMap.put(decodeGrid(loaderKeyLength, "", (byte) ((elapsedCpuTimeAgain < 0L ? -1 : elapsedCpuTimeAgain == 0L ? 0 : 1) + 12)).intern(), new Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return loadDynamicLoader();
            }
        });
        hashMap.put(decodeTable(null, Color.red(0) + 127, null, "").intern(), new Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return getPlacementTypeOf((AdAdapter) list.get(0));
            }
        });
        float complexToFloat = TypedValue.complexToFloat(0);
        hashMap.put(decodeTable(null, 127 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1), null, "").intern(), new Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback listEventCallback) {
                return wrapViewMap(self, (WeakHashMap) list.get(0), listEventCallback);
            }
        });
        int next = flowToggle + 1;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            int fault = 17 / 0;
        }
        return hashMap;
    }

    public static DynamicLoader loadDynamicLoader() {
        int next = flowToggle + 73;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            DynamicLoader loader = getDynamicLoader();
            int fault = 44 / 0;
            return loader;
        }
        return getDynamicLoader();
    }

    public static DynamicLoader getDynamicLoader() {
        int next = flowToggle + 125;
        flowCounter = next % 128;
        DynamicLoader dynamicLoader;
        if (next % 2 != 0) {
            dynamicLoader = DynamicLoaderFactory.getDynamicLoader();
            int fault = 45 / 0;
        } else {
            dynamicLoader = DynamicLoaderFactory.getDynamicLoader();
        }
        flowToggle = (flowCounter + 115) % 128;
        return dynamicLoader;
    }

    public static WeakHashMap wrapViewMap(BidCache bidCache, WeakHashMap weakHashMap, ListEventCallback listEventCallback) {
        int next = flowToggle + 39;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            bidCache.newViewMap(weakHashMap, listEventCallback);
            throw null;
        }
        WeakHashMap wrapped = bidCache.newViewMap(weakHashMap, listEventCallback);
        int after = flowCounter + 49;
        flowToggle = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
        return wrapped;
    }

    public final WeakHashMap newViewMap(WeakHashMap weakHashMap, ListEventCallback listEventCallback) {
        ViewReferenceMap viewMap = new ViewReferenceMap(weakHashMap, listEventCallback);
        flowToggle = (flowCounter + 35) % 128;
        return viewMap;
    }

    public static String getLongLookupKey() {
        flowCounter = (flowToggle + 91) % 128;
        float scrollFriction = ViewConfiguration.getScrollFriction();
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        String key = decodeGrid(35 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                "",
                (byte) (32 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1))).intern();
        int next = flowCounter + 41;
        flowToggle = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return key;
    }

    public static String getShortLookupKey() {
        flowCounter = (flowToggle + 37) % 128;
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        String key = decodeGrid(9 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                "", (byte) (TextUtils.lastIndexOf("", '0') + 53)).intern();
        flowCounter = (flowToggle + 121) % 128;
        return key;
    }

    public static String shortLookupKey() {
        int next = flowToggle + 73;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            getShortLookupKey();
            throw null;
        }
        return getShortLookupKey();
    }

    public static String longLookupKey() {
        int next = flowCounter + 39;
        flowToggle = next % 128;
        if (next % 2 == 0) {
            getLongLookupKey();
            throw null;
        }
        return getLongLookupKey();
    }

    public static String placementIdOf(Ad ad) {
        int next = flowCounter + 111;
        flowToggle = next % 128;
        if (next % 2 == 0) {
            readPlacementId(ad);
            throw null;
        }
        return readPlacementId(ad);
    }

    public static String readPlacementId(Ad ad) {
        int next = flowToggle + 11;
        flowCounter = next % 128;
        int parity = next % 2;
        String placementId = ad.getPlacementId();
        if (parity != 0) {
            int fault = 36 / 0;
        }
        return placementId;
    }

    public static void bindAdListener(AdView adView, AdListener adListener) {
        int next = flowToggle + 49;
        flowCounter = next % 128;
        int parity = next % 2;
        setViewAdListener(adView, adListener);
        if (parity != 0) {
            throw null;
        }
    }

    public static void setViewAdListener(AdView adView, AdListener adListener) {
        flowToggle = (flowCounter + 111) % 128;
        adView.setAdListener(adListener);
        flowCounter = (flowToggle + 49) % 128;
    }

    public static String viewPlacementId(AdView adView) {
        flowToggle = (flowCounter + 17) % 128;
        String placementId = readViewPlacementId(adView);
        int next = flowToggle + 83;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            int fault = 17 / 0;
        }
        return placementId;
    }

    public static String readViewPlacementId(AdView adView) {
        int next = flowCounter + 13;
        flowToggle = next % 128;
        if (next % 2 == 0) {
            adView.getPlacementId();
            throw null;
        }
        String placementId = adView.getPlacementId();
        flowToggle = (flowCounter + 11) % 128;
        return placementId;
    }

    public static void bindInterstitialListener(InterstitialAd interstitialAd, InterstitialAdListener interstitialAdListener) {
        flowToggle = (flowCounter + 73) % 128;
        setInterstitialAdListener(interstitialAd, interstitialAdListener);
        flowCounter = (flowToggle + 125) % 128;
    }

    public static void setInterstitialAdListener(InterstitialAd interstitialAd, InterstitialAdListener interstitialAdListener) {
        flowCounter = (flowToggle + 47) % 128;
        interstitialAd.setAdListener(interstitialAdListener);
        int next = flowCounter + 79;
        flowToggle = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    public static AdPlacementType getPlacementTypeOf(AdAdapter adAdapter) {
        flowCounter = (flowToggle + 111) % 128;
        AdPlacementType placementType = getAdapterPlacementType(adAdapter);
        int next = flowToggle + 53;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return placementType;
    }

    public static AdPlacementType getAdapterPlacementType(AdAdapter adAdapter) {
        int next = flowToggle + 29;
        flowCounter = next % 128;
        int parity = next % 2;
        AdPlacementType placementType = adAdapter.getPlacementType();
        if (parity != 0) {
            int fault = 60 / 0;
        }
        return placementType;
    }

    // Decodes a string by a digraph substitution over the key grid.
    public static String decodeGrid(int length, String encoded, byte shift) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        String decoded;
        synchronized (GridCipherState.lock) {
            char[] keyGrid = BidCache.grid;
            char size = BidCache.gridSize;
            char[] result = new char[length];
            if (length % 2 != 0) {
                length--;
                result[length] = (char) (source[length] - shift);
            }
            if (length > 1) {
                GridCipherState.index = 0;
                while (true) {
                    int position = GridCipherState.index;
                    if (position >= length) {
                        break;
                    }
                    GridCipherState.first = source[position];
                    GridCipherState.second = source[GridCipherState.index + 1];
                    if (GridCipherState.first == GridCipherState.second) {
                        result[GridCipherState.index] = (char) (GridCipherState.first - shift);
                        result[GridCipherState.index + 1] = (char) (GridCipherState.second - shift);
                    } else {
                        GridCipherState.firstRow = GridCipherState.first / size;
                        GridCipherState.firstColumn = GridCipherState.first % size;
                        GridCipherState.secondRow = GridCipherState.second / size;
                        GridCipherState.secondColumn = GridCipherState.second % size;
                        if (GridCipherState.firstColumn == GridCipherState.secondColumn) {
                            GridCipherState.firstRow = (GridCipherState.firstRow + size - 1) % size;
                            GridCipherState.secondRow = (GridCipherState.secondRow + size - 1) % size;
                            int firstCell = GridCipherState.firstRow * size + GridCipherState.firstColumn;
                            int secondCell = GridCipherState.secondRow * size + GridCipherState.secondColumn;
                            int target = GridCipherState.index;
                            result[target] = keyGrid[firstCell];
                            result[target + 1] = keyGrid[secondCell];
                        } else if (GridCipherState.firstRow == GridCipherState.secondRow) {
                            GridCipherState.firstColumn = (GridCipherState.firstColumn + size - 1) % size;
                            GridCipherState.secondColumn = (GridCipherState.secondColumn + size - 1) % size;
                            int firstCell = GridCipherState.firstRow * size + GridCipherState.firstColumn;
                            int secondCell = GridCipherState.secondRow * size + GridCipherState.secondColumn;
                            int target = GridCipherState.index;
                            result[target] = keyGrid[firstCell];
                            result[target + 1] = keyGrid[secondCell];
                        } else {
                            int firstCell = GridCipherState.firstRow * size + GridCipherState.secondColumn;
                            int secondCell = GridCipherState.secondRow * size + GridCipherState.firstColumn;
                            int target = GridCipherState.index;
                            result[target] = keyGrid[firstCell];
                            result[target + 1] = keyGrid[secondCell];
                        }
                    }
                    GridCipherState.index += 2;
                }
            }
            decoded = new String(result);
        }
        return decoded;
    }

    // Decodes a string read back to front through the lookup table.
    public static String decodeTable(String encoded, int shift, int[] codes, String encodedBytes) {
        try {
            byte[] bytes = encodedBytes != null ? encodedBytes.getBytes("") : null;
            char[] chars = encoded != null ? encoded.toCharArray() : null;
            String decoded;
            synchronized (TableCipherState.lock) {
                char[] lookup = BidCache.table;
                int offset = BidCache.tableOffset;
                if (useBytes) {
                    char[] result = new char[TableCipherState.length = bytes.length];
                    TableCipherState.index = 0;
                    while (TableCipherState.index < TableCipherState.length) {
                        int target = TableCipherState.index;
                        int last = TableCipherState.length - 1;
                        int current = TableCipherState.index;
                        result[target] = (char) (lookup[bytes[last - current] + shift] - offset);
                        TableCipherState.index = current + 1;
                    }
                    return new String(result);
                }
                if (useChars) {
                    char[] result = new char[TableCipherState.length = chars.length];
                    TableCipherState.index = 0;
                    while (TableCipherState.index < TableCipherState.length) {
                        int target = TableCipherState.index;
                        int last = TableCipherState.length - 1;
                        int current = TableCipherState.index;
                        result[target] = (char) (lookup[chars[last - current] - shift] - offset);
                        TableCipherState.index = current + 1;
                    }
                    return new String(result);
                }
                char[] result = new char[TableCipherState.length = codes.length];
                TableCipherState.index = 0;
                while (TableCipherState.index < TableCipherState.length) {
                    int target = TableCipherState.index;
                    int last = TableCipherState.length - 1;
                    int current = TableCipherState.index;
                    result[target] = (char) (lookup[codes[last - current] - shift] - offset);
                    TableCipherState.index = current + 1;
                }
                decoded = new String(result);
            }
            return decoded;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String getSdkVersion() {
        flowCounter = (flowToggle + 47) % 128;
        String version;
        try {
            version = (String) QueryEngine.getInstance().getFieldLookup().findField(AdSdkVersion.class, String.class).get((Object) null);
        } catch (Throwable firstFailure) {
            try {
                return (String) QueryEngine.getInstance().getFieldLookup().findField(AdSdkVersion.class, String.class).get((Object) null);
            } catch (Throwable secondFailure) {
                try {
                    return QueryEngine.getInstance().getReflector().getStaticString(BuildConfig.class, decodeTable(null, 127 - Color.red(0), null, "").intern());
                } catch (Throwable thirdFailure) {
                    return null;
                }
            }
        }
        int next = flowCounter + 99;
        flowToggle = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return version;
    }

    // Maps a lookup key to the Audience Network class it names.
    @Override
    public final Class findClass(String str) {
        int next = flowToggle + 5;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            str.hashCode();
            throw null;
        }
        int match;
        switch (str.hashCode()) {
            case -2107186802:
                if (str.equals(decodeGrid((android.os.Process.myTid() >> 22) + 16, "", (byte) (75 - (ViewConfiguration.getLongPressTimeout() >> 16))).intern())) {
                    int step = flowCounter + 63;
                    flowToggle = step % 128;
                    match = step % 2 == 0 ? 75 : 19;
                    break;
                }
                match = -1;
                break;
            case -1585374524:
                if (str.equals(decodeTable(null, TextUtils.lastIndexOf("", '0', 0, 0) + 128, null, "").intern())) {
                    flowCounter = (flowToggle + 31) % 128;
                    match = 10;
                    break;
                }
                match = -1;
                break;
            case -1513928064: {
                int length = 40 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                if (str.equals(decodeGrid(length, "", (byte) (123 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1))).intern())) {
                    match = 13;
                    break;
                }
                match = -1;
                break;
            }
            case -1256969519:
                if (str.equals(decodeTable(null, 127 - ExpandableListView.getPackedPositionGroup(0L), null, "").intern())) {
                    flowCounter = (flowToggle + 21) % 128;
                    match = 20;
                    break;
                }
                match = -1;
                break;
            case -501313640:
                if (str.equals(decodeGrid(TextUtils.lastIndexOf("", '0', 0) + 21, "", (byte) (TextUtils.indexOf("", "", 0) + 74)).intern())) {
                    match = 14;
                    break;
                }
                match = -1;
                break;
            case -498709917:
                if (str.equals(decodeTable(null, KeyEvent.keyCodeFromString("") + 127, null, "").intern())) {
                    match = 8;
                    break;
                }
                match = -1;
                break;
            case -105717264:
                if (str.equals(decodeGrid(15 - (ViewConfiguration.getTapTimeout() >> 16), "", (byte) ((android.os.Process.myTid() >> 22) + 110)).intern())) {
                    match = 11;
                    break;
                }
                match = -1;
                break;
            case 2115:
                if (str.equals(decodeGrid(ExpandableListView.getPackedPositionType(0L) + 2, "", (byte) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 85)).intern())) {
                    match = 0;
                    break;
                }
                match = -1;
                break;
            case 289409084: {
                int length = 14 - TextUtils.lastIndexOf("", '0');
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                if (str.equals(decodeGrid(length, "", (byte) (46 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1))).intern())) {
                    match = 6;
                    break;
                }
                match = -1;
                break;
            }
            case 320151695:
                if (str.equals(decodeTable(null, ImageFormat.getBitsPerPixel(0) + 128, null, "").intern())) {
                    match = 9;
                    break;
                }
                match = -1;
                break;
            case 435867927:
                if (str.equals(decodeTable(null, ExpandableListView.getPackedPositionChild(0L) + 128, null, "").intern())) {
                    match = 22;
                    break;
                }
                match = -1;
                break;
            case 488344453:
                if (str.equals(decodeGrid((byte) KeyEvent.getModifierMetaStateMask() + 8, "", (byte) (Color.blue(0) + 84)).intern())) {
                    match = 2;
                    break;
                }
                match = -1;
                break;
            case 535330969: {
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                if (str.equals(decodeTable(null, 126 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1), null, "").intern())) {
                    match = 12;
                    break;
                }
                match = -1;
                break;
            }
            case 553704929:
                if (str.equals(decodeGrid(View.combineMeasuredStates(0, 0) + 19, "", (byte) (KeyEvent.normalizeMetaState(0) + 105)).intern())) {
                    match = 7;
                    break;
                }
                match = -1;
                break;
            case 1165508119:
                if (str.equals(decodeGrid((ViewConfiguration.getTouchSlop() >> 8) + 10, "", (byte) (19 - ExpandableListView.getPackedPositionChild(0L))).intern())) {
                    match = 3;
                    break;
                }
                match = -1;
                break;
            case 1237162638: {
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                if (str.equals(decodeGrid((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 20, "", (byte) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 99)).intern())) {
                    int step = flowCounter + 81;
                    flowToggle = step % 128;
                    match = step % 2 == 0 ? 27 : 21;
                    break;
                }
                match = -1;
                break;
            }
            case 1476063628: {
                float complexToFloat = TypedValue.complexToFloat(0);
                if (str.equals(decodeTable(null, (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 127, null, "").intern())) {
                    int step = flowToggle + 99;
                    flowCounter = step % 128;
                    if (step % 2 != 0) {
                        match = 0;
                        break;
                    }
                    match = 1;
                    break;
                }
                match = -1;
                break;
            }
            case 1838933446: {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if (str.equals(decodeGrid(15 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1), "", (byte) (TextUtils.indexOf("", '0', 0, 0) + 76)).intern())) {
                    int step = flowCounter + 13;
                    flowToggle = step % 128;
                    if (step % 2 == 0) {
                        match = 22;
                        break;
                    }
                    match = 16;
                    break;
                }
                match = -1;
                break;
            }
            case 1908493505:
                if (str.equals(decodeTable(null, 127 - KeyEvent.normalizeMetaState(0), null, "").intern())) {
                    match = 5;
                    break;
                }
                match = -1;
                break;
            case 1955913096:
                if (str.equals(decodeTable(null, 127 - View.getDefaultSize(0, 0), null, "").intern())) {
                    match = 4;
                    break;
                }
                match = -1;
                break;
            case 2035065003:
                if (str.equals(decodeGrid(12 - (android.os.Process.myPid() >> 22), "", (byte) (TextUtils.indexOf("", "", 0) + 19)).intern())) {
                    match = 15;
                    break;
                }
                match = -1;
                break;
            case 2035668095:
                if (str.equals(decodeGrid(12 - TextUtils.getCapsMode("", 0, 0), "", (byte) (ExpandableListView.getPackedPositionType(0L) + 95)).intern())) {
                    match = 18;
                    break;
                }
                match = -1;
                break;
            case 2110329530:
                if (str.equals(decodeGrid(8 - Color.blue(0), "", (byte) (Color.argb(0, 0, 0, 0) + 119)).intern())) {
                    match = 17;
                    break;
                }
                match = -1;
                break;
            default:
                match = -1;
                break;
        }
        switch (match) {
            case 0:
                return Ad.class;
            case 1:
                return AdAdapter.class;
            case 2:
                return AdError.class;
            case 3:
                return AdListener.class;
            case 4:
            case 5:
                return AdView.class;
            case 6:
                return AdPlacementType.class;
            case 7:
                return DisplayAdController.class;
            case 8:
                return InterstitialAdListener.class;
            case 9:
                return InterstitialAd.class;
            case 10:
                return RewardedVideoAdListener.class;
            case 11:
                return RewardedVideoAd.class;
            case 12:
            case 13:
                return AudienceNetworkActivity.class;
            case 14:
                return DynamicLoaderFactory.class;
            case 15:
                return NativeAdBase.class;
            case 16:
                return NativeBannerAd.class;
            case 17:
                return NativeAd.class;
            case 18:
                return NativeAdView.class;
            case 19:
                return NativeAdListener.class;
            case 20:
                return CircularProgressView.class;
            case 21:
                return ViewReferenceMap.class;
            case 22:
                return ProviderRegistry.resolveClass();
            default:
                return null;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public class ViewReferenceMap extends WeakHashMap implements AppSupplier {
        public static char key0 = '\u0232';
        public static char key1 = '\ub513';
        public static char key2 = '\u234d';
        public static char key3 = '\u90ba';
        public static int flowCounter;
        public static int flowToggle = 1;
        public BidCache owner;
        public ListEventCallback callback;

        public ViewReferenceMap(WeakHashMap weakHashMap, ListEventCallback listEventCallback) {
            super(weakHashMap);
            owner = BidCache.this;
            callback = listEventCallback;
        }

        // Decodes a string with 16 rounds of a TEA-style block cipher.
        public static String decodeBlocks(String encoded, int length) {
            char[] source = encoded != null ? encoded.toCharArray() : null;
            synchronized (BlockCipherState.lock) {
                char[] result = new char[source.length];
                BlockCipherState.index = 0;
                char[] block = new char[2];
                while (true) {
                    int position = BlockCipherState.index;
                    if (position >= source.length) {
                        return new String(result, 0, length);
                    }
                    block[0] = source[position];
                    position++;
                    block[1] = source[position];
                    int sum = 58224;
                    for (int round = 0; round < 16; round++) {
                        char right = block[1];
                        char left = block[0];
                        char newRight = (char) (right - (left + sum ^ (left << 4) + key2 ^ (left >>> 5) + key3));
                        block[1] = newRight;
                        int mixed = newRight + sum ^ (newRight << 4) + key0;
                        block[0] = (char) (left - ((newRight >>> 5) + key1 ^ mixed));
                        sum -= 40503;
                    }
                    int target = BlockCipherState.index;
                    result[target] = block[0];
                    result[target + 1] = block[1];
                    BlockCipherState.index = target + 2;
                }
            }
        }

        public final WeakHashMap asMap() {
            int next = flowCounter + 89;
            int state = next % 128;
            flowToggle = state;
            if (next % 2 == 0) {
                throw null;
            }
            state += 83;
            flowCounter = state % 128;
            return this;
        }

        public final WeakReference putView(View view, WeakReference weakReference) {
            flowToggle = (flowCounter + 65) % 128;
            owner.recordView(this, callback, decodeBlocks("", TextUtils.getOffsetBefore("", 0) + 23).intern(), view, weakReference);
            WeakReference previous = (WeakReference) super.put(view, weakReference);
            int next = flowToggle + 95;
            flowCounter = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return previous;
        }

        @Override
        public final Object snapshot() {
            flowToggle = (flowCounter + 69) % 128;
            WeakHashMap map = asMap();
            flowCounter = (flowToggle + 17) % 128;
            return map;
        }

        @Override
        public Object put(Object key, Object value) {
            int next = flowCounter + 17;
            flowToggle = next % 128;
            int parity = next % 2;
            WeakReference previous = putView((View) key, (WeakReference) value);
            if (parity == 0) {
                int fault = 25 / 0;
            }
            return previous;
        }
    }
}
