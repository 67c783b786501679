/*
 * decodeChars rebuilds a String from a slice of the static table. params gives the start, length,
 * shift and rotation. Up to four stages run in a fixed order: a running-difference decode driven
 * by the bytes of str, a left rotation, an optional reversal, and subtraction of the shift. The
 * shared loop counter is SharedState2.count, so the whole decode holds SharedState2.lock.
 * getScheme and getAuthority produce their values through it, createDelegate wraps getScheme's
 * result in a new adapter, and getAdsClass returns the imported ads class object.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import jp.maio.sdk.android.MaioAds;

public final class StringTable extends BaseInfo
{
    public static int counter;
    public static int step = 1;
    public static char[] table = {};

    // params: start in the table, length, shift to subtract, rotation
    public static String decodeChars(final String str, final int[] params, final boolean reverse) {
        try {
            final byte[] bytes = str != null ? str.getBytes("") : null;
            String result;
            synchronized (SharedState2.lock) {
                // params needs at least four entries, and start plus length must lie within table,
                // or arraycopy throws.
                final int start = params[0];
                final int length = params[1];
                final int shift = params[2];
                final int rotation = params[3];
                final char[] encodedChars = StringTable.table;
                char[] chars = new char[length];
                System.arraycopy(encodedChars, start, chars, 0, length);
                if (bytes != null) {
                    final char[] decrypted = new char[length];
                    SharedState2.count = 0;
                    char previous = '\0';
                    while (true) {
                        int i = SharedState2.count;
                        if (i >= length) {
                            break;
                        }
                        // Each char becomes twice the stored value, plus one where the matching
                        // byte is 1, minus the previous output char. For example, stored 5 and 7
                        // with bytes 1 and 0 give 11, then 14 minus 11, which is 3. bytes must be
                        // at least length long.
                        if (bytes[i] == 1) {
                            decrypted[i] = (char)((chars[i] << 1) + 1 - previous);
                        }
                        else {
                            decrypted[i] = (char)((chars[i] << 1) - previous);
                        }
                        previous = decrypted[i];
                        i++;
                        SharedState2.count = i;
                    }
                    chars = decrypted;
                }
                // Rotates left by rotation, which must not exceed length; for example, with length
                // 5 and rotation 2, abcde becomes cdeab.
                if (rotation > 0) {
                    final char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    final int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
                // Reversal runs after the rotation, so the two stages combine in that fixed order.
                if (reverse) {
                    final char[] reversed = new char[length];
                    SharedState2.count = 0;
                    while (true) {
                        int i = SharedState2.count;
                        if (i >= length) {
                            break;
                        }
                        reversed[i] = chars[length - i - 1];
                        i++;
                        SharedState2.count = i;
                    }
                    chars = reversed;
                }
                // The shift is taken last, after rotation and reversal, so it lowers every char of
                // the final order; for example, shift 3 turns d into a.
                if (shift > 0) {
                    SharedState2.count = 0;
                    while (true) {
                        int i = SharedState2.count;
                        if (i >= length) {
                            break;
                        }
                        chars[i] -= params[2];
                        i++;
                        SharedState2.count = i;
                    }
                }
                result = new String(chars);
            }
            return result;
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public final String getScheme() {
        final int n = StringTable.step + 71;
        counter = n % 128;
        final String s = (n % 2 != 0 ? decodeChars("", new int[] {}, false)
                : decodeChars("", new int[] {}, false)).intern();
        final int n2 = counter + 41;
        StringTable.step = n2 % 128;
        if (n2 % 2 == 0) {
            throw null;
        }
        return s;
    }

    @Override
    public final BaseAdapter2 createDelegate() {
        final MaioAdapter adapter = new MaioAdapter(this.getScheme());
        final int n = counter + 1;
        StringTable.step = n % 128;
        if (n % 2 == 0) {
            throw null;
        }
        return adapter;
    }

    @Override
    public final String getAuthority() {
        counter = (StringTable.step + 85) % 128;
        final String s = decodeChars("", new int[] {}, true).intern();
        final int n = StringTable.step + 13;
        counter = n % 128;
        if (n % 2 != 0) {
            throw null;
        }
        return s;
    }

    @Override
    public final Class getAdsClass() {
        final int n = counter + 41;
        int next = n % 128;
        StringTable.step = next;
        if (n % 2 == 0) {
            final Class<MaioAds> adsClass = MaioAds.class;
            throw null;
        }
        final Class<MaioAds> adsClass = MaioAds.class;
        next += 35;
        counter = next % 128;
        return adsClass;
    }
}
