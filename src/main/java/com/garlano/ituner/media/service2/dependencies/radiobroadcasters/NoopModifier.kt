package com.garlano.ituner.media.service2.dependencies.radiobroadcasters

/**
 * Used for every package without a broadcaster rule: the stream is played as given.
 */
class NoopModifier : StreamModifier {
    override fun modifyStream(streamToPlay: String): String = streamToPlay
}
