/*
 * A BaseKeyProvider subclass. It accepts only non-positive indexes and gets its scheme name from
 * decryptString. That method turns a string into chars through CharCipher.transform with the class
 * xorKey, then unmasks every char from position 4 onward.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;

public final class DecryptingStringProvider extends BaseKeyProvider {
    public static long xorKey = 1450414709939631066L;
    public static int nextState;
    public static int currentState = 1;

    public DecryptingStringProvider(BaseNode base, BaseNode extra) {
        super(base, extra);
    }

    /**
     * After transform, the first four chars serve as a rolling mask. Each later char at position p
     * is XORed with (p-4)*xorKey and with the char at p%4, and the four leading chars are left out
     * of the result. CharCipher.cursor and CharCipher.offset are shared statics, which is why the
     * lock is needed.
     */
    public static String decryptString(String input, int offset) {
        int position;
        String output;
        char[] blocks = input != null ? input.toCharArray() : null;
        synchronized (CharCipher.lock) {
            char[] temp = CharCipher.transform(xorKey, blocks, offset);
            CharCipher.cursor = 4;
            while (CharCipher.cursor < temp.length) {
                CharCipher.offset = CharCipher.cursor - 4;
                position = CharCipher.cursor;
                temp[position] = (char) (((CharCipher.offset * xorKey) ^ temp[position]) ^ temp[CharCipher.cursor % 4]);
                CharCipher.cursor++;
            }
            output = new String(temp, 4, temp.length - 4);
        }
        return output;
    }

    @Override
    public final boolean isValidIndex(int index) {
        if (index <= 0) {
            nextState = (currentState + 87) % 128;
            return true;
        }
        nextState = (currentState + 19) % 128;
        if (nextState % 2 != 0) {
            int i = 9 / 0;
        }
        return false;
    }

    @Override
    public final String getSchemeName() {
        currentState = (nextState + 67) % 128;
        String string = decryptString("", currentState % 2 == 0 ? 1 >>> TextUtils.lastIndexOf("", 'a', 0, 0) : TextUtils.lastIndexOf("", '0', 0, 0) + 1).intern();
        nextState = (currentState + 51) % 128;
        if (nextState % 2 != 0) {
            int i = 7 / 0;
        }
        return string;
    }
}
