/*
 * Holds one static helper that throws an IncompatibleClassChangeError rather than returning it.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class ErrorThrower {
    public static IncompatibleClassChangeError createError() {
        throw new IncompatibleClassChangeError();
    }
}
