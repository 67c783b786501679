/*
 * Lists the reasons init can fail, each with a readable message.
 */
package com.zalrobex.weplansdk

import com.zalrobex.weplansdk.init.WeplanSdkException

enum class SdkInitError(val message: String?) {
    InvalidCredentials("Credentials not valid"),
    ValidationFailed("Credentials could not be validated"),
    UnsupportedOs("OS version not supported"),
    UnsupportedCountry("Network country not supported"),
    PrimaryPermissionMissing("Fine location permission missing"),
    SecondaryPermissionMissing("Coarse location permission missing");

    /**
     * Builds a new exception on every read, using the enum name as error. For example:
     * WeplanSdkException("UnsupportedOs", "OS version not supported").
     */
    val code: WeplanSdkException get() = WeplanSdkException(name, message)
}
