package com.garlano.ituner.media.service2;

import kotlin.text.n;

public abstract class WhitespacePattern {
    /**
     * Matches one whitespace character; \s already covers the newline case.
     */
    public static final n whitespaceRegex = new n("\\s|\\n");

    public static final n getWhitespaceRegex() {
        return whitespaceRegex;
    }
}
