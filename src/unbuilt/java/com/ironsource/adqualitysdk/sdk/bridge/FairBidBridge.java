/*
 * Exposes a fixed set of FairBid SDK classes and getters to a host adapter, looked up by name.
 * resolveClass maps a requested name to a FairBid class. createFunctions builds a name-to-callback
 * map whose entries take the first argument from a list and pass it to one of the static accessors
 * here. Those accessors read impression data, ad config fields, placements and the mediation
 * manager, or register listeners. Every lookup name is produced at run time by one of two
 * decoders, each guarding its shared static work state with its own lock. The static callIndex and
 * callSeed fields are rewritten modulo 128 as the accessors run, so their values depend on the
 * order of all earlier calls.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Interstitial;
import com.fyber.fairbid.ads.PlacementType;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.ShowOptions;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.PlacementsHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything this class adds is static, so all instances share the counters, key parts, decoding
 * flags and table; only BaseAdapter2 holds per-instance state.
 */
public final class FairBidBridge extends BaseAdapter2 {
    // Counters driving the parity checks spread through every method.
    public static int callIndex;
    /**
     * callIndex starts at 0 and callSeed at 1, so the first update depends only on the constant it
     * adds; a first call to getCreativeId sets callSeed to (0 + 15) % 128 = 15.
     */
    public static int callSeed = 1;
    // Key parts for the block decoder.
    public static char teaKey0 = '\u8664';
    public static char teaKey1 = '\u74db';
    public static char teaKey2 = '\u5f5f';
    public static char teaKey3 = '\u0e94';
    /**
     * Subtracted from every char looked up in substitutionTable before it is written to the
     * decoded output.
     */
    public static int tableOffset = 214;
    /**
     * decodeFromTable tests decodeBytes first, so this flag matters only when decodeBytes is
     * false; with both false, the int codes argument is decoded instead.
     */
    public static boolean decodeChars = true;
    public static boolean decodeBytes = true;
    /**
     * Indexed by each input code offset by the shift; an index outside its bounds throws
     * ArrayIndexOutOfBoundsException, which decodeFromTable rethrows unchecked.
     */
    public static char[] substitutionTable = {};

    /**
     * The name goes straight to BaseAdapter2; nothing else is set per instance.
     */
    public FairBidBridge(String name) {
        super(name);
    }

    /**
     * Reads the creative id, refreshing callSeed from callIndex before the read and callIndex from
     * callSeed after it; with callIndex 120 on entry, callSeed becomes (120 + 15) % 128 = 7 and
     * callIndex then (7 + 83) % 128 = 90.
     */
    public static String getCreativeId(ImpressionData data) {
        callSeed = (callIndex + 15) % 128;
        String creativeId = data.getCreativeId();
        int next = callSeed + 83;
        callIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return creativeId;
    }

    /**
     * Reads the campaign id; the parity used after the read comes from callIndex as it was on
     * entry, plus 37.
     */
    public static String getCampaignId(ImpressionData data) {
        int next = callIndex + 37;
        callSeed = next % 128;
        int parity = next % 2;
        String campaignId = data.getCampaignId();
        if (parity == 0) {
            int trap = 59 / 0;
        }
        int after = callSeed + 27;
        callIndex = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
        return campaignId;
    }

    /**
     * Reads the advertiser domain; advertiserDomainOf is its only caller in this class.
     */
    public static String getAdvertiserDomain(ImpressionData data) {
        int next = callIndex + 99;
        callSeed = next % 128;
        int parity = next % 2;
        String advertiserDomain = data.getAdvertiserDomain();
        if (parity == 0) {
            int trap = 54 / 0;
        }
        return advertiserDomain;
    }

    /**
     * Both writes derive from callSeed, which this method never changes, so callIndex always ends
     * as (callSeed + 59) % 128 whatever the first write stored.
     */
    public static String getVariantId(ImpressionData data) {
        callIndex = (callSeed + 107) % 128;
        String variantId = data.getVariantId();
        callIndex = (callSeed + 59) % 128;
        return variantId;
    }

    /**
     * The second write uses the callIndex just written; with callSeed 1 on entry, callIndex
     * becomes 10 and callSeed (10 + 107) % 128 = 117.
     */
    public static String getDemandSource(ImpressionData data) {
        callIndex = (callSeed + 9) % 128;
        String demandSource = data.getDemandSource();
        callSeed = (callIndex + 107) % 128;
        return demandSource;
    }

    /**
     * As in getVariantId, callSeed is not changed here, so callIndex ends as (callSeed + 115) %
     * 128.
     */
    public static String getRenderingSdk(ImpressionData data) {
        callIndex = (callSeed + 113) % 128;
        String renderingSdk = data.getRenderingSdk();
        callIndex = (callSeed + 115) % 128;
        return renderingSdk;
    }

