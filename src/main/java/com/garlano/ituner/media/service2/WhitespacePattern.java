/*
 * Holds one shared, precompiled Kotlin Regex that matches a single whitespace character.
 */
package com.garlano.ituner.media.service2;

import kotlin.text.Regex;

public abstract class WhitespacePattern {
    public static final Regex whitespaceRegex = new Regex("\\s|\\n");

    public static final Regex getWhitespaceRegex() {
        return whitespaceRegex;
    }
}
