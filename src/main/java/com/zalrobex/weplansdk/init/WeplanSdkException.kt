package com.zalrobex.weplansdk.init

/** Why the SDK did not start, as handed to [com.zalrobex.weplansdk.WeplanSdkCallback.onSdkError]. */
class WeplanSdkException(val error: String, message: String?) : Exception(message) {
    override fun toString(): String = "WeplanSdkException($error: $message)"
}
