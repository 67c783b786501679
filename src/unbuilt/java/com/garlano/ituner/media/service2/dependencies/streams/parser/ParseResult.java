/*
 * Carries the outcome of parsing one playlist URL as success, skipped or error. Instances come
 * only from the three static factories. Each factory fills only the fields for its type, and
 * getters for the other fields return null.
 */
package com.garlano.ituner.media.service2.dependencies.streams.parser;

import java.util.List;

public class ParseResult {

    /**
     * Callers compare these with getResultType; the values are distinct, so a switch can branch on
     * them.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_SKIPPED = 1;
    public static final int RESULT_ERROR = 2;

    public static ParseResult getSkipped(String wrapper) {
        ParseResult result = new ParseResult();
        result.resultType = RESULT_SKIPPED;
        result.skippedStream = wrapper;
        return result;
    }

    public static ParseResult getError(String uri) {
        ParseResult result = new ParseResult();
        result.resultType = RESULT_ERROR;
        result.failingUri = uri;
        return result;
    }

    /**
     * MyTunerStreamSelector serves direct streams as they are and queues playlist streams to be
     * parsed again.
     */
    public static ParseResult getSuccess(List<String> directStream, List<String> playlistStreams) {
        ParseResult result = new ParseResult();
        result.resultType = RESULT_SUCCESS;
        result.directStream = directStream;
        result.playlistStreams = playlistStreams;
        return result;
    }

    private int resultType;
    private List<String> directStream;
    private List<String> playlistStreams;
    private String failingUri;
    private String skippedStream;

    /**
     * Private so that every instance gets its type from a factory.
     */
    private ParseResult() {
    }

    public List<String> getDirectStreams() {
        return directStream;
    }

    public String getFailingUri() {
        return failingUri;
    }

    public List<String> getPlaylistStreams() {
        return playlistStreams;
    }

    public int getResultType() {
        return resultType;
    }

    public String getSkippedStream() {
        return skippedStream;
    }
}
