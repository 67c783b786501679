package com.garlano.player.playlist.parser;

import com.garlano.player.exception.JPlaylistParserException;
import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.PlaylistEntry;

import java.io.IOException;
import java.io.InputStream;

public class PlaylistImporter {

    public PlaylistImporter() {}

    /**
     * Populates the Playlist from the content found at the URI.
     *
     * @param location the URI location from where the Playlist must be created.
     * @param is the content of the location
     * @param playlist The object to be populated
     *
     * @throws IOException If the content cannot be read
     */
    public void parse(String location, InputStream is, Playlist playlist) throws IOException {
        if(location == null) {
            throw new IllegalArgumentException("URI cannot be NULL");
        }
        if(is == null) {
            throw new IllegalArgumentException("stream cannot be NULL");
        }

        // This opens its own connection to location and does not read from is.
        PlaylistFormatParser parser = PlaylistParserFactory.resolveParser(location);

        // Locations ending in m3u8 are never handed to a parser; the URI itself becomes the only
        // entry.
        if (parser != null && !location.endsWith("m3u8")) {
            try {
                parser.parse(location, is, playlist);

            } catch (JPlaylistParserException e) {
                addUriEntry(playlist, location);
            }
        } else {
            // No parser found, or an m3u8 stream: play the URI itself
            addUriEntry(playlist, location);
        }

        // If at this point the playlist is still empty,
        // try to add it
        if (playlist.getPlaylistEntries().isEmpty()) {
            addUriEntry(playlist, location);
        }
    }

    public final void addUriEntry(Playlist playlist, String location) {
        // A null playlist is ignored.
        if(playlist == null) return;
        final PlaylistEntry playlistEntry = new PlaylistEntry();
        playlistEntry.setProperty("uri", location);
        playlistEntry.setProperty("track", "1");
        playlistEntry.setProperty("playable", "1");
        playlist.addEntry(playlistEntry);
    }

}
