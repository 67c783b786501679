/*
 * Hands out stream URLs one per call from a list of stream wrappers, expanding playlists through a
 * PlaylistParser as it goes. prepare must run first: it loads the wrapper queue and resets
 * progress. Each loadNextStream call serves a stored direct stream if there is one, then works
 * through the current wrapper's pending URLs, then moves on to further wrappers. Along the way it
 * reports to the listener the start of the pass and the beginning and end of each wrapper.
 */
package com.garlano.ituner.media.service2.dependencies.streams;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.ituner.media.service2.dependencies.streams.parser.ParseResult;
import com.garlano.ituner.media.service2.dependencies.streams.parser.PlaylistParser;
import com.garlano.mytuner.dataprovider.db.objects.StreamWrapper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;

/**
 * Walks through the prepared stream wrappers and hands out playable streams one at a time,
 * resolving playlists with the given {@link PlaylistParser}.
 * State access is guarded by an internal lock.
 */
public class MyTunerStreamSelector implements StreamSelector{

    private Queue<StreamWrapper> wrappers;
    private StreamWrapper currentWrapper;
    private boolean sentFirstElement;

    /**
     * Per wrapper: URLs still to be parsed, handled first in, first out.
     */
    private Queue<String> nonParsedStreams;
    /**
     * Per wrapper: direct streams found by parsing, handed out last in, first out. For example,
     * direct streams [a, b, c] from one parse give c now, then b and a on the next two calls.
     */
    private Stack<String> parsedStreams;

    private final Object stateLock = new Object();

    private PlaylistParser parser;

    public MyTunerStreamSelector(PlaylistParser parser) {
        this.parser = parser;
    }

    /**
     * Drains the wrapper: each unresolved entry is removed after it is read, so a second call on
     * the same wrapper returns an empty list. Null URLs are dropped.
     */
    private static List<String> getAllUrlsFromWrapper(StreamWrapper wrapper) {

        ArrayList<String> availableStreams = new ArrayList<>();

        while(wrapper.hasUnresolved()) {
            String url = wrapper.getNextUnresolved().getSingleURL();
            if (url != null) {
                availableStreams.add(url);
            }
            wrapper.removeNextUnresolved();
        }

        return availableStreams;
    }

    @Nullable
    private LoadResult processNonParsedStreams(@Nullable OnSelectorEvent listener) {
        LoadResult result = null;

        while (!nonParsedStreams.isEmpty()) {
            String nonParsedStream = nonParsedStreams.poll();
            ParseResult parseResult = parser.parsePlaylist(nonParsedStream);

            // An error result sets no result, so the loop moves on to the next queued URL.
            switch(parseResult.getResultType()) {
                case ParseResult.RESULT_SUCCESS:
                    // Nested playlists go to the end of the queue, so they are parsed after the
                    // URLs already waiting.
                    nonParsedStreams.addAll(parseResult.getPlaylistStreams());
                    parsedStreams.addAll(parseResult.getDirectStreams());

                    if (!parsedStreams.empty()) {
                        result = new LoadResult(0, parsedStreams.pop(), currentWrapper);
                    }
                    break;

                case ParseResult.RESULT_SKIPPED:
                    // A skipped entry is served as it is, and nothing is added to the queue or the
                    // stack.
                    result = new LoadResult(0, parseResult.getSkippedStream(), currentWrapper);
                    break;
            }

            if (result != null) {
                return result;
            }
        }

        // Reached only when the queue is empty and nothing could be served, which ends the current
        // wrapper.
        if (listener != null) {
            listener.onEndReadingWrapper(currentWrapper);
        }

        return null;
    }

    @Override
    public StreamWrapper getCurrentWrapper() {
        synchronized(stateLock) {
            return currentWrapper;
        }
    }

    @Override
    public LoadResult loadNextStream(@NonNull final OnSelectorEvent listener){

        synchronized(stateLock) {
            if (wrappers == null) {
                throw new RuntimeException("Stream selector was not initialized - call prepare() before loadNextStream()");
            }

            // Makes onBeginSelector fire only once between prepare calls.
            if (!sentFirstElement) {
                sentFirstElement = true;
                listener.onBeginSelector();
            }

            // Null until the first wrapper is read after prepare.
            if (parsedStreams != null) {
                if (!parsedStreams.empty()) {
                    return new LoadResult(0, parsedStreams.pop(), currentWrapper);
                }
            }

            if (nonParsedStreams != null) {
                LoadResult res = processNonParsedStreams(listener);
                if (res != null) {
                    return res;
                }
            }

            while (!wrappers.isEmpty()) {
                currentWrapper = wrappers.poll();

                if (listener != null) {
                    listener.onBeginReadingWrapper(currentWrapper);
                }

                // Fresh per-wrapper state. Nothing is lost from the previous wrapper, because both
                // of its structures had to be empty to get here.
                nonParsedStreams = new LinkedList<>(getAllUrlsFromWrapper(currentWrapper));
                parsedStreams = new Stack<>();

                LoadResult res = processNonParsedStreams(listener);
                if (res != null) {
                    return res;
                }
            }

            // Returned once every wrapper is exhausted, with no stream and no wrapper. Later calls
            // keep returning it until prepare runs again.
            return new LoadResult(1, null, null);
        }
    }

    @Override
    public synchronized void prepare(List<StreamWrapper> targetStream) {
        synchronized(stateLock) {
            // Copies the list, so later changes to the caller's list don't affect selection.
            wrappers = new LinkedList<>(targetStream);
            sentFirstElement = false;
            currentWrapper = null;
            nonParsedStreams = null;
            parsedStreams = null;
        }
    }

}
