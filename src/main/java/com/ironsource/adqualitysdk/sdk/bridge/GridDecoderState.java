package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class GridDecoderState {
    public static int index;
    public static char first;
    public static char second;
    public static int firstRow;
    public static int secondRow;
    public static int firstCol;
    public static int secondCol;
    public static final Object lock = new Object();
}
