// Stand-in for the Cronet API (org.chromium.net, not served by the registry): called members only; there is no
// network stack behind it, so every request fails with a CronetException on the request's executor, the way
// its callers handle a failed transfer.
package org.chromium.net;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class UploadDataProvider implements Closeable {
    public abstract long getLength() throws IOException;

    public abstract void read(UploadDataSink uploadDataSink, ByteBuffer byteBuffer) throws IOException;

    public abstract void rewind(UploadDataSink uploadDataSink) throws IOException;

    @Override
    public void close() throws IOException {
    }
}