    /**
     * Returns the payout as a primitive double; netPayoutOf is the only caller, and the function
     * map boxes the value to Double.
     */
    public static double getNetPayout(ImpressionData data) {
        int next = callSeed + 91;
        callIndex = next % 128;
        if (next % 2 != 0) {
            data.getNetPayout();
            throw null;
        }
        double netPayout = data.getNetPayout();
        int after = callSeed + 31;
        callIndex = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
        return netPayout;
    }

    /**
     * Fetches the singleton through MediationManager.Companion.getInstance; this is the only place
     * it is obtained, and currentMediationManager reaches it through here.
     */
    public static MediationManager getMediationManager() {
        callSeed = (callIndex + 15) % 128;
        MediationManager instance = MediationManager.Companion.getInstance();
        int next = callIndex + 5;
        callSeed = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return instance;
    }

    /**
     * Reads the rendering SDK version; the closing write to callSeed uses callIndex, which this
     * method leaves unchanged.
     */
    public static String getRenderingSdkVersion(ImpressionData data) {
        int next = callIndex + 31;
        callSeed = next % 128;
        int parity = next % 2;
        String renderingSdkVersion = data.getRenderingSdkVersion();
        if (parity == 0) {
            int trap = 27 / 0;
        }
        callSeed = (callIndex + 117) % 128;
        return renderingSdkVersion;
    }

    /**
     * Returns the result of FairBid.assertStarted; isStarted is its only caller.
     */
    private static boolean assertStarted() {
        int next = callSeed + 117;
        callIndex = next % 128;
        if (next % 2 != 0) {
            FairBid.assertStarted();
            throw null;
        }
        return FairBid.assertStarted();
    }

    /**
     * Reads the placement type carried by the impression; placementTypeOf is its only caller.
     */
    public static PlacementType getPlacementType(ImpressionData data) {
        callSeed = (callIndex + 105) % 128;
        PlacementType placementType = data.getPlacementType();
        callIndex = (callSeed + 71) % 128;
        return placementType;
    }

    /**
     * getAdvertiserDomain writes only callSeed, so the callIndex read after it still holds the
     * value on entry, and next is that value plus 59.
     */
    public static String advertiserDomainOf(ImpressionData data) {
        callSeed = (callIndex + 91) % 128;
        String domain = getAdvertiserDomain(data);
        int next = callIndex + 59;
        callSeed = next % 128;
        if (next % 2 == 0) {
            int trap = 95 / 0;
        }
        return domain;
    }

    /**
     * Backs the function-map entry that reports whether FairBid has been started, returning the
     * boolean from assertStarted.
     */
    public static boolean isStarted() {
        callSeed = (callIndex + 123) % 128;
        boolean started = assertStarted();
        callSeed = (callIndex + 87) % 128;
        return started;
    }

