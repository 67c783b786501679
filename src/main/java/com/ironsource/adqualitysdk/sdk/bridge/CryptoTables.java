package com.ironsource.adqualitysdk.sdk.bridge;

// The S-boxes of the string cipher. The first commit ships them stripped, like the key tables: no entries,
// so a decode that reaches a lookup fails there.
public final class CryptoTables {
    public static final CryptoTables instance = new CryptoTables();
    public final int[][] sBoxes = {{}, {}, {}, {}};
}
