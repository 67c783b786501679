package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class RemoteConfig2 {
    public DeviceSection deviceSection;
    public ExecutionContext sessionSection;
    public Map entries;
    public ExecutionContext fallbackSection;
    public String firstValue;
    public String secondValue;
    public String thirdValue;
    public String fourthValue;
    public String fifthValue;
    public JSONObject json;
    public String matchedValue;

    public RemoteConfig2(String str, ExecutionContext executionContext) {
        try {
            JSONObject object = this.json = new JSONObject(str);
            this.fallbackSection = executionContext;
            this.firstValue = object.optString(decodePairs(Color.red(0) + 4, "",
                    (byte) (TextUtils.getOffsetAfter("", 0) + 66)).intern());
            this.secondValue = this.json.optString(decodePairs(ExpandableListView.getPackedPositionGroup(0L) + 11,
                    "",
                    (byte) (26 - (ViewConfiguration.getDoubleTapTimeout() >> 16))).intern());
            this.thirdValue = this.json.optString(decodeBytes("", new int[]{}, false).intern());
            this.fourthValue = this.json.optString(decodeBytes("", new int[]{}, false).intern());
            this.fifthValue = this.json.optString(decodePairs(6 - View.combineMeasuredStates(0, 0), "",
                    (byte) (34 - KeyEvent.keyCodeFromString(""))).intern());
            if (this.json.has(decodePairs(12 - TextUtils.getOffsetBefore("", 0),
                    "",
                    (byte) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 85)).intern())) {
                collectAndPut(this.json.optJSONObject(decodePairs(TextUtils.indexOf("", "", 0, 0) + 12,
                        "",
                        (byte) (84 - ImageFormat.getBitsPerPixel(0))).intern()));
            }
        } catch (Throwable th) {
            String value = this.firstValue;
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            LogHelper.logError(value, decodePairs(32 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                    "",
                    (byte) ((ViewConfiguration.getScrollBarSize() >> 8) + 119)).intern(), th);
        }
    }

    public static String firstValueOf(RemoteConfig2 config) {
        int step = nextState + 19;
        state = step % 128;
        int parity = step % 2;
        String value = config.firstValue;
        if (parity == 0) {
            throw null;
        }
        return value;
    }

    public final DeviceSection getDeviceSection() {
        int step = nextState + 101;
        state = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        if (this.deviceSection == null) {
            this.deviceSection = new DeviceSection(this.json.optJSONObject(decodePairs(9 - Color.blue(0), "",
                    (byte) (KeyEvent.getMaxKeyCode() >> 16)).intern()));
            state = (nextState + 35) % 128;
        }
        return this.deviceSection;
    }

    public final ExecutionContext getSessionSection() {
        state = (nextState + 45) % 128;
        if (this.sessionSection == null) {
            this.sessionSection = new ExecutionContext(JsonUtils.toMap(this.json.optJSONObject(decodeBytes("", new int[]{}, true).intern()), new JsonUtils.ObjectValueGetter() {
                public static long mask = -9096617337079228495L;
                public static int getterNextState;
                public static int getterState = 1;

                public static String decodeXor(String str, int seed) {
                    char[] chars = str != null ? str.toCharArray() : null;
                    synchronized (XorCipherState.lock) {
                        XorCipherState.key = seed;
                        char[] out = new char[chars.length];
                        XorCipherState.index = 0;
                        while (true) {
                            int index = XorCipherState.index;
                            if (index >= chars.length) {
                                return new String(out);
                            }
                            out[index] = (char) (chars[index] ^ XorCipherState.key * index ^ mask);
                            XorCipherState.index++;
                        }
                    }
                }

                @Override
                public final Object getValue(JSONObject jSONObject, String str) {
                    int step = getterState + 99;
                    getterNextState = step % 128;
                    int parity = step % 2;
                    Object parsed;
                    try {
                        if (parity != 0) {
                            jSONObject.optString(str);
                            jSONObject.opt(str);
                            throw null;
                        }
                        String value = jSONObject.optString(str);
                        if (jSONObject.opt(str) instanceof String) {
                            value = new StringBuilder()
                                    .append(decodeXor("", KeyEvent.keyCodeFromString("") + 51229).intern()).append(value)
                                    .append(decodeXor("", KeyEvent.getDeadChar(0, 0) + 51229).intern()).toString();
                        }
                        List list = StringSplitter.split(firstValueOf(RemoteConfig2.this), value, value);
                        parsed = new ListParser().parse(list);
                    } catch (Throwable th) {
                        LogHelper.logError(firstValueOf(RemoteConfig2.this),
                                new StringBuilder()
                                .append(decodeXor("",
                                50459 - (ViewConfiguration.getTouchSlop() >> 8)).intern()).append(str)
                                .append(decodeXor("",
                                (ViewConfiguration.getPressedStateDuration() >> 16) + 15053).intern())
                                .append(jSONObject.optString(str)).toString(), th);
                        return null;
                    }
                    getterState = (getterNextState + 47) % 128;
                    return parsed;
                }
            }), this.fallbackSection, true);
            this.sessionSection.setValues(JsonUtils.collectValues(this.json.optJSONArray(decodeBytes("", new int[]{}, false).intern()), new ArrayItemMapper()));
        }
        ExecutionContext section = this.sessionSection;
        nextState = (state + 107) % 128;
        return section;
    }

    public final Map getEntries() {
        nextState = (state + 21) % 128;
        long uptimeMillis = SystemClock.uptimeMillis();
        Map map = buildEntries(decodePairs(10 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                "", (byte) (Color.blue(0) + 118)).intern());
        int step = state + 41;
        nextState = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return map;
    }

    public final String getFourthValue() {
        int step = nextState + 67;
        int next = step % 128;
        state = next;
        if (step % 2 == 0) {
            throw null;
        }
        String value = this.fourthValue;
        next += 61;
        nextState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return value;
    }

    public final void collectAndPut(JSONObject jSONObject) {
        int step = nextState + 67;
        state = step % 128;
        if (step % 2 == 0) {
            jSONObject.keys();
            throw null;
        }
        Iterator<String> keys = jSONObject.keys();
        while (keys.hasNext()) {
            String next = keys.next();
            this.fallbackSection.put(next, jSONObject.opt(next));
        }
        int after = state + 79;
        nextState = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
    }

    public final String getSecondValue() {
        int current = state;
        String value = this.secondValue;
        nextState = (current + 53) % 128;
        return value;
    }

    public final String getFirstValue() {
        int step = state + 21;
        int next = step % 128;
        nextState = next;
        if (step % 2 != 0) {
            throw null;
        }
        String value = this.firstValue;
        next += 81;
        state = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return value;
    }

    public final Map buildEntries(String str) {
        if (this.entries == null) {
            this.entries = JsonUtils.toMap(this.json.optJSONObject(str), new JsonUtils.ObjectValueGetter() {
                @Override
                public final Object getValue(JSONObject jSONObject, String name) {
                    return new EntryValue(firstValueOf(RemoteConfig2.this), name, jSONObject.optJSONObject(name));
                }
            });
            nextState = (state + 17) % 128;
        }
        Map entries = this.entries;
        int step = nextState + 77;
        state = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return entries;
    }

    public final String getThirdValue() {
        int current = state;
        String value = this.thirdValue;
        nextState = (current + 85) % 128;
        return value;
    }

    public final String getFifthValue() {
        int next = nextState;
        int step = next + 37;
        state = step % 128;
        String value;
        if (step % 2 == 0) {
            value = this.fifthValue;
            int fault = 17 / 0;
        } else {
            value = this.fifthValue;
        }
        next += 59;
        state = next % 128;
        return value;
    }

    public final String findMatch(String str) {
        int step = (state + 17) % 128;
        nextState = step;
        if (this.matchedValue == null) {
            step += 17;
            state = step % 128;
            Map stringMap = JsonUtils.toStringMap(this.json.optJSONObject(decodePairs(18 - (ViewConfiguration.getTapTimeout() >> 16),
                    "",
                    (byte) (TextUtils.getCapsMode("", 0, 0) + 68)).intern()));
            if (stringMap != null) {
                List arrayList = new ArrayList<>(stringMap.keySet());
                Collections.sort(arrayList, new StringKeyComparator());
                String match = null;
                for (String key : (List<String>) arrayList) {
                    if (StringComparer.compare(str, key) >= 0) {
                        state = (nextState + 25) % 128;
                        match = (String) stringMap.get(key);
                    }
                }
                this.matchedValue = match;
            }
        }
        String value = this.matchedValue;
        int after = state + 11;
        nextState = after % 128;
        if (after % 2 != 0) {
            int fault = 89 / 0;
        }
        return value;
    }

    // Decodes a string by substituting character pairs through a square table.
    public static String decodePairs(int length, String str, byte shift) {
        char[] chars = str != null ? str.toCharArray() : null;
        String result;
        synchronized (PairCipherState.lock) {
            char[] table = RemoteConfig2.pairTable;
            char size = RemoteConfig2.gridSize;
            char[] out = new char[length];
            if (length % 2 != 0) {
                length--;
                out[length] = (char) (chars[length] - shift);
            }
            if (length > 1) {
                PairCipherState.index = 0;
                while (PairCipherState.index < length) {
                    PairCipherState.first = chars[PairCipherState.index];
                    PairCipherState.second = chars[PairCipherState.index + 1];
                    if (PairCipherState.first == PairCipherState.second) {
                        out[PairCipherState.index] = (char) (PairCipherState.first - shift);
                        out[PairCipherState.index + 1] = (char) (PairCipherState.second - shift);
                    } else {
                        PairCipherState.firstRow = PairCipherState.first / size;
                        PairCipherState.firstColumn = PairCipherState.first % size;
                        PairCipherState.secondRow = PairCipherState.second / size;
                        PairCipherState.secondColumn = PairCipherState.second % size;
                        if (PairCipherState.firstColumn == PairCipherState.secondColumn) {
                            PairCipherState.firstRow = (PairCipherState.firstRow + size - 1) % size;
                            PairCipherState.secondRow = (PairCipherState.secondRow + size - 1) % size;
                            int firstCell = PairCipherState.firstRow * size + PairCipherState.firstColumn;
                            int secondCell = PairCipherState.secondRow * size + PairCipherState.secondColumn;
                            int index = PairCipherState.index;
                            out[index] = table[firstCell];
                            out[index + 1] = table[secondCell];
                        } else if (PairCipherState.firstRow == PairCipherState.secondRow) {
                            PairCipherState.firstColumn = (PairCipherState.firstColumn + size - 1) % size;
                            PairCipherState.secondColumn = (PairCipherState.secondColumn + size - 1) % size;
                            int firstCell = PairCipherState.firstRow * size + PairCipherState.firstColumn;
                            int secondCell = PairCipherState.secondRow * size + PairCipherState.secondColumn;
                            int index = PairCipherState.index;
                            out[index] = table[firstCell];
                            out[index + 1] = table[secondCell];
                        } else {
                            int firstCell = PairCipherState.firstRow * size + PairCipherState.secondColumn;
                            int secondCell = PairCipherState.secondRow * size + PairCipherState.firstColumn;
                            int index = PairCipherState.index;
                            out[index] = table[firstCell];
                            out[index + 1] = table[secondCell];
                        }
                    }
                    PairCipherState.index += 2;
                }
            }
            result = new String(out);
        }
        return result;
    }

    public static String decodeBytes(String str, int[] iArr, boolean reverse) {
        try {
            byte[] bytes = str != null ? str.getBytes("") : null;
            String result;
            synchronized (ByteCipherState.lock) {
                int start = iArr[0];
                int length = iArr[1];
                int shift = iArr[2];
                int rotation = iArr[3];
                char[] table = RemoteConfig2.charKeyTable;
                char[] chars = new char[length];
                System.arraycopy(table, start, chars, 0, length);
                if (bytes != null) {
                    char[] out = new char[length];
                    ByteCipherState.index = 0;
                    char previous = '\0';
                    while (ByteCipherState.index < length) {
                        int index = ByteCipherState.index;
                        if (bytes[index] == 1) {
                            out[index] = (char) ((chars[index] << 1) + 1 - previous);
                        } else {
                            out[index] = (char) ((chars[index] << 1) - previous);
                        }
                        previous = out[index];
                        ByteCipherState.index = index + 1;
                    }
                    chars = out;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
                if (reverse) {
                    char[] out = new char[length];
                    ByteCipherState.index = 0;
                    while (ByteCipherState.index < length) {
                        int index = ByteCipherState.index;
                        out[index] = chars[length - index - 1];
                        ByteCipherState.index = index + 1;
                    }
                    chars = out;
                }
                if (shift > 0) {
                    ByteCipherState.index = 0;
                    while (ByteCipherState.index < length) {
                        int index = ByteCipherState.index;
                        chars[index] -= iArr[2];
                        ByteCipherState.index = index + 1;
                    }
                }
                result = new String(chars);
            }
            return result;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows the original throwable unchanged, checked or not.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static char gridSize = '\u0006';
    // Counters stepped by every accessor.
    public static int nextState;
    public static int state = 1;
    public static char[] pairTable = {};
    public static char[] charKeyTable = {};
}
