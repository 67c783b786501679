/*
 * Immutable value holding a track's artist, song, album cover URL and raw metadata text; equality
 * and emptiness look only at artist and song, so two instances that differ only in cover or raw
 * text compare equal.
 */
package com.garlano.ituner.media.service2.session;

public class MusicMetadata {

    private final String rawMetadata;
    private final String song;
    private final String artist;
    private final String albumCoverUrl;

    public MusicMetadata(String artist, String song, String albumCoverUrl, String rawMetadata) {
        this.artist = artist;
        this.song = song;
        this.albumCoverUrl = albumCoverUrl;
        this.rawMetadata = rawMetadata;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MusicMetadata)) {
            return false;
        }

        MusicMetadata other = (MusicMetadata) obj;
        return stringEquals(artist, other.artist) && stringEquals(song, other.song);
    }

    /**
     * Null-tolerant comparison: two nulls match, and a null never matches a non-null.
     */
    private static boolean stringEquals(String s1, String s2) {
        if(s1 == null && s2 == null) {
            return true;
        }

        return s1 != null && s1.equals(s2);
    }

    public String getDisplayString() {
        // Returns null whenever isEmpty is true; for example, artist "Adele" with song "" gives
        // null rather than "Adele — ".
        return isEmpty() ? null : artist + " \u2014 " + song;
    }

    public boolean isEmpty() {
        return artist == null || artist.isEmpty() || song == null || song.isEmpty();
    }

    public String getAlbumCoverUrl() {
        return albumCoverUrl;
    }

    public String getArtist() {
        return artist;
    }


    public String getRawMetadata() {
        return rawMetadata;
    }

    public String getSong() {
        return song;
    }
}
