package com.garlano.ituner.media.service2.dependencies.radiobroadcasters

/**
 * Rewrites a selected stream URL before it is played, for broadcasters that need extra query
 * values.
 */
interface StreamModifier {
    fun modifyStream(streamToPlay: String): String
}
