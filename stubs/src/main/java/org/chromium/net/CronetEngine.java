// Stand-in for the Cronet API (org.chromium.net, not served by the registry): called members only; there is no
// network stack behind it, so every request fails with a CronetException on the request's executor, the way
// its callers handle a failed transfer.
package org.chromium.net;

import android.content.Context;

import java.util.concurrent.Executor;

public class CronetEngine {
    private CronetEngine() {
    }

    public void shutdown() {
    }

    public UrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
        return new UrlRequest.Builder(url, callback, executor);
    }

    public static class Builder {
        public static final int HTTP_CACHE_DISABLED = 0;

        public Builder(Context context) {
        }

        public Builder enableHttpCache(int cacheMode, long maxSize) {
            return this;
        }

        public CronetEngine build() {
            return new CronetEngine();
        }
    }
}
