package com.garlano.player.playlist.parser;

import com.garlano.player.exception.JPlaylistParserException;
import com.garlano.player.playlist.Playlist;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one playlist format from a stream and adds its entries to a playlist.
 */
public interface PlaylistFormatParser {
    void parse(String location, InputStream is, Playlist playlist) throws IOException, JPlaylistParserException;
}
