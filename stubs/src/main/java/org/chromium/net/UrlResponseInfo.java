// Stand-in for the Cronet API (org.chromium.net, not served by the registry): called members only; there is no
// network stack behind it, so every request fails with a CronetException on the request's executor, the way
// its callers handle a failed transfer.
package org.chromium.net;

public abstract class UrlResponseInfo {
    public abstract int getHttpStatusCode();
}
