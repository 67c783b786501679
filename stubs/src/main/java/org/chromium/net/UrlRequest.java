// Stand-in for the Cronet API (org.chromium.net, not served by the registry): called members only; there is no
// network stack behind it, so every request fails with a CronetException on the request's executor, the way
// its callers handle a failed transfer.
package org.chromium.net;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public class UrlRequest {
    private final String url;
    private final Callback callback;
    private final Executor executor;
    private boolean done;

    private UrlRequest(String url, Callback callback, Executor executor) {
        this.url = url;
        this.callback = callback;
        this.executor = executor;
    }

    /** Fails the request: there is no network stack. */
    public void start() {
        // Unlike Cronet, no connection is made: only onFailed, with null response info, is posted
        // to the executor, at most once with cancel() through finish().
        executor.execute(() -> {
            if (finish()) callback.onFailed(this, null, new CronetException("Cronet is not available: " + url, null));
        });
    }

    public void read(ByteBuffer buffer) {
        throw new IllegalStateException("No response to read");
    }

    public void followRedirect() {
        throw new IllegalStateException("No redirect to follow");
    }

    public void cancel() {
        executor.execute(() -> {
            if (finish()) callback.onCanceled(this, null);
        });
    }

    private synchronized boolean finish() {
        if (done) return false;
        done = true;
        return true;
    }

    public interface Callback {
        void onRedirectReceived(UrlRequest request, UrlResponseInfo info, String newLocationUrl) throws Exception;

        void onResponseStarted(UrlRequest request, UrlResponseInfo info) throws Exception;

        void onReadCompleted(UrlRequest request, UrlResponseInfo info, ByteBuffer byteBuffer) throws Exception;

        void onSucceeded(UrlRequest request, UrlResponseInfo info);

        void onFailed(UrlRequest request, UrlResponseInfo info, CronetException error);

        default void onCanceled(UrlRequest request, UrlResponseInfo info) {
        }
    }

    public static class Builder {
        public static final int REQUEST_PRIORITY_HIGHEST = 4;

        private final String url;
        private final Callback callback;
        private final Executor executor;

        Builder(String url, Callback callback, Executor executor) {
            this.url = url;
            this.callback = callback;
            this.executor = executor;
        }

        /**
         * Ignores its argument, as do the setters below, where Cronet records the priority,
         * method, headers or upload body.
         */
        public Builder setPriority(int priority) {
            return this;
        }

        public Builder setHttpMethod(String method) {
            return this;
        }

        public Builder addHeader(String header, String value) {
            return this;
        }

        public Builder setUploadDataProvider(UploadDataProvider provider, Executor executor) {
            return this;
        }

        public UrlRequest build() {
            return new UrlRequest(url, callback, executor);
        }
    }
}
