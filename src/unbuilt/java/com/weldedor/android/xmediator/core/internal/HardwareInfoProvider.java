/*
 * Collects device hardware details from android.os.Build and from the display metrics of the
 * attached Application into a string-keyed map. The number of fields grows with the privacy
 * level's ordinal. setApplication has to run before collectInfo for real screen values. Before
 * that, or after close, density and sizes fall back to 0 and orientation to portrait. collectInfo
 * builds three groups (brand and model, screen fields from ordinal 2 up, build details from
 * ordinal 3 up) and returns a map built from all three.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

import org.jetbrains.annotations.NotNull;

public final class HardwareInfoProvider implements WebViewInfoSource {
    /**
     * Null until setApplication runs and again after close; every read in collectInfo checks for
     * null first.
     */
    public Resources resources;
    /**
     * Used only when collectInfo is passed UNSET. Both constructors set it to HIGH.
     */
    public final PrivacyLevel privacyLevel;

    /**
     * Starts with level HIGH and no resources.
     */
    public HardwareInfoProvider() {
        PrivacyLevel privacyLevel = PrivacyLevel.HIGH;
        this.privacyLevel = privacyLevel;
    }

    // The argument is ignored; the level is always HIGH.
    public HardwareInfoProvider(int i) {
        PrivacyLevel privacyLevel = PrivacyLevel.HIGH;
        this.privacyLevel = privacyLevel;
    }

    @Override
    public void setApplication(@NotNull Application application) {
        // Only the Resources are kept, not the Application itself.
        resources = application.getResources();
    }

    @Override
    public void close() {
        // After this, collectInfo falls back to 0 for density and sizes and to portrait for
        // orientation.
        resources = null;
    }

    @Override
    @NotNull
    public Map<String, Object> collectInfo(@NotNull PrivacyLevel privacy) {
        // An explicit level always wins; UNSET defers to the instance level, so collectInfo(UNSET)
        // behaves like collectInfo(HIGH).
        PrivacyLevel level = privacy == PrivacyLevel.UNSET ? privacyLevel : privacy;
        ConnectionInfoKey baseKey = ConnectionInfoKey.CONNECTION_TYPE;

        Map<String, Object> baseInfo = kotlin.collections.x0.n(
                TuplesKt.to(KeyNames.lowercase(Locale.US, "HARDWARE_MANUFACTURER", Locale.US), Build.MANUFACTURER),
                TuplesKt.to("HARDWARE_MODEL".toLowerCase(Locale.US), Build.MODEL),
                TuplesKt.to("HARDWARE_BRAND".toLowerCase(Locale.US), Build.BRAND)
        );

        // Each metric reads the field into a fresh local and uses 0 when there are no resources or
        // no display metrics.
        Resources res = resources;
        int densityDpi = res != null && res.getDisplayMetrics() != null ? res.getDisplayMetrics().densityDpi : 0;
        Resources res1 = resources;
        int heightPixels = res1 != null && res1.getDisplayMetrics() != null ? res1.getDisplayMetrics().heightPixels : 0;
        Resources res2 = resources;
        int widthPixels = res2 != null && res2.getDisplayMetrics() != null ? res2.getDisplayMetrics().widthPixels : 0;

        Map<String, Object> densityAndSizeInfo;
        // An ordinal of 2 or more adds density, width, height and orientation; a lower ordinal
        // adds none of these keys.
        if (level.ordinal() >= 2) {
            String key1 = "HARDWARE_DENSITY_DPI";
            String key = key1.toLowerCase(Locale.US);
            Pair<String, Object> pair = TuplesKt.to(key, densityDpi);
            // Width and height are reported as in portrait orientation.
            String key2 = "HARDWARE_PIXELS_WIDTH";
            String key7 = key2.toLowerCase(Locale.US);
            Resources res3 = resources;
            // In portrait, or with no resources, width is widthPixels; otherwise it is
            // heightPixels. A 1080x2400 portrait screen seen in landscape as 2400x1080 still
            // reports width 1080.
            Pair<String, Object> widthPair = TuplesKt.to(key7, res3 == null || res3.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? widthPixels : heightPixels);
            String key3 = "HARDWARE_PIXELS_HEIGHT";
            String key6 = key3.toLowerCase(Locale.US);
            Resources res4 = resources;
            // Mirror of the width rule: in landscape, height takes widthPixels, so the example
            // above reports height 2400.
            Pair<String, Object> heightPair = TuplesKt.to(key6, res4 != null && res4.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT ? widthPixels : heightPixels);
            String key4 = "HARDWARE_ORIENTATION";
            String key5 = key4.toLowerCase(Locale.US);
            Resources res5 = resources;
            // Any orientation other than portrait, including undefined, is reported as landscape,
            // while missing resources report portrait.
            Pair<String, Object> orientationPair = TuplesKt.to(key5, res5 == null || res5.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape");
            densityAndSizeInfo = kotlin.collections.x0.n(
                    pair,
                    widthPair,
                    heightPair,
                    orientationPair
            );
        } else {
            densityAndSizeInfo = kotlin.collections.x0.k();
        }

        Map<String, Object> highPrivacyInfo;
        // An ordinal of 3 or more adds eight Build fields: device, board, type, tags, host,
        // product, display and hardware.
        if (level.ordinal() >= 3) {
            String key1 = "HARDWARE_DEVICE";
            String key = key1.toLowerCase(Locale.US);
            Pair<String, Object> devicePair = TuplesKt.to(key, Build.DEVICE);
            String key2 = "HARDWARE_BOARD";
            String key8 = key2.toLowerCase(Locale.US);
            Pair<String, Object> boardPair = TuplesKt.to(key8, Build.BOARD);
            String key3 = "HARDWARE_TYPE";
            String key7 = key3.toLowerCase(Locale.US);
            Pair<String, Object> typePair = TuplesKt.to(key7, Build.TYPE);
            String key4 = "HARDWARE_TAGS";
            String key6 = key4.toLowerCase(Locale.US);
            Pair<String, Object> tagsPair = TuplesKt.to(key6, Build.TAGS);
            String key5 = "HARDWARE_HOST";
            String key9 = key5.toLowerCase(Locale.US);
            Pair<String, Object> hostPair = TuplesKt.to(key9, Build.HOST);
            String key10 = "HARDWARE_PRODUCT";
            String key11 = key10.toLowerCase(Locale.US);
            Pair<String, Object> productPair = TuplesKt.to(key11, Build.PRODUCT);
            String key12 = "HARDWARE_DISPLAY";
            String key13 = key12.toLowerCase(Locale.US);
            Pair<String, Object> displayPair = TuplesKt.to(key13, Build.DISPLAY);
            String key14 = "HARDWARE_HWD";
            String key15 = key14.toLowerCase(Locale.US);
            highPrivacyInfo = kotlin.collections.x0.n(
                    devicePair,
                    boardPair,
                    typePair,
                    tagsPair,
                    hostPair,
                    productPair,
                    displayPair,
                    TuplesKt.to(key15, Build.HARDWARE)
            );
        } else {
            highPrivacyInfo = kotlin.collections.x0.k();
        }

        // The base group goes in first, then the screen group, then the build group.
        return kotlin.collections.x0.s(kotlin.collections.x0.s(baseInfo, densityAndSizeInfo), highPrivacyInfo);
    }
}
