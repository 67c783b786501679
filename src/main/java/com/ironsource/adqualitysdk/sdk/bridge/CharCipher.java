package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class CharCipher {
    public static int scrambleIndex;
    public static int scrambleOffset;
    public static final Object lock = new Object();

    // Moves the characters whose key bit matches into the first four slots, the rest after them.
    public static char[] permute(long key, char[] data, int offset) {
        char[] destination = new char[data.length];
        int i = 0;
        int j = 4;
        for(int x = 0; x < data.length; x++) {
            // Matching chars fill slots 0-3 and the rest fill from slot 4; once the tail is full,
            // everything left goes to the front.
            if(((key >>> x) & 0x1) == offset && i < 4 || j >= destination.length) {
                destination[i] = data[x];
                i++;
            } else {
                destination[j] = data[x];
                j++;
            }
        }
        return destination;
    }

}
