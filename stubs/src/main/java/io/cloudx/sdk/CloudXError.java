// Stand-in for the public face of the bundled CloudX ads SDK that the first commit lacks (ad views, listeners, errors): called members only; ad-view loads answer no fill.
package io.cloudx.sdk;

public class CloudXError {
    private final CloudXErrorCode code;
    private final String message;
    private final Throwable cause;
    public CloudXError(CloudXErrorCode code, String message) { this(code, message, null); }
    public CloudXError(CloudXErrorCode code, String message, Throwable cause) { this.code = code; this.message = message; this.cause = cause; }
    public Throwable getCause() { return cause; }
    /** The code and message, as the SDK's log lines show an error. */
    public String getFormattedMessage() { return code + ": " + message; }
    public CloudXErrorCode getCode() { return code; }
    public String getMessage() { return message; }
    static CloudXError noFill() { return new CloudXError(CloudXErrorCode.NO_FILL, "No fill"); }
}
