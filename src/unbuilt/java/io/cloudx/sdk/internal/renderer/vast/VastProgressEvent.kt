package io.cloudx.sdk.internal.renderer.vast

/** One `<Progress offset="…">` tracking entry; fired once when the playhead passes it. */
internal data class VastProgressEvent(
    val offset: VastSkipOffset,
    val urls: List<String>,
)
