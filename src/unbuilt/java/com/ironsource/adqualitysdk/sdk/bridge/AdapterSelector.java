/*
 * Describes one ad network integration tied to the MobileAds class. Its name and class-name
 * strings are rebuilt at call time by decode from the static key tables. createAdapter first calls
 * isClassAvailable, then returns a NetworkAdapter2.CachedNetworkAdapter when that reports true and
 * a plain NetworkAdapter2 otherwise, both labelled with getSdkName. decode keeps its cursor,
 * previous character and counter in DecryptState and holds DecryptState.lock for the whole
 * rebuild, so concurrent callers cannot interleave.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.google.android.gms.ads.MobileAds;

/**
 * Adapter 를 선택하는 클래스이다.
 */
public final class AdapterSelector extends BaseInfo {
    /**
     * keyOffset, keyBase and keySalt are fixed inputs to decode: keyOffset is added to every table
     * position, keyBase to the length, and keySalt to the first character.
     */
    public static int keyOffset = 1422469732;
    public static int keyBase = 117;
    public static int keySalt = 1050617429;
    /**
     * decode reads shortKeyTable only while byteKeyTable is null; byteKeyTable starts as a
     * non-null empty array, so the byte branch is taken unless that field is reassigned.
     */
    public static short[] shortKeyTable;
    public static int stateLast;
    public static int stateIndex = 1;
    public static byte[] byteKeyTable = {};

    /**
     * 디코딩된 이름의 클래스를 로드할 수 있는지 확인한다. 클래스가 없으면 false 를 리턴.
     *
     * @return 클래스 확인 결과
     */
    public static boolean isClassAvailable() {
        int next = stateIndex + 27;
        stateLast = next % 128;
        int parity = next % 2;
        try {
            if (parity != 0) {
                ProdeBuildCheck.isNotProdeBuild();
                throw null;
            }
            // When isNotProdeBuild returns true, the class lookup is skipped and the method
            // reports true. Only otherwise is the decoded name passed to Class.forName, so false
            // means that check returned false and loading threw.
            if (!ProdeBuildCheck.isNotProdeBuild()) {
                // Each decode argument here is computed from platform calls and constants, and
                // decode's output depends on every one, so changing any of them changes the class
                // name that is looked up.
                short shift = (short) ((ViewConfiguration.getDoubleTapTimeout() >> 16) - 104);
                int first = -1050617330 - (ViewConfiguration.getPressedStateDuration() >> 16);
                int lengthOffset = -118 - Color.argb(0, 0, 0, 0);
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                Class.forName(decode(shift, first, lengthOffset,
                        (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) - 1422469697,
                        (byte) (ExpandableListView.getPackedPositionChild(0L) + 1)).intern());
                return true;
            }
        } catch (Throwable e) {
            return false;
        }
        int after = stateIndex + 73;
        stateLast = after % 128;
        if (after % 2 != 0) {
            int trap = 30 / 0;
        }
        return true;
    }

    // 키 테이블을 거꾸로 읽으며 이전 문자에 더해 문자열을 복원한다.
    public static String decode(short shift, int first, int lengthOffset, int index, byte mask) {
        String result;
        // The DecryptState fields serve as the loop's cursor, key and previous character, so the
        // whole rebuild runs under DecryptState.lock.
        synchronized (DecryptState.lock) {
            StringBuilder builder = new StringBuilder();
            int base = keyBase;
            // The output length is lengthOffset + keyBase; a sum of -1 is a sentinel meaning the
            // length is stored in the key table instead.
            int length = lengthOffset + base;
            int fromTable;
            if (length == -1) {
                fromTable = 1;
            } else {
                fromTable = 0;
            }
            if (fromTable != 0) {
                byte[] bytes = byteKeyTable;
                if (bytes != null) {
                    // The stored length is table[keyOffset + index] + keyBase, narrowed to byte
                    // (or short), so it wraps: a stored 20 with base 117 gives 137, which as a
                    // byte is -119 and yields an empty result.
                    length = (byte) (bytes[keyOffset + index] + base);
                } else {
                    length = (short) (shortKeyTable[keyOffset + index] + base);
                }
            }
            // A length of zero or less appends nothing, so the method returns an empty string.
            if (length > 0) {
                // Reading starts at the highest position of this string's run and walks down,
                // consuming length - 1 entries, one per character after the first. fromTable
                // shifts the run up by one so the stored length entry is skipped.
                DecryptState.index = index + length - 2 + keyOffset + fromTable;
                DecryptState.key = mask;
                // The first character uses no table entry: it is first + keySalt, cast to char.
                builder.append(DecryptState.current = (char) (first + keySalt));
                DecryptState.previous = DecryptState.current;
                DecryptState.count = 1;
                while (DecryptState.count < length) {
                    byte[] bytes = byteKeyTable;
                    if (bytes != null) {
                        byte value = bytes[DecryptState.index--];
                        // Each later character is the previous character plus ((entry + shift)
                        // narrowed, XOR mask). For example, previous 'a' (97), entry 5, shift 1
                        // and mask 2 give 97 + (6 ^ 2) = 101, 'e'.
                        DecryptState.current = (char) (DecryptState.previous + ((byte) (value + shift) ^ DecryptState.key));
                    } else {
                        short value = shortKeyTable[DecryptState.index--];
                        DecryptState.current = (char) (DecryptState.previous + ((short) (value + shift) ^ DecryptState.key));
                    }
                    builder.append(DecryptState.current);
                    DecryptState.previous = DecryptState.current;
                    DecryptState.count++;
                }
            }
            result = builder.toString();
        }
        return result;
    }

    @Override
    public final String getSdkName() {
        stateLast = (stateIndex + 107) % 128;
        // The name is rebuilt by decode on every call; intern makes equal results share one String
        // instance.
        String name = decode((short) (TextUtils.indexOf("", '0') + 113), -1050617333 - TextUtils.lastIndexOf("", '0', 0, 0),
                -118 - View.resolveSize(0, 0), (ViewConfiguration.getDoubleTapTimeout() >> 16) - 1422469658,
                (byte) Color.alpha(0)).intern();
        stateIndex = (stateLast + 43) % 128;
        return name;
    }

    @Override
    public final Class getSdkClass() {
        stateLast = ((stateIndex = (stateLast + 49) % 128) + 115) % 128;
        // Returns the MobileAds class literal directly, so calling this needs that class present
        // at run time.
        return MobileAds.class;
    }

    @Override
    public final BaseAdapter2 createAdapter() {
        if (isClassAvailable()) {
            // Both adapter kinds carry the name from getSdkName, which reruns decode, so each
            // createAdapter call rebuilds the name.
            NetworkAdapter2.CachedNetworkAdapter cached = new NetworkAdapter2.CachedNetworkAdapter(getSdkName());
            int next = stateLast + 117;
            stateIndex = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return cached;
        }
        NetworkAdapter2 adapter = new NetworkAdapter2(getSdkName());
        int next = stateLast + 39;
        stateIndex = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return adapter;
    }

    @Override
    public final String getClassName() {
        stateLast = (stateIndex + 41) % 128;
        short shift = (short) (-68 - AndroidCharacter.getMirror('0'));
        int first = TextUtils.lastIndexOf("", '0') - 1050617329;
        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        // The class name is rebuilt like the SDK name, from its own decode arguments drawn from
        // platform calls, and is then interned.
        String name = decode(shift, first, (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) - 117,
                (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1422469733,
                (byte) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)).intern();
        int next = stateLast + 15;
        stateIndex = next % 128;
        if (next % 2 == 0) {
            int trap = 59 / 0;
        }

        return name;
    }
}
