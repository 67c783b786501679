// Stand-in for androidx.media3:media3-exoplayer-rtsp (not served here): the factory StreamUtils builds
// for rtsp: URLs. It creates no source: an RTSP stream fails with UnsupportedOperationException.
package androidx.media3.exoplayer.rtsp;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public final class RtspMediaSource {
    private RtspMediaSource() {}

    public static final class Factory implements MediaSource.Factory {
        public Factory() {}

        @Override
        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) { return this; }

        @Override
        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) { return this; }

        @Override
        public @C.ContentType int[] getSupportedTypes() { return new int[] {C.CONTENT_TYPE_RTSP}; }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) {
            throw new UnsupportedOperationException("RTSP is not available in this build");
        }
    }
}
