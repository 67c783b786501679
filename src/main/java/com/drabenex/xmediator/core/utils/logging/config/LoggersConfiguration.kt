/*
 * Pairs optional remote and local settings; disabled is one lazily built instance with both null.
 */
package com.drabenex.xmediator.core.utils.logging.config

class LoggersConfiguration(
    val remote: RemoteLoggerConfiguration?,
    val local: LocalLoggerConfiguration?
) {

    companion object {

        val disabled: LoggersConfiguration by lazy { LoggersConfiguration(null, null) }
    }
}
