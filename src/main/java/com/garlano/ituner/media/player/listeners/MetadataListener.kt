package com.garlano.ituner.media.player.listeners

/**
 * Stream titles (ICY metadata) of the local player.
 */
fun interface MetadataListener {
    fun onMetadata(metadata: String)
}
