/*
 * Describes the ad network integration tied to the GDTAdSdk class. Its name and class-name strings
 * are rebuilt by invoke from the encodedChars table, and its adapter is always a WebAdapter
 * labelled with that name. invoke runs up to four steps in a fixed order on a slice of the table:
 * bit-driven restoration, left rotation, reversal and subtraction. Its loop counter lives in
 * SharedState2, so the whole rebuild holds SharedState2.lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import com.qq.e.comm.managers.GDTAdSdk;

/**
 * 광고 SDK 별로 Adapter 를 리턴하는 클래스이다.
 */
public final class GdtProvider extends BaseInfo {

    public static int stateCounter;
    public static int stateIndex = 1;
    public static char[] encodedChars = {};

    /**
     * Throws the given Throwable unchanged; the unchecked generic cast lets checked exceptions,
     * such as those from getBytes, leave invoke without a throws clause or wrapping.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // 문자 테이블에서 비트 복원, 회전, 역순, 감산 순으로 문자열을 복원한다.
    private static String invoke(String source, int[] params, boolean reverse) {
        try {
            // A null source skips the bit step; otherwise each source byte decides whether one is
            // added at the matching position.
            byte[] bits = source != null ? source.getBytes("") : null;
            String result;
            synchronized (SharedState2.lock) {
                // params must hold at least four entries: table offset, length, amount to subtract
                // and rotation.
                int offset = params[0];
                int length = params[1];
                int subtract = params[2];
                int rotation = params[3];
                char[] table = encodedChars;
                char[] chars = new char[length];
                System.arraycopy(table, offset, chars, 0, length);
                if (bits != null) {
                    char[] decoded = new char[length];
                    SharedState2.count = 0;
                    char previous = '\0';
                    while (true) {
                        int index = SharedState2.count;
                        if (index >= length) {
                            break;
                        }
                        if (bits[index] == 1) {
                            // Each character becomes twice the table value plus the bit, minus the
                            // previously restored character. For example, values 50 then 51 with
                            // bits 0 then 1 give 100, then 102 + 1 - 100 = 3.
                            decoded[index] = (char) ((chars[index] << 1) + 1 - previous);
                        } else {
                            decoded[index] = (char) ((chars[index] << 1) - previous);
                        }
                        previous = decoded[index];
                        index++;
                        SharedState2.count = index;
                    }
                    chars = decoded;
                }
                // Rotation moves the first rotation characters to the end: with length 5 and
                // rotation 2, abcde becomes cdeab. A rotation larger than the length makes
                // arraycopy throw.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int rest = length - rotation;
                    System.arraycopy(copy, 0, chars, rest, rotation);
                    System.arraycopy(copy, rotation, chars, 0, rest);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    SharedState2.count = 0;
                    while (true) {
                        int index = SharedState2.count;
                        if (index >= length) {
                            break;
                        }
                        reversed[index] = chars[length - index - 1];
                        index++;
                        SharedState2.count = index;
                    }
                    chars = reversed;
                }
                // subtract only gates this step; the loop subtracts params[2], which is the same
                // value.
                if (subtract > 0) {
                    SharedState2.count = 0;
                    while (true) {
                        int index = SharedState2.count;
                        if (index >= length) {
                            break;
                        }
                        chars[index] -= params[2];
                        index++;
                        SharedState2.count = index;
                    }
                }
                result = new String(chars);
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final String getSdkName() {
        int next = stateCounter + 33;
        stateIndex = next % 128;
        // Both branches make the same call, so the name always comes from invoke with reversal on,
        // interned.
        return (next % 2 == 0 ? invoke("", new int[]{}, true)
                : invoke("", new int[]{}, true)).intern();
    }

    @Override
    public final Class getSdkClass() {
        int next = stateIndex = (stateCounter + 41) % 128;
        Class<GDTAdSdk> sdkClass = GDTAdSdk.class;
        stateCounter = (next + 57) % 128;
        return sdkClass;
    }

    @Override
    public final BaseAdapter2 createAdapter() {
        // The adapter is built with no availability check, and it always carries the name from
        // getSdkName.
        WebAdapter adapter = new WebAdapter(getSdkName());
        int next = stateCounter + 21;
        stateIndex = next % 128;
        if (next % 2 == 0) {
            throw null;
        }

        return adapter;
    }

    @Override
    public final String getClassName() {
        int next = stateCounter + 79;
        stateIndex = next % 128;
        // The parity of stateCounter + 79 picks the reversal flag, and an even sum reverses:
        // stateCounter 1 (sum 80) reverses, while 2 (sum 81) does not.
        return (next % 2 == 0
                ? invoke("", new int[]{}, true)
                : invoke("", new int[]{}, false)).intern();
    }

}
