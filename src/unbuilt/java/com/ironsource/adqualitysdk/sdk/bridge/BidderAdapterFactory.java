/*
 * Factory that reports a name, a version and an SDK class, and creates adapters labelled with the
 * reported name. Name and version come from decodeString, which works on the static charTable and
 * xorKey with arguments computed from Android calls on zero or empty inputs. Each public method
 * also moves the static counters branchSeed and branchState forward modulo 128, and the parity of
 * a counter picks which branch a call takes.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.yandex.mobile.ads.common.MobileAds;

public final class BidderAdapterFactory extends BaseInfo {
    public static int branchSeed;
    public static int branchState = 1;
    public static char[] charTable = {};
    public static long xorKey = -3645491753577609624L;

    @Override
    public final String getVersion() {
        int step = branchSeed + 117;
        branchState = step % 128;
        // The parity of branchSeed + 117 picks one of two argument sets for decodeString, and the
        // result is interned so equal strings share one instance.
        String version = (step % 2 == 0
                ? decodeString((char) (15022 << Color.green(1)), TextUtils.indexOf("", "", 1, 1),
                3 % (byte) KeyEvent.getModifierMetaStateMask())
                : decodeString((char) (Color.green(0) + 1265), TextUtils.indexOf("", "", 0, 0),
                37 - (byte) KeyEvent.getModifierMetaStateMask())).intern();
        int next = branchState + 37;
        branchSeed = next % 128;
        if (next % 2 != 0) {
            int trap = 67 / 0;
        }
        return version;
    }

    @Override
    public final String getName() {
        branchState = (branchSeed + 31) % 128;
        String name = decodeString((char) Color.argb(0, 0, 0, 0), Drawable.resolveOpacity(0, 0) + 38,
                6 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern();
        int step = branchSeed + 1;
        branchState = step % 128;
        if (step % 2 == 0) {
            int trap = 35 / 0;
        }
        return name;
    }

    @Override
    public final BaseAdapter2 createAdapter() {
        // The adapter is labelled with the result of getName, so building one runs the same decode
        // and counter updates.
        BaseAdapter2 adapter = new YandexAdBridge(getName());
        branchSeed = (branchState + 61) % 128;
        return adapter;
    }

    @Override
    public final Class<?> getSdkClass() {
        int step = branchState + 31;
        branchSeed = step % 128;
        if (step % 2 != 0) {
            Class<MobileAds> sdkClass = MobileAds.class;
            throw null;
        }
        // Returns the MobileAds class object from the imported ads library.
        return MobileAds.class;
    }

    // Decodes an obfuscated string by XOR-ing table characters with the key.
    private static String decodeString(char ch, int offset, int length) {
        // The shared lock guards XorDecodeState.index, which this loop uses as its counter, so two
        // decodes running at once cannot mix up each other's positions.
        synchronized (XorDecodeState.lock) {
            char[] cArr = new char[length];
            XorDecodeState.index = 0;
            while (true) {
                int index = XorDecodeState.index;
                if (index >= length) {
                    return new String(cArr);
                }
                // Each output char is charTable[offset + index] XOR (index * xorKey) XOR ch, cut
                // to 16 bits; at index 0 the key term is zero, so the first char is just
                // charTable[offset] ^ ch.
                cArr[index] = (char) (int) (charTable[offset + index] ^ index * xorKey ^ ch);
                index++;
                XorDecodeState.index = index;
            }
        }
    }
}
