package com.ixvoza.netperform;

/**
 * Thrown by the NetPerform API and its core when a call cannot go on (bad config, value out of range,
 * SDK not initialized). Unchecked: core helpers throw it without declaring it.
 */
public class NetPerformException extends RuntimeException {

    public NetPerformException(String message) {
        super(message);
    }
}