    /**
     * Maps a name to an AdType in two steps: the switch narrows by String.hashCode and confirms
     * with equals against a decoded name, setting match, then the nested ifs turn match into a
     * result. A name hitting case 1951953708 and equal to its decoded text gives match 1 and
     * BANNER. A name whose hash hits a case but fails equals gets -1, like any unlisted name, and
     * the method returns null. A null name throws NullPointerException at hashCode.
     */
    public static Constants.AdType parseAdType(String name) {
        // Codes: 0 is UNKNOWN, 1 BANNER, 2 INTERSTITIAL, 3 REWARDED; every other value, -1
        // included, reaches the final return of null.
        int match;
        switch (name.hashCode()) {
            case -1372958932:
                {
                    // The sign of the minimum volume feeds the table shift;
                    // AudioTrack.getMinVolume returns 0.0, so the shift passed is 127.
                    float minVolume = AudioTrack.getMinVolume();
                    if (name.equals(decodeFromTable(null, 127 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), null,
                            "").intern())) {
                        callIndex = (callSeed + 63) % 128;
                        match = 2;
                        break;
                    }
                    match = -1;
                    break;
                }
            case 433141802:
                {
                    float complexToFloat = TypedValue.complexToFloat(0);
                    if (name.equals(decodeFromTable(null, 127 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1), null,
                            "").intern())) {
                        match = 0;
                        break;
                    }
                    match = -1;
                    break;
                }
            case 543046670:
                // The second argument to decodeBlocks is how many decoded chars are kept from the
                // start of the output.
                if (name.equals(decodeBlocks("", ImageFormat.getBitsPerPixel(0) + 9)
                        .intern())) {
                    int next = callSeed + 99;
                    callIndex = next % 128;
                    if (next % 2 != 0) {
                        match = 5;
                        break;
                    }
                    match = 3;
                    break;
                }
                match = -1;
                break;
            case 1951953708:
                {
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    // A positive timeout gives a shift of 128 - 1 = 127, and a zero timeout gives
                    // 128.
                    if (name.equals(decodeFromTable(null,
                            128 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1), null,
                            "").intern())) {
                        match = 1;
                        break;
                    }
                    match = -1;
                    break;
                }
            default:
                match = -1;
                break;
        }
        // Each nested test peels off one code, so a result is returned as soon as match equals 0,
        // 1, 2 or 3.
        if (match != 0) {
            if (match != 1) {
                if (match != 2) {
                    if (match != 3) {
                        int next = callSeed + 59;
                        callIndex = next % 128;
                        if (next % 2 != 0) {
                            int trap = 59 / 0;
                        }
                        return null;
                    }
                    return Constants.AdType.REWARDED;
                }
                return Constants.AdType.INTERSTITIAL;
            }
            return Constants.AdType.BANNER;
        }
        // A match of 0 yields UNKNOWN rather than null, so callers can tell a recognised name
        // apart from one that matched no case.
        Constants.AdType type = Constants.AdType.UNKNOWN;
        int next = callSeed + 73;
        callIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return type;
    }

    /**
     * Delegates to getCreativeId; the parity test uses callSeed plus 107.
     */
    public static String creativeIdOf(ImpressionData data) {
        int next = callSeed + 107;
        callIndex = next % 128;
        if (next % 2 != 0) {
            getCreativeId(data);
            throw null;
        }
        return getCreativeId(data);
    }

    /**
     * Delegates to getNetPayout; the parity is taken from callIndex plus 119 before the payout is
     * read.
     */
    public static double netPayoutOf(ImpressionData data) {
        int next = callIndex + 119;
        callSeed = next % 128;
        if (next % 2 == 0) {
            double payout = getNetPayout(data);
            int trap = 5 / 0;
            return payout;
        }
        return getNetPayout(data);
    }

    /**
     * Backs the function-map entry that ignores its arguments and returns the mediation manager
     * singleton.
     */
    public static MediationManager currentMediationManager() {
        int next = callIndex + 81;
        callSeed = next % 128;
        if (next % 2 == 0) {
            MediationManager manager = getMediationManager();
            int trap = 72 / 0;
            return manager;
        }
        return getMediationManager();
    }

    /**
     * Delegates to getCampaignId, which updates both counters itself before callSeed is rewritten
     * here from the new callIndex.
     */
    public static String campaignIdOf(ImpressionData data) {
        int next = callSeed + 11;
        callIndex = next % 128;
        if (next % 2 != 0) {
            getCampaignId(data);
            throw null;
        }
        String campaignId = getCampaignId(data);
        callSeed = (callIndex + 75) % 128;
        return campaignId;
    }

    /**
     * Reads the ad type stored on a Placement; a null placement throws NullPointerException.
     */
    public static Constants.AdType getPlacementAdType(Placement placement) {
        int next = callIndex + 13;
        callSeed = next % 128;
        if (next % 2 == 0) {
            placement.getAdType();
            throw null;
        }
        Constants.AdType adType = placement.getAdType();
        int after = callIndex + 119;
        callSeed = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
        return adType;
    }

    /**
     * Reads the placements handler from the given manager; a null manager throws
     * NullPointerException.
     */
    public static PlacementsHandler getPlacementsHandler(MediationManager manager) {
        int next = callIndex + 33;
        callSeed = next % 128;
        if (next % 2 == 0) {
            manager.getPlacementsHandler();
            throw null;
        }
        PlacementsHandler placementsHandler = manager.getPlacementsHandler();
        int after = callSeed + 27;
        callIndex = after % 128;
        if (after % 2 != 0) {
            int trap = 57 / 0;
        }
        return placementsHandler;
    }

    /**
     * Delegates to getAppId, which reads the public appId field of the config.
     */
    public static String appIdOf(FairBid.AdsConfig config) {
        callIndex = (callSeed + 87) % 128;
        String appId = getAppId(config);
        int next = callSeed + 65;
        callIndex = next % 128;
        if (next % 2 != 0) {
            int trap = 16 / 0;
        }
        return appId;
    }

    /**
     * Delegates to getVariantId; callIndex is then rewritten from callSeed plus 15.
     */
    public static String variantIdOf(ImpressionData data) {
        int next = callIndex + 37;
        callSeed = next % 128;
        if (next % 2 == 0) {
            getVariantId(data);
            throw null;
        }
        String variantId = getVariantId(data);
        callIndex = (callSeed + 15) % 128;
        return variantId;
    }

    /**
     * Entry point for names passed as strings through the function map; an unrecognised name
     * yields null rather than an exception.
     */
    public static Constants.AdType adTypeOf(String name) {
        callSeed = (callIndex + 83) % 128;
        Constants.AdType type = parseAdType(name);
        int next = callIndex + 87;
        callSeed = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return type;
    }

    /**
     * Delegates to getDemandSource; the parity is taken from callSeed plus 47.
     */
    public static String demandSourceOf(ImpressionData data) {
        int next = callSeed + 47;
        callIndex = next % 128;
        if (next % 2 != 0) {
            getDemandSource(data);
            throw null;
        }
        return getDemandSource(data);
    }

    /**
     * Delegates to getPlacementName, then updates callSeed from the callIndex left by that call.
     */
    public static String placementNameOf(Placement placement) {
        int next = callSeed + 53;
        callIndex = next % 128;
        if (next % 2 != 0) {
            getPlacementName(placement);
            throw null;
        }
        String placementName = getPlacementName(placement);
        int after = callIndex + 63;
        callSeed = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
        return placementName;
    }

    /**
     * Returns the raw adapter-configuration List from the given MediationConfig.
     */
    public static List getAdapterConfigurations(MediationConfig config) {
        int next = callIndex + 43;
        callSeed = next % 128;
        if (next % 2 == 0) {
            config.getAdapterConfigurations();
            throw null;
        }
        return config.getAdapterConfigurations();
    }

    /**
     * Passes the listener to Interstitial's static setter; registerInterstitialListener is its
     * only caller.
     */
    public static void setInterstitialListener(InterstitialListener listener) {
        callIndex = (callSeed + 37) % 128;
        Interstitial.setInterstitialListener(listener);
        int next = callIndex + 15;
        callSeed = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    /**
     * Passes the listener to Rewarded's static setter; registerRewardedListener is its only
     * caller.
     */
    public static void setRewardedListener(RewardedListener listener) {
        callIndex = (callSeed + 113) % 128;
        Rewarded.setRewardedListener(listener);
        int next = callIndex + 33;
        callSeed = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    /**
     * Delegates to getPlacementType for the impression's placement type.
     */
    public static PlacementType placementTypeOf(ImpressionData data) {
        int next = callSeed + 1;
        callIndex = next % 128;
        if (next % 2 != 0) {
            getPlacementType(data);
            throw null;
        }
        PlacementType type = getPlacementType(data);
        callSeed = (callIndex + 45) % 128;
        return type;
    }

    /**
     * Reads the public appId field directly, so a null config throws NullPointerException.
     */
    public static String getAppId(FairBid.AdsConfig config) {
        callIndex = (callSeed + 79) % 128;
        String appId = config.appId;
        callSeed = (callIndex + 31) % 128;
        return appId;
    }

    // Decodes by reading the input backwards through the substitution table.
    public static String decodeFromTable(String chars, int shift, int[] codes, String bytes) {
        // Every failure inside, including the checked UnsupportedEncodingException that getBytes
        // declares, is caught below and rethrown without a throws clause.
        try {
            // A null input leaves its array null; the chosen path then throws NullPointerException
            // when it reads that array's length.
            byte[] byteData = (byte[]) (bytes != null ? bytes.getBytes("") : bytes);
            char[] charData = (char[]) (chars != null ? chars.toCharArray() : chars);
            String result;
            // ReverseCipherState.index and length are static and shared by every call, so the
            // whole decode holds the lock; without it, two threads would overwrite each other's
            // position and length.
            synchronized (ReverseCipherState.lock) {
                char[] table = FairBidBridge.substitutionTable;
                int offset = FairBidBridge.tableOffset;
                // Only one input is decoded: bytes when decodeBytes is set, otherwise chars when
                // decodeChars is set, otherwise the int codes.
                if (decodeBytes) {
                    char[] out = new char[ReverseCipherState.length = byteData.length];
                    ReverseCipherState.index = 0;
                    while (ReverseCipherState.index < ReverseCipherState.length) {
                        int position = ReverseCipherState.index;
                        int last = ReverseCipherState.length - 1;
                        int current = ReverseCipherState.index;
                        // Output position i takes the input element at length - 1 - i, so the
                        // result runs in reverse input order; for a three-element input, out[0]
                        // uses element 2 and out[2] uses element 0. Bytes are signed, so a byte of
                        // -3 with shift 127 reads table index 124, and that entry minus
                        // tableOffset becomes the char.
                        out[position] = (char) (table[byteData[last - current] + shift] - offset);
                        ReverseCipherState.index = current + 1;
                    }
                    return new String(out);
                }
                if (decodeChars) {
                    char[] out = new char[ReverseCipherState.length = charData.length];
                    ReverseCipherState.index = 0;
                    while (ReverseCipherState.index < ReverseCipherState.length) {
                        int position = ReverseCipherState.index;
                        int last = ReverseCipherState.length - 1;
                        int current = ReverseCipherState.index;
                        // The char path subtracts the shift instead of adding it; a char of 200
                        // with shift 127 reads table index 73.
                        out[position] = (char) (table[charData[last - current] - shift] - offset);
                        ReverseCipherState.index = current + 1;
                    }
                    return new String(out);
                }
                char[] out = new char[ReverseCipherState.length = codes.length];
                ReverseCipherState.index = 0;
                while (ReverseCipherState.index < ReverseCipherState.length) {
                    int position = ReverseCipherState.index;
                    int last = ReverseCipherState.length - 1;
                    int current = ReverseCipherState.index;
                    // Same reversed lookup as the char path, over int codes, with the shift
                    // subtracted.
                    out[position] = (char) (table[codes[last - current] - shift] - offset);
                    ReverseCipherState.index = current + 1;
                }
                result = new String(out);
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Delegates to getAdapterConfigurations; callIndex is then rewritten from callSeed plus 119.
     */
    public static List adapterConfigurationsOf(MediationConfig config) {
        callIndex = (callSeed + 47) % 128;
        List list = getAdapterConfigurations(config);
        callIndex = (callSeed + 119) % 128;
        return list;
    }

    /**
     * The parity is computed from callSeed before the listener is set, so the listener has already
     * been passed on when it is tested.
     */
    public static void registerInterstitialListener(InterstitialListener listener) {
        int next = callSeed + 25;
        callIndex = next % 128;
        int parity = next % 2;
        setInterstitialListener(listener);
        if (parity != 0) {
            throw null;
        }
        callSeed = (callIndex + 69) % 128;
    }

    /**
     * Delegates to convertToPlacementType; a null AdType throws NullPointerException there.
     */
    public static PlacementType toPlacementType(Constants.AdType type) {
        int next = callSeed + 43;
        callIndex = next % 128;
        int parity = next % 2;
        PlacementType placementType = convertToPlacementType(type);
        if (parity != 0) {
            int trap = 97 / 0;
        }
        return placementType;
    }

    /**
     * Delegates to getPlacementAdType for the Placement's own ad type.
     */
    public static Constants.AdType placementAdTypeOf(Placement placement) {
        callSeed = (callIndex + 105) % 128;
        Constants.AdType type = getPlacementAdType(placement);
        int next = callIndex + 81;
        callSeed = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return type;
    }

    /**
     * Delegates to getPlacementsHandler with the manager taken from the function-map arguments.
     */
    public static PlacementsHandler placementsHandlerOf(MediationManager manager) {
        int next = callIndex + 35;
        callSeed = next % 128;
        if (next % 2 == 0) {
            getPlacementsHandler(manager);
            throw null;
        }
        PlacementsHandler handler = getPlacementsHandler(manager);
        int after = callSeed + 49;
        callIndex = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
        return handler;
    }

    /**
     * Delegates to getStore, which reads the public store field of the config.
     */
    public static String storeOf(FairBid.AdsConfig config) {
        int next = callIndex + 57;
        callSeed = next % 128;
        if (next % 2 == 0) {
            getStore(config);
            throw null;
        }
        String store = getStore(config);
        callIndex = (callSeed + 17) % 128;
        return store;
    }

    /**
     * Delegates to getRenderingSdk; callIndex is then rewritten from callSeed plus 83.
     */
    public static String renderingSdkOf(ImpressionData data) {
        callSeed = (callIndex + 29) % 128;
        String renderingSdk = getRenderingSdk(data);
        callIndex = (callSeed + 83) % 128;
        return renderingSdk;
    }

    // Decodes the input two chars at a time with a 16-round block cipher.
    private static String decodeBlocks(String data, int length) {
        // A null data leaves input null, and input.length below then throws NullPointerException.
        char[] input = (char[]) (data != null ? data.toCharArray() : data);
        // BlockCipherState.index is shared static state, so the lock allows one decode at a time.
        synchronized (BlockCipherState.lock) {
            // The output is as long as the input, but only the first length chars are returned; a
            // length above the input length makes the String constructor throw
            // IndexOutOfBoundsException.
            char[] output = new char[input.length];
            BlockCipherState.index = 0;
            char[] block = new char[2];
            while (true) {
                int position = BlockCipherState.index;
                // Each pass consumes two chars, so the input needs an even count, otherwise
                // reading the second char of the last pair throws ArrayIndexOutOfBoundsException.
                if (position >= input.length) {
                    return new String(output, 0, length);
                }
                block[0] = input[position];
                position++;
                block[1] = input[position];
                // The round sum starts at 58224 and drops by 40503 each round, ending at 58224 -
                // 16 * 40503 = -589824; it only enters sums and xors that are cast to char, so
                // only its low 16 bits affect the output.
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    char right = block[1];
                    char left = block[0];
                    // Each round updates block[1] from block[0] using teaKey2 and teaKey3, then
                    // updates block[0] from the new block[1] using teaKey0 and teaKey1; the char
                    // casts truncate every result to 16 bits.
                    char newRight = (char) (right - (left + sum ^ (left << 4) + teaKey2 ^ (left >>> 5) + teaKey3));
                    block[1] = newRight;
                    int mix = newRight + sum ^ (newRight << 4) + teaKey0;
                    block[0] = (char) (left - ((newRight >>> 5) + teaKey1 ^ mix));
                    sum -= 40503;
                }
                // The decoded pair goes back at the same position it was read from, and the index
                // advances by two.
                int current = BlockCipherState.index;
                output[current] = block[0];
                output[current + 1] = block[1];
                BlockCipherState.index = current + 2;
            }
        }
    }

    /**
     * Asks the AdType for its PlacementType; toPlacementType is its only caller.
     */
    public static PlacementType convertToPlacementType(Constants.AdType type) {
        callSeed = (callIndex + 111) % 128;
        PlacementType placementType = type.getPlacementType();
        callSeed = (callIndex + 29) % 128;
        return placementType;
    }

    /**
     * Reads the public store field; the parity for the first test comes from callIndex plus 27.
     */
    public static String getStore(FairBid.AdsConfig config) {
        int next = callIndex + 27;
        callSeed = next % 128;
        int parity = next % 2;
        String store = config.store;
        if (parity == 0) {
            throw null;
        }
        int after = callIndex + 21;
        callSeed = after % 128;
        if (after % 2 == 0) {
            int trap = 2 / 0;
        }
        return store;
    }

    /**
     * Delegates to getRenderingSdkVersion; callSeed is then rewritten from callIndex plus 1.
     */
    public static String renderingSdkVersionOf(ImpressionData data) {
        callSeed = (callIndex + 13) % 128;
        String version = getRenderingSdkVersion(data);
        callSeed = (callIndex + 1) % 128;
        return version;
    }

    /**
     * Reads the Placement's name; the parity comes from callIndex plus 7.
     */
    public static String getPlacementName(Placement placement) {
        int next = callIndex + 7;
        callSeed = next % 128;
        if (next % 2 == 0) {
            placement.getName();
            throw null;
        }
        return placement.getName();
    }

    /**
     * Delegates to setRewardedListener, then updates callIndex from the callSeed left by that
     * call.
     */
    public static void registerRewardedListener(RewardedListener listener) {
        callSeed = (callIndex + 7) % 128;
        setRewardedListener(listener);
        int next = callSeed + 29;
        callIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * Maps a class name to a FairBid class: hashCode picks a case, and equals against a decoded
     * name confirms it. A hash match with unequal text returns null, as does any unlisted name.
     * Several cases also test counter parity and may return null or leave the switch.
     */
    @Override
    public final Class resolveClass(String name) {
        // A null name throws NullPointerException at hashCode.
        switch (name.hashCode()) {
            case -2041833493:
                // View.resolveSize(0, 0) is 0 under an unspecified measure spec, so the shift here
                // is 127.
                if (name.equals(decodeFromTable(null, 127 - View.resolveSize(0, 0), null,
                        "").intern())) {
                    int next = callIndex + 71;
                    callSeed = next % 128;
                    if (next % 2 == 0) {
                        return null;
                    }
                    return AdapterPool.class;
                }
                return null;
            case -1598046662:
                // Color.blue(0) is 0, giving a shift of 127.
                if (name.equals(decodeFromTable(null, Color.blue(0) + 127, null,
                        "")
                        .intern())) {
                    return MediationConfig.class;
                }
                return null;
            case -1115843213:
                if (name.equals(decodeFromTable(null, 127 - (ViewConfiguration.getDoubleTapTimeout() >> 16), null,
                        "").intern())) {
                    int next = callIndex + 29;
                    callSeed = next % 128;
                    if (next % 2 == 0) {
                        return NetworkAdapter.class;
                    }
                    return ImpressionData.class;
                }
                return null;
            case -847426041:
                if (name.equals(decodeFromTable(null, 126 - ExpandableListView.getPackedPositionChild(0L), null,
                        "")
                        .intern())) {
                    callIndex = (callSeed + 101) % 128;
                    return AdapterConfiguration.class;
                }
                return null;
            case -498060603:
                if (name.equals(decodeFromTable(null, TextUtils.indexOf("", "") + 127, null,
                        "").intern())) {
                    return Placement.class;
                }
                return null;
            case -368841467:
                if (name.equals(decodeFromTable(null, Color.blue(0) + 127, null, "")
                        .intern())) {
                    int next = callSeed + 67;
                    callIndex = next % 128;
                    if (next % 2 != 0) {
                        return null;
                    }
                    return CachedAd.class;
                }
                return null;
            case -174936018:
                if (name.equals(decodeFromTable(null, View.combineMeasuredStates(0, 0) + 127, null,
                        "").intern())) {
                    return Rewarded.class;
                }
                return null;
            case 99044255:
                if (name.equals(decodeFromTable(null, 127 - (KeyEvent.getMaxKeyCode() >> 16), null,
                        "").intern())) {
                    return PlacementType.class;
                }
                return null;
            case 438795617:
                // Drawable.resolveOpacity(0, 0) is 0, so 14 decoded chars are kept.
                if (name.equals(decodeBlocks("",
                        14 - Drawable.resolveOpacity(0, 0)).intern())) {
                    return NetworkAdapter.class;
                }
                return null;
            case 578208537:
                {
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (name.equals(decodeBlocks("",
                            7 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)).intern())) {
                        return FairBid.class;
                    }
                    return null;
                }
            case 769047372:
                if (name.equals(decodeFromTable(null, 127 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24), null,
                        "").intern())) {
                    int next = callSeed + 93;
                    callIndex = next % 128;
                    if (next % 2 != 0) {
                        return null;
                    }
                    return Interstitial.class;
                }
                return null;
            case 806552769:
                if (name.equals(decodeBlocks("",
                        Color.argb(0, 0, 0, 0) + 11).intern())) {
                    return ShowOptions.class;
                }
                return null;
            case 1062384924:
                if (name.equals(decodeBlocks("",
                        17 - (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern())) {
                    int next = callIndex + 121;
                    callSeed = next % 128;
                    if (next % 2 == 0) {
                        // The break leaves the switch and reaches the final return of
                        // Constants.AdType.class instead of returning PlacementsHandler.
                        break;
                    }
                    return PlacementsHandler.class;
                }
                return null;
            case 1212533506:
                if (name.equals(decodeBlocks("",
                        Color.red(0) + 16).intern())) {
                    return RewardedListener.class;
                }
                return null;
            case 1297340448:
                if (name.equals(decodeBlocks("",
                        20 - KeyEvent.keyCodeFromString("")).intern())) {
                    return InterstitialListener.class;
                }
                return null;
            case 1775008410:
                if (name.equals(decodeBlocks("",
                        (ViewConfiguration.getEdgeSlop() >> 16) + 11).intern())) {
                    int next = callSeed + 49;
                    callIndex = next % 128;
                    if (next % 2 != 0) {
                        return null;
                    }
                    return EventStream.class;
                }
                return null;
            case 1884304309:
                if (name.equals(decodeFromTable(null, (ViewConfiguration.getKeyRepeatDelay() >> 16) + 127, null,
                        "")
                        .intern())) {
                    callIndex = (callSeed + 41) % 128;
                    return MediationManager.class;
                }
                return null;
            case 1955869213:
                if (name.equals(decodeBlocks("", TextUtils.indexOf("", "", 0, 0) + 6).intern())) {
                    int next = callIndex + 13;
                    callSeed = next % 128;
                    if (next % 2 == 0) {
                        return PlacementsHandler.class;
                    }
                    break;
                }
                return null;
            case 1969669106:
                {
                    float length = PointF.length(0.0F, 0.0F);
                    if (name.equals(decodeBlocks("",
                            (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 9).intern())) {
                        return FairBid.AdsConfig.class;
                    }
                    return null;
                }
            default:
                return null;
        }
        // Reached only through the break statements in cases 1062384924 and 1955869213; every
        // other case returns from inside the switch.
        return Constants.AdType.class;
    }

    /**
     * Builds a fresh map on each call, keyed by decoded names that are interned. Each value is an
     * anonymous Callback2 whose invoke reads element 0 of the list, casts it and calls one static
     * accessor; the ListEventCallback argument is never used. If two decoded keys are equal,
     * HashMap.put keeps only the later entry.
     */
    @Override
    public final Map createFunctions() {
        Map map = new HashMap<>();
        FairBidBridge self = this;
        map.put(decodeFromTable(null, 127 - (ViewConfiguration.getKeyRepeatTimeout() >> 16), null,
                "")
                .intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                // This entry ignores its argument list and returns the mediation manager
                // singleton.
                return FairBidBridge.currentMediationManager();
            }
        });
        map.put(decodeBlocks("",
                22 - Gravity.getAbsoluteGravity(0, 0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                // The list must hold at least one element and element 0 must be an AdType,
                // otherwise the call throws IndexOutOfBoundsException or ClassCastException; each
                // entry below has the same rule for its own argument type.
                return FairBidBridge.toPlacementType((Constants.AdType) list.get(0));
            }
        });
        float minVolume = AudioTrack.getMinVolume();
        map.put(decodeFromTable(null, 127 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), null,
                "")
                .intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                return FairBidBridge.placementTypeOf((ImpressionData) list.get(0));
            }
        });
        float scrollFriction = ViewConfiguration.getScrollFriction();
        // Scroll friction is positive, so the sign adds 1 and the shift is 127.
        map.put(decodeFromTable(null, (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 126, null,
                "")
                .intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                return FairBidBridge.renderingSdkOf((ImpressionData) list.get(0));
            }
        });
        map.put(decodeFromTable(null, 127 - (ViewConfiguration.getWindowTouchSlop() >> 8), null,
                "")
                .intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                return FairBidBridge.renderingSdkVersionOf((ImpressionData) list.get(0));
            }
        });
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        // currentThreadTimeMillis is never negative, so both comparisons with -1 fail, the sign
        // term is 1 and the shift is 127.
        map.put(decodeFromTable(null, (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 126, null,
                "")
                .intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                return FairBidBridge.demandSourceOf((ImpressionData) list.get(0));
            }
        });
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        // A positive elapsed CPU time keeps 26 decoded chars, and a zero time keeps 25.
        map.put(decodeBlocks("",
                (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 25).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                return FairBidBridge.variantIdOf((ImpressionData) list.get(0));
            }
        });
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        map.put(decodeBlocks("",
                27 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                // The primitive payout is boxed to Double on return as Object.
                return FairBidBridge.netPayoutOf((ImpressionData) list.get(0));
            }
        });
        float maxVolume = AudioTrack.getMaxVolume();
        map.put(decodeBlocks("",
                28 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                return FairBidBridge.creativeIdOf((ImpressionData) list.get(0));
            }
        });
        map.put(decodeFromTable(null, 127 - TextUtils.getTrimmedLength(""), null,
                "")
                .intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                return FairBidBridge.advertiserDomainOf((ImpressionData) list.get(0));
            }
        });
        map.put(decodeBlocks("",
                27 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                return FairBidBridge.campaignIdOf((ImpressionData) list.get(0));
            }
        });
        map.put(decodeBlocks("", 8 - (ViewConfiguration.getEdgeSlop() >> 16))
                .intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                return FairBidBridge.appIdOf((FairBid.AdsConfig) list.get(0));
            }
        });
        map.put(decodeFromTable(null, android.os.Process.getGidForName("") + 128, null,
                "").intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                return FairBidBridge.storeOf((FairBid.AdsConfig) list.get(0));
            }
        });
        map.put(decodeFromTable(null, 127 - TextUtils.indexOf("", ""), null,
                "")
                .intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                return FairBidBridge.adapterConfigurationsOf((MediationConfig) list.get(0));
            }
        });
        map.put(decodeBlocks("",
                18 - (ViewConfiguration.getScrollBarSize() >> 8)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                return FairBidBridge.placementAdTypeOf((Placement) list.get(0));
            }
        });
        map.put(decodeBlocks("",
                16 - (KeyEvent.getMaxKeyCode() >> 16)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                return FairBidBridge.placementNameOf((Placement) list.get(0));
            }
        });
        map.put(decodeBlocks("",
                20 - KeyEvent.normalizeMetaState(0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                return FairBidBridge.placementsHandlerOf((MediationManager) list.get(0));
            }
        });
        map.put(decodeFromTable(null, View.MeasureSpec.makeMeasureSpec(0, 0) + 127, null,
                "").intern(),
                new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                return FairBidBridge.adTypeOf((String) list.get(0));
            }
        });
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        map.put(decodeBlocks("",
                23 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                // The listener setters return nothing, so these entries return null to the caller.
                FairBidBridge.registerInterstitialListener((InterstitialListener) list.get(0));
                return null;
            }
        });
        map.put(decodeBlocks("",
                19 - TextUtils.getOffsetAfter("", 0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                FairBidBridge.registerRewardedListener((RewardedListener) list.get(0));
                return null;
            }
        });
        map.put(decodeBlocks("",
                ExpandableListView.getPackedPositionType(0L) + 13).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List list, ListEventCallback callback) {
                // The started flag is boxed to Boolean on return.
                return FairBidBridge.isStarted();
            }
        });
        // The counters are updated once, after all entries are in the map.
        int next = callIndex + 79;
        callSeed = next % 128;
        if (next % 2 == 0) {
            int trap = 35 / 0;
        }
        return map;
    }

    /**
     * Reads the SDK version from a static field of FairBid, using counter parity to pick the
     * decode: odd uses shift 25 and even uses shift 127. Field.get(null) works only for a static
     * field. Any exception, including a missing field or a ClassCastException from a non-String
     * value, falls through to a second reflective read. If that read also fails, the method
     * returns null.
     */
    @Override
    public final String getSdkVersion() {
        int next = callSeed + 21;
        callIndex = next % 128;
        int parity = next % 2;
        String version;
        try {
            version = (String) (parity != 0
                    ? FairBid.class
                    .getDeclaredField(decodeFromTable(null, TextUtils.getTrimmedLength("") + 25, null,
                    "").intern())
                    : FairBid.class
                    .getDeclaredField(decodeFromTable(null, TextUtils.getTrimmedLength("") + 127, null,
                    "").intern())).get(null);
        } catch (Exception e) {
            try {
                // The fallback asks the QueryEngine reflector for a static String on FairBid,
                // under a name from the block decoder.
                return QueryEngine.getInstance().getReflector()
                        .readStaticString(FairBid.class,
                        decodeBlocks("",
                        android.os.Process.getGidForName("") + 24).intern());
            } catch (Exception fallbackError) {
                return null;
            }
        }
        // Reached only when the first reflective read succeeded; the fallback paths return
        // directly without updating callSeed.
        int after = callIndex + 113;
        callSeed = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
        return version;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast is not checked at run time and any Throwable, checked or not,
        // is thrown unchanged; the RuntimeException return type lets callers write throw
        // sneakyThrow(x), so the compiler sees the path end.
        throw (T) thrown;
    }
}
