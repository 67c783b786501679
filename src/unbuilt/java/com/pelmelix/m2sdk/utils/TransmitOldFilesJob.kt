/*
 * Pushes one "tag_transmit" analytics event built from the file's name tag, only when an analytics
 * provider instance exists.
 */
package com.pelmelix.m2sdk.utils

import java.io.File

class TransmitOldFilesJob(private val file: File) {

    fun run() {
        AnalyticsEventsProvider.getInstance()?.pushEvent("tag_transmit",
            "${FileTagBuilder.tagFor(file.name)}transmit_files_too_old")
    }
}
