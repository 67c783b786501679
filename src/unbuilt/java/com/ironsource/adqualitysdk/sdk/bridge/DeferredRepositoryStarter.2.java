package com.ironsource.adqualitysdk.sdk.bridge;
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

/**
 * Static bridge to the Pangle ad SDK; every call also advances the shared counter and cursorB
 * fields.
 */
public final class DeferredRepositoryStarter extends BaseAdapter2 {

    /**
     * Each update in this class sets one field to the other plus a constant modulo 128, so from
     * the starting values 0 and 1 both stay in 0..127. For example, counter 100 gives cursorB (100
     * + 55) % 128 = 27. The fields are public and unsynchronized, so concurrent calls interleave
     * their updates.
     */
    public static int counter;
    public static int cursorB = 1;
    public static long decodeKey;
    public static char[] charTable;

    public static String readConfigData(TTAdConfig config) {

        cursorB = (counter + 55) % 128;
        if ((cursorB % 2) == 0) {
            getConfigData(config);
            throw null;
        }

        return getConfigData(config);
    }

    public static String readAppId(TTAdConfig config) {

        counter = (cursorB + 39) % 128;
        String local = getAppId(config);
        cursorB = (counter + 31) % 128;
        return local;
    }

    public static String readRewardName(PAGRewardItem item) {

        int item1 = (cursorB + 85) % 128;
        counter = item1;
        if ((item1 % 2) != 0) {
            readRewardNameOf(item);
            throw null;
        }

        return readRewardNameOf(item);
    }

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

    private static int loadInsertAdImageId() {

        int item = (counter + 111) % 128;
        cursorB = item;
        int tt_insert_ad_img = R.id.tt_insert_ad_img;
        counter = (item + 83) % 128;

        return tt_insert_ad_img;
    }

    public static void bindBannerInteractionListener(PAGBannerAd ad, PAGBannerAdInteractionListener listener) {

        counter = (cursorB + 109) % 128;
        applyBannerInteractionListener(ad, listener);
        counter = (cursorB + 113) % 128;
    }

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

    public static View findBannerView(PAGBannerAd ad) {

        cursorB = (counter + 95) % 128;
        View local = getBannerView(ad);
        counter = (cursorB + 101) % 128;
        return local;
    }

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

    public DeferredRepositoryStarter(String local) {
        super(local);
    }

    /**
     * The get and apply methods make the actual SDK call; the read, find and bind methods above
     * only delegate to them. SDK results are returned unchecked, including null.
     */
    public static String getConfigData(TTAdConfig config) {

        counter = (cursorB + 11) % 128;
        String local = config.getData();
        counter = (cursorB + 17) % 128;

        return local;
    }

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

    public static String readRewardNameOf(PAGRewardItem item) {

        int item1 = (cursorB + 27) % 128;
        counter = item1;
        if ((item1 % 2) != 0) {
            item.getRewardName();
            throw null;
        }

        return item.getRewardName();
    }

    public static int getRewardAmount(PAGRewardItem item) {

        int item1 = (counter + 79) % 128;
        cursorB = item1;
        if ((item1 % 2) == 0) {
            item.getRewardAmount();
            throw null;
        }

        return item.getRewardAmount();
    }

    public static Map getMediaExtraInfo(PangleAd ad) {

        counter = (cursorB + 49) % 128;
        Map local = ad.getMediaExtraInfo();
        cursorB = (counter + 23) % 128;

        return local;
    }

    public static View getBannerView(PAGBannerAd ad) {

        counter = (cursorB + 91) % 128;
        View local = ad.getBannerView();
        cursorB = (counter + 33) % 128;

        return local;
    }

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
        // DecodeState.index is one shared static loop position, so the lock keeps two concurrent
        // decodes from overwriting each other's progress.
        synchronized (DecodeState.lock) {

            // Reset on every call so each slice starts from its first char, whatever a previous
            // call left behind.
            DecodeState.index = 0;
            char[] chars = new char[length];

            // Reads charTable[start] through charTable[start + length - 1]; that range must lie
            // inside the table, and a length of 0 yields an empty string.
            while (DecodeState.index < length) {
                // index * decodeKey is a long, so the XOR runs in 64 bits and the cast keeps only
                // the low 16 bits.
                chars[DecodeState.index] = (char) (charTable[start + DecodeState.index] ^ DecodeState.index * decodeKey ^ offset);
                ++DecodeState.index;
            }

            return new String(chars);
        }
    }
}
