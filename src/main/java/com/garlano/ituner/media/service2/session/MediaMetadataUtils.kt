/*
 * Converts between the app's Playable objects and MediaMetadataCompat for the media session, and
 * reads session metadata back into display and playable models. toMetadata writes two parallel
 * sets of keys: custom extras hold the playable's own title, subtitle, icon and seekability, while
 * the standard display keys may carry song details from MusicMetadata instead.
 * fromMetadataToPlayable reads the extras and song keys, and fromMetadataToDisplayInfo reads the
 * display keys, so both expect metadata built by toMetadata with a non-null playable.
 */
package com.garlano.ituner.media.service2.session

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.media.service2.session.mapping.MediaServiceDisplayPlayable
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.media.service2.session.mapping.MediaServicePlayable
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio

object MediaMetadataUtils {
    // Playable extras
    private const val EXTRA_PLAYABLE_TITLE = "tordato.media.metadata.PLAYABLE_TITLE"
    private const val EXTRA_PLAYABLE_SUBTITLE = "tordato.media.metadata.PLAYABLE_SUBTITLE"
    private const val EXTRA_PLAYABLE_ICON_URI = "tordato.media.metadata.PLAYABLE_ICON_URI"
    private const val EXTRA_PLAYABLE_IS_SEEKABLE = "tordato.media.metadata.PLAYABLE_IS_SEEKABLE"

