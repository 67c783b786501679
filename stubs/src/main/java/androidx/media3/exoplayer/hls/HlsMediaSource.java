// Stand-in for androidx.media3:media3-exoplayer-hls (not served here): the factory StreamUtils builds
// for .m3u8 URLs. It creates no source: an HLS stream fails with UnsupportedOperationException.
package androidx.media3.exoplayer.hls;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

public final class HlsMediaSource {
    private HlsMediaSource() {}

    /**
     * Unlike Media3, which builds an HlsMediaSource, createMediaSource here always throws, and the
     * constructor and setters ignore their arguments.
     */
    public static final class Factory implements MediaSource.Factory {
        public Factory(DataSource.Factory dataSourceFactory) {}

        @Override
        public Factory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) { return this; }

        @Override
        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) { return this; }

        @Override
        public @C.ContentType int[] getSupportedTypes() { return new int[] {C.CONTENT_TYPE_HLS}; }

        @Override
        public MediaSource createMediaSource(MediaItem mediaItem) {
            throw new UnsupportedOperationException("HLS is not available in this build");
        }
    }
}
