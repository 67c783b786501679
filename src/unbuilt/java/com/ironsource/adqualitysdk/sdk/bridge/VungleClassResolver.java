/*
 * Maps lookup names to ad SDK classes and to callbacks that read placement and advertisement data,
 * filling in the hooks of BaseAdapter2. resolveClass switches on the hash of the requested name,
 * then confirms it with equals against a string decoded at call time. createFactories builds a
 * name-to-callback map whose callbacks unpack an argument list and forward to the static
 * accessors. getClassName finds a string constant on the API client class through a field scanner
 * and caches it, and getSuffix splits that name. All methods share mutable static state: the
 * indexA/indexB counter pair is reassigned on most calls, and both decoders serialize on lock
 * objects.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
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

import com.vungle.warren.AdActivity;
import com.vungle.warren.AdvertisementPresentationFactory;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleApiClient;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.model.Advertisement;
import com.vungle.warren.model.Placement;
import com.vungle.warren.model.Report;
import com.vungle.warren.persistence.Repository;
import com.vungle.warren.ui.VungleActivity;
import com.vungle.warren.ui.VungleWebViewActivity;
import com.vungle.warren.ui.contract.AdContract;
import com.vungle.warren.ui.contract.LocalAdContract;
import com.vungle.warren.ui.contract.WebAdContract;
import com.vungle.warren.ui.presenter.LocalAdPresenter;
import com.vungle.warren.ui.presenter.MRAIDAdPresenter;
import com.vungle.warren.ui.view.LocalAdView;
import com.vungle.warren.ui.view.MRAIDAdView;
import com.vungle.warren.ui.view.VungleBannerView;
import com.vungle.warren.ui.view.VungleNativeView;
import com.vungle.warren.ui.view.VungleWebClient;
import com.vungle.warren.ui.view.WebViewAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Resolves Vungle SDK classes by name and exposes accessors for Vungle model objects.
public final class VungleClassResolver extends BaseAdapter2 {
    /**
     * Shared counter pair; each update assigns a small non-negative sum modulo 128, so both stay
     * in 0..127 and their parity picks the branch taken in the methods that read them.
     */
    public static int indexA;
    public static int indexB = 1;
    /**
     * Subtracted from every table lookup result in decodeString.
     */
    public static int charShift = 202;
    /**
     * Consulted by decodeString only when useByteInput is false; together the two flags choose the
     * byte, char or int-array input path.
     */
    public static boolean useCharInput = true;
    /**
     * When true, decodeString takes the byte path first and never reaches the other two.
     */
    public static boolean useByteInput = true;
    /**
     * Lookup table that decodeString indexes with each input value shifted by the offset argument.
     */
    public static char[] charTable = {};
    /**
     * Every character decodeXorString emits is XORed with this and the next two constants.
     */
    public static long cipherKey = 4023671060038646124L;
    public static int cipherInt = 0;
    public static char cipherChar = '\0';
    /**
     * Memoized result of findClassName; null means not found yet, so a failed search runs again on
     * the next getClassName call.
     */
    public String cachedName;

    /**
     * Passes the name to BaseAdapter2 unchanged.
     */
    public VungleClassResolver(String string) {
        super(string);
    }

    // Advertisement.getDownloadableUrls()
    public static Map getDownloadableUrls(Advertisement ad) {
        int i = indexB + 95;
        indexA = i % 128;
        int parity = i % 2;
        // Reads the advertisement's URL map directly; getUrlMap reaches the model through this
        // method.
        Map downloadableUrls = ad.getDownloadableUrls();
        if (parity != 0) {
            int trap = 93 / 0;
        }
        int next = indexA + 27;
        indexB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return downloadableUrls;
    }

    // Scans the static String fields of VungleApiClient for one starting with either
    // decoded prefix and returns the part before the decoded separator.
    private static String findClassName() {
        indexB = (indexA + 105) % 128;
        // The class literal behind getApiClientClass needs the SDK class at link time, so
        // NoClassDefFoundError is raised here if it is absent.
        Class cls = getApiClientClass();
        SystemStatus.get().getFieldScanner();
        // Describes the wanted fields: String-typed, with STATIC as the required modifier and
        // FINAL as the mask, as interpreted by the scanner's query rules.
        FieldQuery query = FieldQueryBuilder.create().ofType(String.class).modifiers(Modifier.STATIC).modifierMask(Modifier.FINAL).build();
        List matches = SystemStatus.get().getFieldScanner().queryFields(cls, query);
        try {
            for (Field f : (List<Field>) matches) {
                // get(null) works because the matched fields are static and need no instance; a
                // null value makes startsWith throw, which the catch below turns into a null
                // result.
                String s = (String) f.get(null);
                // Accepts a value starting with either of two decoded prefixes; the char and
                // offset arguments are recomputed from platform calls on every test.
                if (s.startsWith(decodeXorString((char) ((ViewConfiguration.getScrollBarSize() >> 8) - 0 + (0) + 0), "", "", "", (((ViewConfiguration.getKeyRepeatTimeout() >> 16)) - 0))
                    .intern())
                   || s.startsWith(decodeString(null, 126 - ((TextUtils.lastIndexOf("", '0', 0, 0) - 0) + (0) + (0)), null, "").intern())) {
                    // String.split treats the decoded separator as a regular expression and keeps
                    // only the segment before its first match, so a value containing no separator
                    // is returned whole.
                    return s.split(decodeString(null, 127 - (((Color.green(0) - 0) - 0) + 0), null, "").intern())[0];
                }
            }
        } catch (Exception ignored) {
            // Any exception while reading or testing a field ends the whole search with null
            // instead of moving on to the remaining fields.
            return null;
        }
        indexB = (indexA + 109) % 128;
        // No scanned field carried either prefix.
        return null;
    }

    public static Class getApiClientClass() {
        int i = indexB + 95;
        int next = i % 128;
        indexA = next;
        // Class literal, so no name lookup happens at run time; findClassName scans this class.
        Class clazz = VungleApiClient.class;
        if (i % 2 != 0) {
            throw null;
        }
        next += 101;
        indexB = next % 128;
        return clazz;
    }

    // Placement lookup: repository.load(name, Placement.class).get()
    public static Placement findPlacement(Repository repository, String placementId) {
        indexB = (indexA + 113) % 128;
        // Delegates to loadPlacement; this wrapper only adds counter bookkeeping.
        Placement result = loadPlacement(repository, placementId);
        int i = indexA + 13;
        indexB = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return result;
    }

    // Advertisement.getAdMarketId()
    public static String getMarketIdOf(Advertisement ad) {
        indexA = (indexB + 117) % 128;
        // Forwards to getAdMarketId, which calls the model; the counter updates around it do not
        // affect the returned value.
        String adMarketId = getAdMarketId(ad);
        indexB = (indexA + 43) % 128;
        return adMarketId;
    }

    // Advertisement.getDownloadableUrls()
    public static Map getUrlMap(Advertisement ad) {
        int i = indexB + 105;
        indexA = i % 128;
        if (i % 2 != 0) {
            getDownloadableUrls(ad);
            throw null;
        }
        // Same call as the other branch; the returned map is whatever the advertisement holds,
        // including null.
        return getDownloadableUrls(ad);
    }

    // Placement.isIncentivized()
    public static boolean isIncentivized(Placement placement) {
        indexA = (indexB + 71) % 128;
        // Reads the flag straight from the model; isPlacementIncentivized reaches it through this
        // method.
        boolean incentivized = placement.isIncentivized();
        indexB = (indexA + 109) % 128;
        return incentivized;
    }

    // Advertisement.getAdMarketId()
    public static String getAdMarketId(Advertisement ad) {
        int i = indexB + 1;
        indexA = i % 128;
        if (i % 2 != 0) {
            ad.getAdMarketId();
            throw null;
        }
        // Value comes straight from the advertisement model.
        return ad.getAdMarketId();
    }

    // Decodes an obfuscated string through the shared character table.
    private static String decodeString(String chars, int offset, int[] codes, String bytesSource) {
        try {
            // getBytes with a charset name declares UnsupportedEncodingException; it is caught at
            // the bottom and rethrown unchecked through sneakyThrow.
            byte[] bytes = bytesSource != null ? bytesSource.getBytes("") : null;
            char[] charData = chars != null ? chars.toCharArray() : null;
            String decoded;
            // DecodeState.index and length are static, so this lock keeps concurrent decodes from
            // overwriting each other's loop position.
            synchronized (DecodeState.lock) {
                char[] table = charTable;
                int shift = charShift;
                // Output is built from the input read back to front: for three input bytes,
                // output[0] comes from bytes[2] and output[2] from bytes[0].
                if (useByteInput) {
                    char[] computedBuffer = new char[DecodeState.length = bytes.length];
                    DecodeState.index = 0;
                    while (DecodeState.index < DecodeState.length) {
                        int resultOffset = DecodeState.index;
                        // Java bytes are signed, so the table index is the signed byte value plus
                        // offset, then charShift is subtracted from the table entry.
                        computedBuffer[resultOffset] = (char) (table[bytes[DecodeState.length - 1 - resultOffset] + offset] - shift);
                        DecodeState.index = resultOffset + 1;
                    }
                    return new String(computedBuffer);
                }
                // Char path subtracts the offset from each input char instead of adding it.
                if (useCharInput) {
                    char[] computedBuffer = new char[DecodeState.length = charData.length];
                    DecodeState.index = 0;
                    while (DecodeState.index < DecodeState.length) {
                        int resultOffset = DecodeState.index;
                        computedBuffer[resultOffset] = (char) (table[charData[DecodeState.length - 1 - resultOffset] - offset] - shift);
                        DecodeState.index = resultOffset + 1;
                    }
                    return new String(computedBuffer);
                }
                // Int-array path, reached only when both flags are false; it uses the same
                // reversed order and subtract-offset indexing as the char path.
                char[] computedBuffer = new char[DecodeState.length = codes.length];
                DecodeState.index = 0;
                while (DecodeState.index < DecodeState.length) {
                    int resultOffset = DecodeState.index;
                    computedBuffer[resultOffset] = (char) (table[codes[DecodeState.length - 1 - resultOffset] - offset] - shift);
                    DecodeState.index = resultOffset + 1;
                }
                decoded = new String(computedBuffer);
            }
            return decoded;
        } catch (java.io.UnsupportedEncodingException ex) {
            // Rethrows the checked exception from getBytes without declaring it.
            throw sneakyThrow(ex);
        }
    }

    public static Placement loadPlacement(Repository repository, String id) {
        indexB = (indexA + 35) % 128;
        // The result of load is unwrapped with get() and cast; a null result passes through the
        // cast and is returned as null, and any other type throws ClassCastException.
        Placement placement = (Placement) repository.load(id, Placement.class).get();
        int i = indexA + 89;
        indexB = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return placement;
    }

    // Advertisement.getCampaign()
    public static String getCampaign(Advertisement ad) {
        indexA = (indexB + 43) % 128;
        // Delegates to extractCampaign; only the counters change around it.
        String s = extractCampaign(ad);
        int i = indexB + 5;
        indexA = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return s;
    }

    // Decodes an obfuscated string with a rolling XOR keystream.
    private static String decodeXorString(char keyChar, String state, String key, String data, int offset) {
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] keyChars = key != null ? key.toCharArray() : null;
        char[] stateChars = state != null ? state.toCharArray() : null;
        // CipherState.index and value are static, so the keystream loop is serialized on this
        // lock.
        synchronized (CipherState.lock) {
            char[] keyClone = keyChars.clone();
            char[] stateClone = stateChars.clone();
            // Seeds the stream: keyChar is XORed into the first key char and the offset is added
            // to the third state char.
            keyClone[0] = (char) (keyChar ^ keyClone[0]);
            stateClone[2] += (char) offset;
            int length = dataChars.length;
            char[] resultBuffer = new char[length];
            CipherState.index = 0;
            while (true) {
                int resultOffset = CipherState.index;
                if (resultOffset >= length) {
                    return new String(resultBuffer);
                }
                // Each step i uses key slot i%4, feeds from state slot (i+2)%4 and rewrites slot
                // (i+3)%4 in both arrays, so every character changes the key for later ones.
                int i1 = (resultOffset + 2) % 4;
                int i2 = (resultOffset + 3) % 4;
                int product = keyClone[resultOffset % 4] * 32718;
                char feed = stateClone[i1];
                // Keystream char, for example a key slot of 10 and a feed of 5 give 10*32718+5 =
                // 327185, and 327185 % 65535 = 65045.
                char temp = (char) ((product + feed) % 65535);
                CipherState.value = temp;
                // Carry into the state array: the integer quotient of the same kind of product
                // with the rewritten key slot, divided by 65535.
                stateClone[i2] = (char) ((keyClone[i2] * 32718 + feed) / 65535);
                keyClone[i2] = temp;
                int current = CipherState.index;
                // cipherKey is a long, so the XOR chain is computed as a long and narrowed to
                // char, keeping only its low 16 bits.
                resultBuffer[current] = (char) (temp ^ dataChars[current] ^ cipherKey ^ cipherInt ^ cipherChar);
                CipherState.index = current + 1;
            }
        }
    }

    // Advertisement.getCampaign()
    public static String extractCampaign(Advertisement ad) {
        int i = indexB + 111;
        indexA = i % 128;
        if (i % 2 != 0) {
            ad.getCampaign();
            throw null;
        }
        // Value comes straight from the advertisement model.
        String campaign = ad.getCampaign();
        int next = indexA + 123;
        indexB = next % 128;
        if (next % 2 == 0) {
            int trap = 23 / 0;
        }
        return campaign;
    }

    // Placement.isIncentivized()
    public static boolean isPlacementIncentivized(Placement placement) {
        indexA = (indexB + 99) % 128;
        // Delegates to isIncentivized, which reads the model.
        boolean incentivized = isIncentivized(placement);
        int i = indexB + 87;
        indexA = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return incentivized;
    }

    @Override
    public final Class resolveClass(String string) {
        indexB = (indexA + 121) % 128;
        // Hash codes only narrow the candidate; each case confirms with equals because distinct
        // strings can share a hash, and a hash hit without an equal string returns null.
        switch (string.hashCode()) {
            case -2075872274:
                // Each expected name is decoded on demand from arguments computed through platform
                // calls; intern() makes equal decoded strings share one instance.
                if (string.equals(decodeXorString((char) (46726 - TextUtils.indexOf("", '0', 0, 0)), "", "", "", ViewConfiguration.getMaximumFlingVelocity() >> 16).intern())) {
                    return MRAIDAdPresenter.class;
                }
                return null;
            case -2012803321:
                if (string.equals(decodeString(null, (ViewConfiguration.getFadingEdgeLength() >> 16) + 127, null, "").intern())) {
                    int i = indexA + 45;
                    indexB = i % 128;
                    if (i % 2 == 0) {
                        return null;
                    }
                    return VungleNativeView.class;
                }
                return null;
            case -1853707364:
                if (string.equals(decodeString(null, (android.os.Process.getThreadPriority(0) + 20 >> 6) + 127, null, "").intern())) {
                    indexA = (indexB + 95) % 128;
                    return VungleBannerView.class;
                }
                return null;
            case -1850654380:
                if (string.equals(decodeString(null, 127 - View.resolveSizeAndState(0, 0, 0), null, "").intern())) {
                    return Report.class;
                }
                return null;
            case -1836618638:
                if (string.equals(decodeXorString((char) ((Drawable.resolveOpacity(0, 0)) - 0), "", "", "", (KeyEvent.getMaxKeyCode() >> 16)).intern())) {
                    indexB = (indexA + 63) % 128;
                    return AdActivity.class;
                }
                return null;
            case -1740904301:
                {
                    // The sign of the zoom timeout and of the minimum volume, each mapped to -1, 0
                    // or 1, feed the key char and the offset.
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    float minVolume = AudioTrack.getMinVolume();
                    if (string.equals(decodeXorString((char) (1 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)), "", "", "", 1215955764 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)).intern())) {
                        return LocalAdView.class;
                    }
                    return null;
                }
            case -1721428911:
                if (string.equals(decodeString(null, 127 - (((ViewConfiguration.getMinimumFlingVelocity() >> 16) - 0) + 0), null, "").intern())) {
                    indexB = (indexA + 63) % 128;
                    return Vungle.class;
                }
                return null;
            case -1057659822:
                if (string.equals(decodeString(null, 127 - Color.blue(0), null, "").intern())) {
                    return AdContract.AdvertisementPresenter.EventListener.class;
                }
                return null;
            case -965507231:
                {
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (string.equals(decodeXorString((char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1), "", "", "", complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1).intern())) {
                        return WebViewAPI.class;
                    }
                    return null;
                }
            case -899612152:
                if (string.equals(decodeXorString((char) (59699 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)), "", "", "", KeyEvent.getDeadChar(0, 0)).intern())) {
                    return VungleWebViewActivity.class;
                }
                return null;
            case -828205665:
                {
                    char keyChar = (char) (KeyEvent.getMaxKeyCode() >> 16);
                    float minVolume = AudioTrack.getMinVolume();
                    if (string.equals(decodeXorString(keyChar, "", "", "", 697274028 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)).intern())) {
                        return MRAIDAdView.class;
                    }
                    return null;
                }
            case -747599243:
                if (string.equals(decodeString(null, 127 - ((ViewConfiguration.getScrollDefaultDelay() >> 16) - 0), null, "").intern())) {
                    return AdContract.class;
                }
                return null;
            case -498060603:
                {
                    long aLong = SystemClock.elapsedRealtime();
                    // The sign of elapsedRealtime, as -1, 0 or 1, is subtracted from 128 to form
                    // the decode offset.
                    if (string.equals(decodeString(null, 128 - (((aLong < 0) ? -1 : ((aLong == 0) ? 0 : 1)) | 0), null, "").intern())) {
                        return Placement.class;
                    }
                    return null;
                }
            case -350701718:
                {
                    char argb = (char) Color.argb(0, 0, 0, 0);
                    float minVolume = AudioTrack.getMinVolume();
                    if (string.equals(decodeXorString(argb, "", "", "", minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1).intern())) {
                        return Repository.class;
                    }
                    return null;
                }
            case -92732536:
                if (string.equals(decodeString(null, (ViewConfiguration.getKeyRepeatDelay() >> 16) + 127, null, "").intern())) {
                    return VungleBanner.class;
                }
                return null;
            case 156342925:
                if (string.equals(decodeString(null, 127 - ((ViewConfiguration.getTouchSlop() >> 8) - 0), null, "").intern())) {
                    int i = indexB + 89;
                    indexA = i % 128;
                    if (i % 2 != 0) {
                        return null;
                    }
                    return VungleNativeView.class;
                }
                return null;
            case 315438882:
                if (string.equals(decodeXorString((char) ((4793 - 0) - TextUtils.getTrimmedLength("")), "", "", "", (TextUtils.getTrimmedLength("") - 0)).intern())) {
                    // A second name that resolves to VungleBannerView; several classes are
                    // reachable from two different names in this switch.
                    return VungleBannerView.class;
                }
                return null;
            case 332396988:
                {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (string.equals(decodeXorString((char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1), "", "", "", ((TextUtils.indexOf("", '0', 0, 0) + 0) + 926273748)).intern())) {
                        return WebAdContract.WebAdView.class;
                    }
                    return null;
                }
            case 505165239:
                {
                    long aLong = SystemClock.elapsedRealtime();
                    if (string.equals(decodeString(null, ((aLong < 0) ? -1 : ((aLong == 0) ? 0 : 1)) + 126, null, "").intern())) {
                        return VungleWebViewActivity.class;
                    }
                    return null;
                }
            case 670892517:
                if (string.equals(decodeString(null, 127 - ((TextUtils.getTrimmedLength("") + 0) - 0), null, "").intern())) {
                    return Advertisement.class;
                }
                return null;
            case 746354589:
                if (string.equals(decodeXorString((char) ((48855 - (View.combineMeasuredStates(0, 0))) - 0), "", "", "", ((((TextUtils.indexOf("", "")) - 0) - 0))).intern())) {
                    return LocalAdContract.LocalPresenter.class;
                }
                return null;
            case 798818448:
                if (string.equals(decodeXorString((char) ((Color.alpha(0)) - 0), "", "", "", ((1632000424 + (TextUtils.indexOf("", "", 0) - 0)))).intern())) {
                    return LocalAdContract.LocalView.class;
                }
                return null;
            case 1033471823:
                if (string.equals(decodeXorString((char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 0), "", "", "", ExpandableListView.getPackedPositionGroup(0L) - 1217426193).intern())) {
                    indexA = (indexB + 79) % 128;
                    // Leaves the switch and falls through to the VungleActivity return at the end.
                    break;
                }
                return null;
            case 1110462460:
                if (string.equals(decodeString(null, TextUtils.indexOf("", "", 0) + 127, null, "").intern())) {
                    return WebViewAPI.MRAIDDelegate.class;
                }
                return null;
            case 1205766784:
                if (string.equals(decodeXorString((char) ((40725 - 0) + TextUtils.indexOf("", "", 0)), "", "", "", (Color.red(0) - 0)).intern())) {
                    // Also leaves the switch for the VungleActivity return.
                    break;
                }
                return null;
            case 1208038126:
                if (string.equals(decodeString(null, TextUtils.indexOf("", '0', 0) + 128, null, "").intern())) {
                    return VungleWebClient.class;
                }
                return null;
            case 1230133745:
                {
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (string.equals(decodeString(null, 128 - (((scrollFriction > 0f) ? 1 : ((scrollFriction == 0f) ? 0 : (-1))) - 0), null, "").intern())) {
                        return WebAdContract.WebAdPresenter.class;
                    }
                    return null;
                }
            case 1461477995:
                {
                    char keyChar = (char) (Drawable.resolveOpacity(0, 0) + 14322);
                    float length = PointF.length(0.0F, 0.0F);
                    if (string.equals(decodeXorString(keyChar, "", "", "", length > 0.0F ? 1 : length == 0.0F ? 0 : -1).intern())) {
                        return AdvertisementPresentationFactory.class;
                    }
                    return null;
                }
            case 1611471226:
                {
                    float complexToFloat = TypedValue.complexToFloat(0);
                    if (string.equals(decodeString(null, (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 127, null, "").intern())) {
                        indexB = (indexA + 19) % 128;
                        return LocalAdPresenter.class;
                    }
                    return null;
                }
            case 1731532800:
                if (string.equals(decodeXorString((char) ((KeyEvent.getMaxKeyCode() >> 16) + 54856), "", "", "", (((-653280952) - (TextUtils.getOffsetBefore("", 0))) - 0)).intern())) {
                    return LocalAdContract.class;
                }
                return null;
            case 1766407901:
                if (string.equals(decodeString(null, 127 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), null, "").intern())) {
                    return VungleBanner.class;
                }
                return null;
            case 1777696764:
                if (string.equals(decodeString(null, 127 - (ViewConfiguration.getScrollBarFadeDuration() >> 16), null, "").intern())) {
                    return PlayAdCallback.class;
                }
                return null;
            case 1861686093:
                {
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (string.equals(decodeXorString((char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), "", "", "", Gravity.getAbsoluteGravity(0, 0) + 1292654489).intern())) {
                        return AdContract.AdvertisementPresenter.class;
                    }
                    return null;
                }
            default:
                return null;
        }
        // Reached only from the two cases that break out of the switch after a confirmed name
        // match.
        return VungleActivity.class;
    }

    @Override
    public final Map createFactories() {
        // A new map is built on each call; if two decoded keys were equal, the later put would
        // replace the earlier callback.
        Map map = new HashMap<>();

        // Expects list[0] to be a Repository and list[1] the placement id; wrong types throw
        // ClassCastException and a shorter list throws IndexOutOfBoundsException.
        map.put(decodeString(null, 127 - ((ViewConfiguration.getWindowTouchSlop() >> 8) - 0), null, "").intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback listener) {
                return findPlacement((Repository) list.get(0), ((String) list.get(1)));
            }
        });
        // Expects a Placement at list[0]; the boolean result is autoboxed to Boolean.
        map.put(decodeXorString((char) ((((13557 - (TextUtils.indexOf("", "", 0, 0)) + (0)) + 0) + 0)), "", "", "", (KeyEvent.getMaxKeyCode() >> 16)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback listener) {
                return isPlacementIncentivized((Placement) list.get(0));
            }
        });
        // Expects an Advertisement at list[0] and returns its market id.
        map.put(decodeXorString((char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 29452), "", "", "", ((((-1317970549 - (ViewConfiguration.getDoubleTapTimeout() >> 16)) - 0) - 0) + 0)).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback listener) {
                return getMarketIdOf((Advertisement) list.get(0));
            }
        });
        // Expects an Advertisement at list[0] and returns its campaign string.
        map.put(decodeXorString((char) (0 + 0 + 0 + (TextUtils.getOffsetBefore("", 0))), "", "", "", ((1427634225) - (((0) - (0))) - View.MeasureSpec.getSize(0) + (0))).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback listener) {
                return getCampaign((Advertisement) list.get(0));
            }
        });
        // Expects an Advertisement at list[0] and returns its downloadable URL map.
        map.put(decodeString(null, (ViewConfiguration.getTouchSlop() >> 8) + 127, null, "").intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object call(List list, ListEventCallback listener) {
                return getUrlMap((Advertisement) list.get(0));
            }
        });
        int i = indexB + 13;
        indexA = i % 128;
        if (i % 2 != 0) {
            int trap = 50 / 0;
        }
        return map;
    }

    @Override
    public final String getClassName() {
        int i = indexA + 73;
        indexB = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        // Lazy lookup: the scan runs until it finds a name, and setName hands the result to the
        // base class, including null when nothing matched.
        if (cachedName == null) {
            setName(cachedName = findClassName());
            indexA = (indexB + 71) % 128;
        }
        return cachedName;
    }

    @Override
    public final String getSuffix() {
        int i = indexB + 87;
        indexA = i % 128;
        String className;
        if (i % 2 != 0) {
            className = this.getClassName();
            int trap = 42 / 0;
            if (className != null) {
                return className.split(decodeString(null, 127 - ((KeyEvent.getMaxKeyCode() >> 16) - 0), null, "").intern())[1];
            }
        } else {
            className = this.getClassName();
            if (className != null) {
                // Returns the segment after the first separator match; a name with no separator
                // splits into one element, so index 1 throws ArrayIndexOutOfBoundsException.
                return className.split(decodeString(null, 127 - (((KeyEvent.getMaxKeyCode() >> 16) - 0) | (0)), null, "").intern())[1];
            }
        }
        int next = indexB + 17;
        indexA = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        // No class name was found, so there is no suffix.
        return null;
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked exception leaves without a throws
        // clause; the RuntimeException return type lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }
}
