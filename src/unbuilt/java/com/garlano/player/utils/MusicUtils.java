package com.garlano.player.utils;

import android.util.Log;

import com.garlano.player.exception.JPlaylistParserException;
import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.PlaylistEntry;
import com.garlano.player.playlist.parser.AutoDetectParser;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

public class MusicUtils {

	private static final String TAG = MusicUtils.class.getName();
	
	/**
	 * parses the incoming file and generates a Playlist. If the playlist is empty it just
	 * add one song with the incoming url
	 * @param url the url of playlist
	 * @return Playlist playlist. The playlist contains the list of songs and configuration
	 */
	public static Playlist getFilesInPlaylist(String url, InputStream input) {
		// A null URL returns null, not an empty playlist.
		if (url == null)
			return null;

		AutoDetectParser parser = new AutoDetectParser();
		Playlist playlist = new Playlist();
		
		// Parse errors are logged, not thrown, so a playlist is always returned past this point.
		try {
			parser.parse(url, input, playlist);
		} catch (IOException | SAXException | JPlaylistParserException e) {
			Log.e(TAG, "getFilesInPlaylist", e);
		} finally {
			// The stream is closed here whether or not parsing succeeded, so callers must not
			// reuse it.
			Utils.closeInputStream(input);
			Log.e(TAG, "finnaly reached");
		}
		
		// Gives the same single entry storeFile builds: the given URL with track "1" and playable
		// "1".
		if(playlist.getPlaylistEntries().size() == 0) {
			PlaylistEntry entry = new PlaylistEntry();
			entry.set("uri", url);
			entry.set("track", "1");
			entry.set("playable", "1");
			playlist.add(entry);
		}
		
		return playlist;
	}
	
	/**
	 * Create a playlist based in the entry url
	 */
	public static Playlist storeFile(String url) {
		if (url == null)
			return null;

		new Playlist();
		Playlist playlist = new Playlist();
		PlaylistEntry entry = new PlaylistEntry();
		entry.set("uri", url);
		entry.set("track", "1");
		entry.set("playable", "1");
		playlist.add(entry);
		
		return playlist;
	}
}
