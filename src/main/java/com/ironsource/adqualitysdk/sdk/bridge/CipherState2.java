/*
 * Static scratch fields that RequestSpec.Builder.decodePairs overwrites for each character pair.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class CipherState2  {
    public static int pairIndex;
    public static char firstChar;
    public static char secondChar;
    public static int firstRow;
    public static int secondRow;
    public static int firstCol;
    public static int secondCol;
    /**
     * decodePairs holds this monitor while it uses the fields above.
     */
    public static final Object lock = new Object();
}
