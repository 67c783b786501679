package com.garlano.player.utils;

import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.parser.PlaylistImporter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Builds playlists: from a playlist file's content, or a one-entry playlist for a stream URL.
 */
public final class PlaylistLoader {
    private PlaylistLoader() {
    }

    /** Parses the playlist at url from its content; a file no parser reads gives a one-entry playlist of url. */
    public static Playlist parsePlaylist(String url, InputStream content) throws IOException {
        Playlist playlist = new Playlist();
        new PlaylistImporter().parse(url, content, playlist);
        return playlist;
    }

    public static Playlist createUrlPlaylist(String url) {
        Playlist playlist = new Playlist();
        new PlaylistImporter().addUriEntry(playlist, url);
        return playlist;
    }
}
