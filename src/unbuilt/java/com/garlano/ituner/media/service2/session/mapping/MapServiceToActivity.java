/*
 * Reads the service's MediaMetadataCompat back into the values activities use: the duration, the
 * music metadata and the Playable itself. Each of these returns -1 or null when the metadata is
 * null, and writing goes through MapCommon so the keys match.
 */
package com.garlano.ituner.media.service2.session.mapping;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

import com.garlano.ituner.media.service2.session.MusicMetadata;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Playable;

/**
 * Transforms the service's representation of a {@link Playable} object
 * to something that the activities can understand.
 */
public class MapServiceToActivity {

    public static long toDuration(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return -1L;
        } else {
            // Only episodes have a duration written, so for a radio this yields the missing-key
            // default rather than -1.
            return metadata.getLong("EXTRA_OBJECT_DURATION");
        }
    }

    public static MediaMetadataCompat toMetadata(Context context, Playable playable, long duration, MusicMetadata musicMetadata) {
        return MapCommon.toMetadata(context, playable, duration, musicMetadata);
    }

    public static MusicMetadata toMusicMetadata(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return null;
        }
        // Any of the four fields may be null if toMetadata was called without music metadata, but
        // the object is still built.
        return new MusicMetadata(
                metadata.getString("EXTRA_MUSIC_ARTIST"),
                metadata.getString("EXTRA_MUSIC_SONG"),
                metadata.getString("EXTRA_MUSIC_ALBUM_COVER"),
                metadata.getString("EXTRA_MUSIC_RAW_METADATA")
        );
    }

    public static Playable toPlayable(MediaMetadataCompat metadata, DaoSession daoSession) {
        if (metadata == null) {
            return null;
        } else {
            return MapCommon.toPlayable(metadata.getBundle(), daoSession);
        }
    }
}
