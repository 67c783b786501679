package com.ironsource.adqualitysdk.sdk.bridge;

import java.nio.ByteBuffer;

public final class DeferredRepositoryStarter extends BaseAdapter2 {

    public static char[] charTable;
    public static long decodeKey;
    public static int counter;
    public static int cursorB;

    static {
        try {
            counter = 0;
            cursorB = 1;
            String encodedChars = "";
            char[] charArray = new char[5671];

            ByteBuffer.wrap(encodedChars.getBytes("ISO-8859-1")).asCharBuffer().get(charArray, 0, 5671);

            charTable = charArray;
            decodeKey = -7446498602172675072L;

        } catch (Throwable throwable) {
            throw rethrow$(throwable);
        }
    }
}