    /**
     * Each !! here throws when its key is absent or the id cannot be parsed, so metadata cleared
     * by toMetadata with a null playable cannot be read by this method.
     */
    @JvmStatic
    fun fromMetadataToDisplayInfo(metadata: MediaMetadataCompat?): MediaServiceDisplayPlayable? {
        return if (metadata != null) {
            MediaServiceDisplayPlayable(
                mediaId = MediaId.parse(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))!!,
                title = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)!!,
                subtitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)!!,
                artworkUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI)!!,
            )
        } else null
    }

    @JvmStatic
    fun fromMetadataToPlayable(metadata: MediaMetadataCompat?): MediaServicePlayable? {
        if (metadata == null) return null

        // Unlike fromMetadataToDisplayInfo, a missing or unparsable id gives null here rather than
        // throwing.
        val id = MediaId.parse(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) ?: return null
        val title = metadata.getString(EXTRA_PLAYABLE_TITLE)
        val subtitle = metadata.getString(EXTRA_PLAYABLE_SUBTITLE)
        val artworkUrl = metadata.getString(EXTRA_PLAYABLE_ICON_URI)

        // getLong yields 0 for an absent key, so missing seekability reads as false and a missing
        // duration as 0.
        val isSeekable = metadata.getLong(EXTRA_PLAYABLE_IS_SEEKABLE) != 0L

        val duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)

        val songTitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
        val songArtist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
        val songAlbumCoverUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI)

        // Song info is built only when all three song fields are present; the raw metadata is never
        // written to metadata, so it comes back null.
        val musicMetadata = if (songTitle != null && songArtist != null && songAlbumCoverUrl != null) {
            MusicMetadata(songArtist, songTitle, songAlbumCoverUrl, null)
        } else null

        return with(metadata) {
            MediaServicePlayable(
                mediaId = id,
                title = title.orEmpty(),
                subtitle = subtitle.orEmpty(),
                artworkUrl = artworkUrl.orEmpty(),
                isSeekable = isSeekable,
                durationMs = duration,
                metadata = musicMetadata,
            )
        }
    }

    /**
     * Song details win when present: a non-empty displayString replaces the playable's subtitle,
     * and any non-null albumCoverUrl, even an empty one, replaces its image, whereas toMetadata
     * falls back to the image on blank.
     */
    @JvmStatic
    fun toDisplayInfo(
        context: Context,
        playable: Playable?,
        metadata: MusicMetadata?,
    ): MediaServiceDisplayPlayable? {
        if (playable == null) return null

        val subtitle = metadata?.displayString.takeUnless { it.isNullOrEmpty() }
            ?: playable.getSubTitle(null).toString()

        // If parse returns null, the !! below throws.
        val id = MediaId.parse(playable.mediaID)

        return MediaServiceDisplayPlayable(
            mediaId = id!!,
            title = playable.title.toString(),
            subtitle = subtitle,
            artworkUrl = metadata?.albumCoverUrl ?: playable.imageURL.orEmpty()
        )
    }

    @JvmStatic
    fun toMetadata(
        context: Context,
        playable: Playable?,
        duration: Long? = null,
        musicMetadata: MusicMetadata? = null
    ): MediaMetadataCompat? {
        // Returns null for a null playable instead of building cleared metadata; the overload
        // below handles that case on a caller's builder.
        return playable?.let {
            toMetadata(context, MediaMetadataCompat.Builder(), it, duration, musicMetadata).build()
        }
    }

    /**
     * Fills the given builder and returns it without building, which lets the caller reuse one
     * builder across updates.
     */
    @JvmStatic
    fun toMetadata(
        context: Context,
        metadataBuilder: MediaMetadataCompat.Builder,
        playable: Playable?,
        duration: Long? = null,
        musicMetadata: MusicMetadata? = null
    ): MediaMetadataCompat.Builder {
        if (playable == null) {
            // If there's no playable, remove all player metadata.
            metadataBuilder.apply {
                // Every key written in the non-null branch is reset here, so a reused builder
                // keeps no values from the previous playable.
                putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, null)

                putText(EXTRA_PLAYABLE_TITLE, null)
                putText(EXTRA_PLAYABLE_SUBTITLE, null)
                putString(EXTRA_PLAYABLE_ICON_URI, null)
                putLong(EXTRA_PLAYABLE_IS_SEEKABLE, 0)

                putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0L)

                putString(MediaMetadataCompat.METADATA_KEY_TITLE, null)
                putString(MediaMetadataCompat.METADATA_KEY_ARTIST, null)
                putString(MediaMetadataCompat.METADATA_KEY_ART_URI, null)

                putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, null)
                putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, null)
                putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, null)
            }

            return metadataBuilder
        }

        // Radios have no known duration
        val targetDuration = (if (playable is Radio) {
            -9223372036854775807L
        } else {
            // For other playables a null duration falls back to the same marker, for example a
            // podcast episode whose length is not yet known.
            duration
        }) ?: -9223372036854775807L

        val mediaTitle = playable.title

        val mediaSubtitle = playable.getSubTitle(null)
        val mediaIconUri = playable.imageURL

        val mediaSongTitle = musicMetadata?.song
        val mediaSongArtist = musicMetadata?.artist
        val mediaSongAlbumCoverUrl = musicMetadata?.albumCoverUrl

        // Blank display values fall back to the playable's own subtitle and icon; the extras below
        // keep those originals so fromMetadataToPlayable can recover them.
        val mediaDisplaySubtitle = if (musicMetadata?.displayString.isNullOrBlank()) mediaSubtitle else musicMetadata?.displayString
        val mediaDisplayIconUri = if (musicMetadata?.albumCoverUrl.isNullOrBlank()) mediaIconUri else musicMetadata?.albumCoverUrl

        return metadataBuilder.apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, playable.mediaID)

            putText(EXTRA_PLAYABLE_TITLE, mediaTitle)
            putText(EXTRA_PLAYABLE_SUBTITLE, mediaSubtitle)
            putString(EXTRA_PLAYABLE_ICON_URI, mediaIconUri)
            // Only podcast episodes are marked seekable; radios and any other playable type store
            // 0.
            putLong(EXTRA_PLAYABLE_IS_SEEKABLE, if (playable is PodcastEpisode) 1L else 0L)

            putLong(MediaMetadataCompat.METADATA_KEY_DURATION, targetDuration)

            // Song keys are written even when null, so song info from an earlier item on a reused
            // builder is overwritten.
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, mediaSongTitle)
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mediaSongArtist)
            putString(MediaMetadataCompat.METADATA_KEY_ART_URI, mediaSongAlbumCoverUrl)

            putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, mediaTitle)
            putText(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, mediaDisplaySubtitle)
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, mediaDisplayIconUri)
        }
    }

    @JvmStatic
    fun fromMetadataToId(metadata: MediaMetadataCompat?): MediaServiceMediaId? {
        // Reads only the media id key and ignores the rest of the metadata.
        return MediaServiceMediaId.fromMediaId(metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
    }
}
