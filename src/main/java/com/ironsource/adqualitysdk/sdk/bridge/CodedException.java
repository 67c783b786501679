/*
 * Unchecked exception that carries an integer code, set once at construction, alongside its
 * message and cause.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Runtime exception carrying a numeric error code.
 */
public final class CodedException extends RuntimeException {
    public final int code;

    public final int getCode() {
        return this.code;
    }

    public CodedException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
