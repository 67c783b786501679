/*
 * Builds and reads the shared MediaMetadataCompat/Bundle layout, which identifies a Playable by
 * its object id and simple class name, plus the podcast id for episodes. toMetadata writes that
 * identity, optional music metadata and the display fields. toPlayable reads the identity back and
 * reloads the object, from the DAO for radios or from the podcast repository for episodes.
 * loadPlayableFromDao matches against the type string that toMetadata writes, so both rely on the
 * same getSimpleName values.
 */
package com.garlano.ituner.media.service2.session.mapping;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

import com.garlano.ituner.media.service2.session.MusicMetadata;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Playable;
import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode;
import com.garlano.mytuner.dataprovider.db.objects.Radio;
import com.garlano.mytuner.dataprovider.podcasts.PodcastsRepository;

/**
 * TO BE USED ONLY BY {@link MapActivityToService} AND {@link MapServiceToActivity}
 */
class MapCommon {

    /**
     * Dispatches on the stored simple class name. Any type other than Radio or PodcastEpisode
     * yields null, and so does an episode with no bundle.
     */
    private static Playable loadPlayableFromDao(long objectId, String objectType, Bundle bundle, DaoSession daoSession) {
        if (objectType.equals(Radio.class.getSimpleName())) {
            return Radio.get(daoSession, objectId);
        } else if (objectType.equals(PodcastEpisode.class.getSimpleName())) {
            if (bundle == null) {
                return null;
            }
            // Bundle.getLong returns 0 when the key is absent, so an episode bundle written
            // without a podcast id looks up podcast 0.
            long podcastId = bundle.getLong("EXTRA_PODCAST_ID");
            return PodcastsRepository.getInstance().getLocalEpisode(objectId, podcastId);
        } else {
            return null;
        }
    }

    static MediaMetadataCompat toMetadata(Context context, Playable playable, long duration, MusicMetadata musicMetadata) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putLong("EXTRA_OBJECT_ID", playable.getObjectId())
                .putString("EXTRA_OBJECT_TYPE", playable.getClass().getSimpleName());

        boolean isEpisode = playable instanceof PodcastEpisode;
        if (isEpisode) {
            // The podcast id and duration are written only for episodes. Reading
            // EXTRA_OBJECT_DURATION from a radio's metadata therefore gets the missing-key
            // default.
            builder.putLong("EXTRA_PODCAST_ID", ((PodcastEpisode) playable).getPodcastId());
            builder.putLong("EXTRA_OBJECT_DURATION", duration);
        }

        // Put music metadata values in the bundle
        if (musicMetadata != null) {
            builder.putString("EXTRA_MUSIC_ARTIST", musicMetadata.getArtist())
                    .putString("EXTRA_MUSIC_SONG", musicMetadata.getSong())
                    .putString("EXTRA_MUSIC_ALBUM_COVER", musicMetadata.getAlbumCoverUrl())
                    .putString("EXTRA_MUSIC_RAW_METADATA", musicMetadata.getRawMetadata());
        }

        if (isEpisode) {
            PodcastEpisode episode = (PodcastEpisode) playable;
            Podcast podcast = PodcastsRepository.getInstance().getLocalPodcast(episode.getPodcastId());

            // An episode whose podcast is not in the local repository gets an empty artist instead
            // of failing.
            String podcastName = "";
            if (podcast != null) {
                podcastName = podcast.getName();
            }

            builder.putText(MediaMetadataCompat.METADATA_KEY_TITLE, playable.getTitle(context))
                    .putText(MediaMetadataCompat.METADATA_KEY_ARTIST, podcastName)
                    .putText(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, playable.getImageURL(true));

        } else {
            builder.putText(MediaMetadataCompat.METADATA_KEY_TITLE, playable.getTitle(context))
                    .putText(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, playable.getImageURL(true));
        }

        return builder.build();
    }

    static Playable toPlayable(Bundle bundle, DaoSession daoSession) {
        long objectId = bundle.getLong("EXTRA_OBJECT_ID");
        String objectType = bundle.getString("EXTRA_OBJECT_TYPE");

        // Without a type there is nothing to dispatch on. A missing id is read as 0, but it still
        // reaches the lookup whenever a type is present.
        if (objectType == null) {
            return null;
        }

        return loadPlayableFromDao(objectId, objectType, bundle, daoSession);
    }
}
