package io.cyvonex.geolocation.helper

object Logger2 {
    /**
     * Evaluated once, when the object is first used, and never refreshed.
     */
    private var isInstrumented = DeviceInfo2.isInstrumentationTest()

    @JvmStatic
    fun logVerbose(tag: String, msg: String) {
        writeLog(2, buildTag(tag), msg)
    }

    @JvmStatic
    fun logError(tag: String, msg: String) {
        // The tag argument is ignored; every error is tagged "ERR".
        writeLog(0, buildTag("ERR"), msg)
    }

    @JvmStatic
    fun logDebug(tag: String, msg: String) {
        writeLog(3, buildTag(tag), msg)
    }

    private fun buildTag(tag: String): String {
        return "GeoSdk_Location: $tag"
    }

    // Log output is disabled: nothing is written.
    private fun writeLog(level: Int, tag: String, msg: String) {
    }
}
