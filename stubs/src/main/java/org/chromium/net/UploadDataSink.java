// Stand-in for the Cronet API (org.chromium.net, not served by the registry): called members only; there is no
// network stack behind it, so every request fails with a CronetException on the request's executor, the way
// its callers handle a failed transfer.
package org.chromium.net;

public abstract class UploadDataSink {
    public abstract void onReadSucceeded(boolean finalChunk);

    public abstract void onReadError(Exception exception);

    public abstract void onRewindSucceeded();

    public abstract void onRewindError(Exception exception);
}
