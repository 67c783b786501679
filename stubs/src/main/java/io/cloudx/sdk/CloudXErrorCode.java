// Stand-in for the public face of the bundled CloudX ads SDK that the first commit lacks (ad views, listeners, errors): called members only; ad-view loads answer no fill.
package io.cloudx.sdk;

public enum CloudXErrorCode {
    NO_FILL, NETWORK_ERROR, NOT_INITIALIZED, TIMEOUT, INTERNAL_ERROR,
    // the codes the bundled SDK's internals use
    NETWORK_TIMEOUT, NETWORK_CLIENT_ERROR, NETWORK_SERVER_ERROR, NETWORK_TOO_MANY_REQUESTS,
    INVALID_APP_KEY, INVALID_AD_UNIT, SDK_DISABLED,
    ADAPTER_AD_EXPIRED, ADAPTER_AD_NOT_READY, ADAPTER_BAD_REQUEST, ADAPTER_BID_TOKEN_TIMEOUT, ADAPTER_DISPLAY_FAILED,
    ADAPTER_INITIALIZATION_ERROR, ADAPTER_INTERNAL_ERROR, ADAPTER_INVALID_CONFIGURATION, ADAPTER_INVALID_SERVER_EXTRAS,
    ADAPTER_MISSING_NATIVE_AD_ASSETS, ADAPTER_NOT_INITIALIZED, ADAPTER_NO_CONNECTION, ADAPTER_NO_FILL, ADAPTER_SERVER_ERROR;

    /** The number telemetry reports for this code. */
    public int getCode() { return ordinal(); }
}
