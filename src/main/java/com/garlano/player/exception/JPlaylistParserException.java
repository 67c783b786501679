package com.garlano.player.exception;

/**
 * A playlist file that its parser cannot read.
 */
public class JPlaylistParserException extends Exception {
    public JPlaylistParserException(String message) {
        super(message);
    }

    public JPlaylistParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
