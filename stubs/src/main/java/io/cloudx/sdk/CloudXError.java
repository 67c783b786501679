// Stand-in for the public API of the bundled CloudX ads SDK (its engine does not compile: ~120 internal classes are missing): called members only; initialises and answers every load with no fill.
package io.cloudx.sdk;

public class CloudXError {
    private final CloudXErrorCode code;
    private final String message;
    public CloudXError(CloudXErrorCode code, String message) { this.code = code; this.message = message; }
    public CloudXErrorCode getCode() { return code; }
    public String getMessage() { return message; }
    static CloudXError noFill() { return new CloudXError(CloudXErrorCode.NO_FILL, "No fill"); }
}
