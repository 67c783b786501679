/*
 * Builds a class description from one JSON object: a normalized name, a type string, an enabled
 * flag, a list of strings, a list of item objects, and two maps of field and method descriptors.
 * Every JSON key is produced by decodeText just before the lookup, and JsonUtils turns arrays and
 * objects into lists and maps through the getter objects passed in here. The method descriptors
 * are chained, each one receiving the descriptor built just before it, and toString joins them in
 * ascending order value. stateCounter and pendingState are static, so all instances rewrite the
 * same pair modulo 128.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Process;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// 클래스 정보를 담는 객체이다.
public final class ClassInfo {
    public static int stateCounter = 0;
    public static int pendingState = 1;
    /**
     * A 64-bit key handed to CharCipher.prepare and multiplied by the running offset for each
     * character in decodeText.
     */
    public static long cipherKey = -6175105868994326081L;
    // 클래스 이름이다.
    public String name;

    /**
     * A normalized string read with optString, so a missing key gives whatever
     * ItemParser.normalize returns for an empty string.
     */
    public String type;

    // 클래스의 활성화 현황
    public boolean enabled;

    /**
     * Strings from a JSON array, each normalized by ItemStringGetter; ensureList makes it an empty
     * list rather than null when the array is absent.
     */
    public List values;

    /**
     * Objects built from the JSON array entries by ItemInfoGetter; it is an empty list when the
     * array is absent.
     */
    public List items;

    /**
     * FieldDescriptor values keyed by the keys of a nested JSON object and built by FieldGetter;
     * it is an empty map when that object is absent.
     */
    public Map extras;

    // 메소드 이름별 MethodDescriptor 맵이다.
    public Map methods;

    /**
     * packagesJSON is dereferenced at once and must not be null. packageName is only passed on to
     * each MethodDescriptor. The name is assigned before the methods map is built because the
     * anonymous getter below reads it through nameOf.
     */
    public ClassInfo(String packageName, String className, JSONObject packagesJSON) {
        this.name = ItemParser.normalize(className);
        // PointF.length(0, 0) is 0, so the comparison yields 0 and decodeText receives 1.
        float length = PointF.length(0.0f, 0.0f);
        this.type = ItemParser.normalize(packagesJSON.optString(decodeText("", 1 + (length > 0.0f ? 1 : (length == 0.0f ? 0 : -1))).intern()));
        // lastIndexOf over the empty range 0 to 0 returns -1, so the argument is 0 - (-1) = 1. A
        // missing key reads as false.
        this.enabled = packagesJSON.optBoolean(decodeText("", 0 - TextUtils.lastIndexOf("", '0', 0, 0)).intern());
        this.values = ensureList(JsonUtils.collectValues(packagesJSON.optJSONArray(decodeText("", 1 - (Process.myTid() >> 22)).intern()), new ItemStringGetter()));
        this.items = ensureList(JsonUtils.collectValues(packagesJSON.optJSONArray(decodeText("", 1 - (ViewConfiguration.getTouchSlop() >> 8)).intern()), new ItemInfoGetter()));
        // Color.rgb(0, 0, 0) is -16777216, so the argument works out to 1.
        this.extras = ensureMap(JsonUtils.toMap(packagesJSON.optJSONObject(decodeText("", Color.rgb(0, 0, 0) + 16777217).intern()), new FieldGetter()));
        // This one-element array lets the anonymous getter keep the last descriptor it built
        // between calls. The first descriptor gets null, and the chain order follows the order in
        // which JsonUtils.toMap visits the keys.
        final MethodDescriptor[] lastMethod = new MethodDescriptor[1];
        this.methods = ensureMap(JsonUtils.toMap(packagesJSON.optJSONObject(decodeText("", 1 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern()), new JsonUtils.ObjectValueGetter() {
            @Override
            public final Object getValue(JSONObject jSONObject, String str) {
                // Each method descriptor gets the package name, this class's name, its JSON key,
                // the nested object under that key, and the descriptor built before it.
                MethodDescriptor methodInfo = new MethodDescriptor(packageName, ClassInfo.nameOf(ClassInfo.this), str, jSONObject.optJSONObject(str), lastMethod[0]);
                lastMethod[0] = methodInfo;
                return methodInfo;
            }
        }));
    }

    // 익명 클래스에서 이름을 읽기 위한 접근자이다.
    public static String nameOf(ClassInfo classInfo) {
        // This static accessor lets the anonymous getter read the name; it also moves the shared
        // counters forward.
        int i = pendingState + 105;
        int stateCounter1 = i % 128;
        stateCounter = stateCounter1;
        int parity = i % 2;
        String str = classInfo.name;
        if (parity != 0) {
            throw null;
        }
        stateCounter1 += 59;
        pendingState = stateCounter1 % 128;
        return str;
    }

    // 암호화된 문자열을 복호화한다.
    public static String decodeText(String str, int i) {
        // CharCipher.prepare builds a working array from the key, the input and i. Each character
        // from index 4 on is XORed with one of the first four (position % 4) and with (position -
        // 4) * cipherKey, then cut to a char. For example, position 6 mixes in decoded[2] and 2 *
        // cipherKey. The first four characters are left out of the result.
        char[] chars = str != null ? str.toCharArray() : null;
        synchronized (CharCipher.lock) {
            char[] decoded = CharCipher.prepare(cipherKey, chars, i);
            CharCipher.index = 4;
            while (true) {
                int index = CharCipher.index;
                if (index >= decoded.length) {
                    return new String(decoded, 4, decoded.length - 4);
                }
                index -= 4;
                CharCipher.offset = index;
                int position = CharCipher.index;
                decoded[position] = (char) (int) (decoded[position] ^ decoded[position % 4] ^ CharCipher.offset * cipherKey);
                CharCipher.index++;
            }
        }
    }

    /**
     * Returns the given map unchanged, or a new empty HashMap when it is null, so the fields can
     * be iterated without null checks.
     */
    public static Map ensureMap(Map adObject) {
        int i = pendingState + 45;
        stateCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        if (!(adObject == null)) {
            return adObject;
        }
        adObject = new HashMap();
        pendingState = ((stateCounter + 21) % 128);
        return adObject;
    }

    /**
     * Returns the given list unchanged, or a new empty ArrayList when it is null.
     */
    public static List ensureList(List list) {
        if (!(list == null)) {
            int i = pendingState + 87;
            stateCounter = i % 128;
            if (i % 2 != 0) {
                throw null;
            }
            return list;
        }
        list = new ArrayList();
        int i = pendingState + 1;
        stateCounter = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return list;
    }

    /**
     * The stored list itself is returned, so callers share it with this object.
     */
    public final List getItems() {
        int stateCounter1 = (pendingState + 71) % 128;
        stateCounter = stateCounter1;
        List obj = this.items;
        pendingState = (stateCounter1 + 61) % 128;
        return obj;
    }

    public final Map getExtras() {
        int stateCounter1 = stateCounter + 43;
        pendingState = stateCounter1 % 128;
        if (stateCounter1 % 2 == 0) {
            throw null;
        }
        return this.extras;
    }

    public final Map getMethods() {
        int stateCounter1 = (pendingState + 47) % 128;
        stateCounter = stateCounter1;
        Map obj = this.methods;
        int stateCounter2 = stateCounter1 + 1;
        pendingState = stateCounter2 % 128;
        if (stateCounter2 % 2 == 0) {
            throw null;
        }
        return obj;
    }

    public final String getType() {
        int pendingState1 = pendingState;
        int stateCounter1 = pendingState1 + 79;
        stateCounter = stateCounter1 % 128;
        if (stateCounter1 % 2 != 0) {
            throw null;
        }
        String obj = this.type;
        stateCounter = ((pendingState1 + 73) % 128);
        return obj;
    }

    public final String getName() {
        String str;
        int stateCounter1 = (pendingState + 103) % 128;
        stateCounter = stateCounter1;
        if (stateCounter1 % 2 != 0) {
            str = this.name;
            int i = 31 / 0;
        } else {
            str = this.name;
        }
        pendingState = ((stateCounter1 + 51) % 128);
        return str;
    }

    public final boolean isEnabled() {
        int stateCounter1 = stateCounter;
        boolean z = this.enabled;
        int stateCounter2 = stateCounter1 + 21;
        pendingState = stateCounter2 % 128;
        if (stateCounter2 % 2 == 0) {
            throw null;
        }
        return z;
    }

    public final List getValues() {
        int stateCounter1 = stateCounter;
        List obj = this.values;
        int stateCounter2 = stateCounter1 + 17;
        pendingState = stateCounter2 % 128;
        if (stateCounter2 % 2 == 0) {
            throw null;
        }
        return obj;
    }

    @Override
    public final String toString() {
        // The method descriptors are copied into a new list and sorted by ascending getOrder
        // through ItemOrderComparator. Each one's text is appended, followed by a decoded
        // separator.
        List arrayList = new ArrayList(this.methods.values());
        Collections.sort(arrayList, new ItemOrderComparator());
        StringBuilder stringBuilder = new StringBuilder();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            int i;
            // Both branches pass 1 to decodeText. PointF.length(2, 2) is about 2.83, which is
            // greater than 1 and gives 1, while length(0, 0) is 0 and gives 1 - 0 = 1.
            int stateCounter1 = (stateCounter + 15) % 128;
            pendingState = stateCounter1;
            if (stateCounter1 % 2 == 0) {
                stringBuilder.append(((MethodDescriptor) it.next()).toString());
                float length = PointF.length(2.0f, 2.0f);
                i = length > 1.0f ? 1 : (length == 1.0f ? 0 : -1);
            } else {
                stringBuilder.append(((MethodDescriptor) it.next()).toString());
                float length = PointF.length(0.0f, 0.0f);
                i = 1 - (length > 0.0f ? 1 : (length == 0.0f ? 0 : -1));
            }
            stringBuilder.append(decodeText("", i).intern());
        }
        String stringBuilder2 = stringBuilder.toString();
        stateCounter = ((pendingState + 125) % 128);
        return stringBuilder2;
    }
}
