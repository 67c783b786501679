/*
 * Work modes with integer codes, plus one process-wide current mode.
 */
package com.zalrobex.weplansdk

enum class SdkWorkMode(val code: Int) {
    Unknown(-1),
    Default(0),
    Heartbeat(1);

    companion object {
        /**
         * Volatile, so a mode saved on one thread is seen on others.
         */
        @Volatile
        var current: SdkWorkMode = Unknown
            private set

        /**
         * An unlisted code, for example 5, maps to Unknown.
         */
        fun fromCode(code: Int): SdkWorkMode = values().firstOrNull { it.code == code } ?: Unknown

        fun save(mode: SdkWorkMode) {
            current = mode
        }
    }
}
