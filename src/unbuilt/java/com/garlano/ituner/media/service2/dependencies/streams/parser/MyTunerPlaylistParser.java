/*
 * Resolves a station URL into a ParseResult. A URL whose path does not end in .m3u, .pls or .asx
 * comes back as skipped. Any other URL is fetched through PlaylistExtractor.processUrl, and its
 * entries are split into direct streams, with mms rewritten to http, and nested playlists, with
 * rtmp entries dropped. Any failure while reading the entries, or a playlist left with no usable
 * entry, turns into an error result carrying the original URL.
 */
package com.garlano.ituner.media.service2.dependencies.streams.parser;

import android.net.Uri;
import android.util.Log;

import com.garlano.player.playlist.Playlist;
import com.garlano.player.playlist.PlaylistEntry;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MyTunerPlaylistParser implements PlaylistParser {

    private static final String TAG = MyTunerPlaylistParser.class.getSimpleName();

    private static final List<String> ACCEPTED_PLAYLIST_FORMATS;
    private static final List<String> REJECT_SCHEMES;

    static {

        ACCEPTED_PLAYLIST_FORMATS = Collections.unmodifiableList(Arrays.asList(".m3u", ".pls", ".asx"));
        REJECT_SCHEMES = Collections.unmodifiableList(Collections.singletonList("rtmp"));
    }

    private static List<String> getValidUrlsFromMyTuner(String originUrl) {

        List<String> fixedUrls = new ArrayList<>();

        String pCapMMS = String.format("(?i)%s", "mms://");

        //MMS streams are requested over HTTP instead
        if (originUrl.toLowerCase(Locale.US).startsWith("mms://")) {

            fixedUrls.add(originUrl.replaceFirst(pCapMMS, "http://"));

        } else {

            fixedUrls.add(originUrl);
        }

        return fixedUrls;
    }

    private static boolean isPlaylist(String url) {

        String path = Uri.parse(url).getPath();

        if (path == null) path = url;

        for (String replAux : ACCEPTED_PLAYLIST_FORMATS) {

            if (path.endsWith(replAux)) return true;
        }

        return false;
    }

    private static boolean isStreamValid(String currentStream) {

        // A malformed entry makes URI.create throw, and the catch in onMusicRetrieverPrepared
        // turns the whole parse into an error. A URI without a scheme yields null, which is not in
        // REJECT_SCHEMES, so it passes.
        URI uri = URI.create(currentStream);

        String scheme = uri.getScheme();

        return !REJECT_SCHEMES.contains(scheme);
    }

    private ParseResult onMusicRetrieverPrepared(String originUrl, Playlist playlist) {

        try {

            List<PlaylistEntry> entries = playlist.getPlaylistEntries();

            List<String> directStreams   = new ArrayList<>(4);
            List<String> playlistStreams = new ArrayList<>(4);

            for (PlaylistEntry currentEntry : entries) {

                String currentStream = currentEntry.get("uri");

                if (!isStreamValid(currentStream)) {

                    continue;
                }

                // Only the presence of the "playable" key matters, not its value.
                boolean isPlayable = (currentEntry.get("playable") != null);

                if (isPlayable) {

                    directStreams.addAll(getValidUrlsFromMyTuner(currentStream));

                } else {

                    playlistStreams.add(currentStream);
                }
            }

            // Throwing here routes an all-rejected or empty playlist into the same error result as
            // a parse failure.
            if (directStreams.isEmpty() && playlistStreams.isEmpty()) {

                throw new RuntimeException("Playlist did not contain valid streams");
            }

            //Nested playlists are handed over in reverse order
            Collections.reverse(playlistStreams);

            return ParseResult.getSuccess(directStreams, playlistStreams);

        } catch (Exception e) {

            // The catch also covers a null playlist or a null "uri" value, since both raise
            // exceptions inside the try.
            Log.e(TAG, "Error parsing playlist result", e);

            return ParseResult.getError(originUrl);
        }
    }

    @Override
    public ParseResult parsePlaylist(String url) {

        //URLs that don't point to a playlist file are used as they are
        if (!isPlaylist(url)) {

            return ParseResult.getSkipped(url);
        }

        // The fetched playlist and the original URL are both passed on, so an error result can
        // still report which URL failed.
        return onMusicRetrieverPrepared(url, PlaylistExtractor.processUrl(url));
    }
}
