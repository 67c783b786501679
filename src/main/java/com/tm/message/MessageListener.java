/*
 * Callbacks for send, receive, retry, completion and error events of a message, keyed by checksum
 * or result.
 */
package com.tm.message;

public interface MessageListener {
    void onSent(long checkSum);

    void onReceived(MessageResult result);

    void onRetry(long checkSum);

    void onComplete(MessageResult result);

    void onError(MessageResult result);
}
